package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Main screen with three top tabs: 0 shows the settings/help menu, 1 shows media carousels, 2
 * shows channels. The tab bar and media bar are static and shared by every instance.
 */
public final class BrowseScreen extends fq
		implements gk,
		gn {

	private AppController app;
	/**
	 * Static. It is set by the constructor, by setCurrent, and by refreshLayout whenever tab 1 is
	 * shown.
	 */
	private static HashtableList current;
	private final gv layout;
	private final fh exitCommand;
	private final fh selectCommand;
	private final fh helpCommand;
	private final fh cancelCommand;
	private final fh playCommand;

	private final fh shareCommand;
	private final fh infoCommand;
	private final fh backCommand;
	private final fh homeCommand;
	private final fh channelsCommand;
	private final fh backCommand2;
	private final fh yesCommand;
	private final fh noCommand;
	private final fh sendLogsCommand;
	private Vector channelNames;
	private static CustomTabList tabBar;
	private static TabBar mediaBar;
	private fw carousel;
	private hh itemStyle;
	private int bottomOffset;
	private ft selectedTabIcon;
	private int tabIconWidth;
	private FeaturedCarousel primaryList;
	private FeaturedCarousel secondaryList;
	private FeaturedCarousel tertiaryList;
	private fk contentPanel;
	private fk centerPanel = null;
	private fk southPanel = null;

	public static boolean isMenuVisible() {
		if (mediaBar == null) {
			return false;
		}
		return mediaBar.V();
	}

	public static boolean isTabsVisible() {
		if (tabBar == null) {
			return false;
		}
		return tabBar.V();
	}

	public BrowseScreen(AppController app, HashtableList items) {
		this.layout = new gv();
		this.exitCommand = new fh("Exit");
		this.selectCommand = new fh("Select");
		this.helpCommand = new fh("Help");
		this.cancelCommand = new fh("Cancel");
		this.playCommand = new fh("Play");

		this.shareCommand = new fh("Share");
		this.infoCommand = new fh("Info");
		this.backCommand = new fh("Back");
		this.homeCommand = new fh("Home");
		this.channelsCommand = new fh("Channels");
		this.backCommand2 = new fh("Back");
		this.yesCommand = new fh("Yes");
		this.noCommand = new fh("No");
		this.sendLogsCommand = new fh("Send logs");
		this.itemStyle = aJ();
		// Font metric l().a() plus twice d(0) and twice e(0); for example, 12 + 2*2 + 2*1 = 18.
		// Touch handling uses it to place the media-bar strip above the bottom edge.
		this.bottomOffset = this.itemStyle.l()
				.a() + 2 * this.itemStyle.d(0) + 2 * this.itemStyle.e(0);
		this.app = app;
		current = items;
		buildLayout();
	}

	public static void setCurrent(final HashtableList list) {
		current = list;
	}

	public final void buildLayout() {
		// The loaded icons are discarded, and missing resources are ignored.
		try {
			ft.a(
					"/icons/up.png");
		} catch (Exception e) {
		}
		try {
			ft.a(
					"/icons/down.png");
		} catch (Exception e) {
		}
		try {
			ft.a(
					"/icons/left.png");
		} catch (Exception e) {
		}
		try {
			ft.a(
					"/icons/right.png");
		} catch (Exception e) {
		}
		try {
			this.selectedTabIcon = ft.a("/Center_Tab_selected_b_withGlow.png");
		} catch (Exception e) {
		}
		// If the image is missing, tabIconWidth stays 0, and the centred tap-to-play band in a(x,
		// y) becomes empty.
		if (this.selectedTabIcon != null) {
			this.tabIconWidth = this.selectedTabIcon.b();
		}
		try {
			av();
			bc();
			b((gk) this);
		} catch (Exception ex) {
		}
		a(this.layout);
		o(false);
		current.onEvent(this);
		a((gk) this);

		// The static tab bar is detached from any earlier container before it is added here.
		try {
			if (tabBar != null) {
				tabBar.av();
				h(tabBar);
			}
		} catch (Exception excep) {
		}
		if (this.channelNames == null) {
			this.channelNames = ServiceLocator.getInstance().getCache().getChannelNames();
		}
		// Created once, from the channel names cached at the first build, and starts on tab 1.
		if (BrowseScreen.tabBar == null) {
			BrowseScreen.tabBar = new CustomTabList(this.channelNames);
			BrowseScreen.tabBar.setSelectedIndex(1);
			BrowseScreen.tabBar.f(true);
		}
		this.a("North", BrowseScreen.tabBar);
		this.refreshLayout();
	}

	private static void clearNotice() {
		final ThemeBuilder theme = new ThemeBuilder();
		theme.applyTheme();
	}

	/**
	 * Rebuilds the commands and content for the selected tab. It needs tabBar to be non-null;
	 * buildLayout guarantees that before calling.
	 */
	public final void refreshLayout() {
		bc();
		if (tabBar != null) {
			if (tabBar.getSelectedIndex() == 1) {
				this.e(this.playCommand);
				this.e(this.exitCommand);
				this.e(this.shareCommand);
				this.e(this.channelsCommand);
				this.e(this.infoCommand);

			} else if (tabBar.getSelectedIndex() == 0) {

				this.e(this.backCommand);
			} else if (tabBar.getSelectedIndex() == 2) {
				this.e(this.selectCommand);
				this.e(this.backCommand);
				this.e(this.sendLogsCommand);
				this.e(this.helpCommand);
				this.e(this.shareCommand);
				this.e(this.homeCommand);
			}
		}
		final int idx = tabBar.getSelectedIndex();
		if (!i(tabBar)) {
			tabBar.setSelectedIndex(idx);
			a("North", tabBar);
		}
		// The theme is re-applied on every tab except 0.
		if (idx != 0) {
			clearNotice();
		}
		try {
			switch (idx) {
			case 0: {
				this.a("South", new fv(""));
				this.a("Center", SettingsMenu.create(this.app));
				break;
			}

			case 2: {
				this.a("South", new fv(""));
				this.a("Center", this.buildCenterPanel());
				break;
			}

			// default case
			default: {
				this.buildSouthPanel();
				if (this.contentPanel != null) {
					try {
						this.contentPanel.av();
						h(this.contentPanel);
					} catch (Exception ex2) {
					}
				}
				this.contentPanel = new fk(new gv());
				switch (TabBar.getIndex()) {
				case 2: {
					if (this.secondaryList == null) {
						this.secondaryList = new FeaturedCarousel(AppController.getScreenStackD());
					}
					this.contentPanel.a("North", this.secondaryList);
					current = this.app.getScreenStackD();
					break;
				}
				case 1: {
					if (this.primaryList == null) {
						this.primaryList = new FeaturedCarousel(AppController.getScreenStackB());
					}
					this.contentPanel.a("North", this.primaryList);
					current = this.app.getScreenStackB();
					break;
				}
				default: {
					if (this.tertiaryList == null) {
						this.tertiaryList = new FeaturedCarousel(AppController.getScreenStackC());
					}
					this.contentPanel.a("North", this.tertiaryList);
					current = this.app.getScreenStackC();
					break;
				}
				}

				this.a("Center", this.contentPanel);
				break;
			}
			}
		} catch (Exception ex3) {
			// Failures are printed, and X() still runs afterwards.
			ex3.printStackTrace();
		}
		X();
	}

	public final void a(s event) {
		fh cmd = event.b();
		if (cmd == new fh("")) {
			return;
		}
		// Send logs is handled before the null check below. A null command is then treated as
		// Select.
		if (cmd == this.sendLogsCommand) {
			this.d_();
			DebugLogScreen.sendLogs();
			return;
		}
		if (cmd == null) {
			cmd = this.selectCommand;
		}

		if (cmd == cancelCommand) {
			if (!this.app.getNavInfo().isEmpty()) {
				this.app.getNavInfo().pop();
			}
			this.app.getGameData().setCancelled(true);
			this.aB();
			return;
		}

		// These three checks do not return, so handling falls through to the later checks.
		if (cmd == this.backCommand2) {
			this.app.getMainScreen().aB();
		}
		if (event.b() == noCommand) {
			// 1 means declined and 2 means accepted. playSelected skips the age prompt once the
			// value is 2.
			AppSettings.defaultState = 1;
			this.app.getMainScreen().aB();
		}
		if (event.b() == yesCommand) {
			AppSettings.defaultState = 2;
			final Hashtable itemData = findItem();
			final ParamTable clipInfo = (ParamTable) itemData;
			final AppCore core = this.app.getBk();
			final int len = core.getStreamLength(clipInfo);
			new PlaybackStarter(clipInfo, len, this.app, getModel());
		}
		// Back from tab 0 or 2 returns to tab 1. On tab 1, command 33 is issued only when the
		// navigation stack is non-empty.
		if (cmd == this.backCommand) {
			clearNotice();

			if (tabBar != null) {
				if (tabBar.getSelectedIndex() == 2
						|| tabBar.getSelectedIndex() == 0) {
					tabBar.setSelectedIndex(1);
					refreshLayout();

					return;
				}
			}
			if (this.app.getNavInfo().size() > 0) {
				this.app.onCommand((short) 33);
			}

			return;
		}
		if (cmd == this.helpCommand) {
			tabBar.setSelectedIndex(0);
			refreshLayout();
			return;
		}
		if (cmd == this.shareCommand) {
			new RecommendScreen().c_();
			return;
		}
		if (cmd == this.exitCommand) {
			this.app.onCommand((short) 1);
			return;
		}
		if (cmd == this.infoCommand) {
			final Hashtable itemData = findItem();
			new VideoInfoScreen(this.app, itemData, getModel(), this).c_();
			return;
		}
		if (cmd == this.channelsCommand && tabBar != null) {
			tabBar.setSelectedIndex(2);
			refreshLayout();
			return;
		}
		if (cmd == this.homeCommand && tabBar != null) {
			tabBar.setSelectedIndex(1);
			refreshLayout();
			return;
		}
		// ParamTable entries are clips and need permissions before playing. Any other entry is
		// treated as a category: it is pushed on the navigation stack, state is set to 3, and the
		// category is requested by its "id".
		if (cmd == this.playCommand || cmd == this.selectCommand) {
			final Hashtable entry = findItem();
			if (entry instanceof ParamTable) {
				final PermissionScreen permissionScreen = PermissionScreen
						.getInstance((fq) this);
				if (!permissionScreen.permissionsGranted()) {
					permissionScreen.showPermissionPrompt();
					return;
				}
				this.playSelected();
			} else {
				try {
					new WaitScreen(this, this.cancelCommand).c_();
					this.app.getNavInfo().push(entry);
					this.app.getGameData().setState((byte) 3);
					this.app.getBk()
							.requestCategory(
									(String) ((HashtableList) entry)
											.get("id"), null);
				} catch (Exception ex) {
				}
			}
			return;
		}
	}

	public final void a_(final int x, final int y) {
		if ((mediaBar != null && mediaBar.V())
				|| (tabBar != null && tabBar.V())) {
			return;
		}
	}

	/**
	 * Shows wait text until stack A is available. The carousel is created once and reused, and the
	 * old panel is detached first.
	 */
	private fk buildCenterPanel() {
		try {
			if (this.centerPanel != null) {
				this.centerPanel.av();
				h(this.centerPanel);
			}
		} catch (Exception excep) {
		}
		try {
			this.centerPanel = new fk(new gv());
			if (this.app.getScreenStackA() != null) {
				if (this.carousel == null) {
					this.carousel = FeedLoader.createList(
							this.app.getScreenStackA(), 0, 0, this, this);
				}
				this.centerPanel.a("Center", this.carousel);
			} else {
				final gd waitText = new gd("Please Wait\nLoading Content...");
				waitText.b(false);
				waitText.m(4);
				this.centerPanel.a("Center", waitText);
			}
		} catch (Exception excep2) {
		}
		return this.centerPanel;
	}

	/**
	 * Keys mapping to 1 while the tab bar is focused, or to 6 while the media bar is focused, are
	 * dropped. Elsewhere those two keys go to super. Other keys go to the focused bar, and the
	 * layout is then refreshed.
	 */
	public final void a(final int mask) {
		if (tabBar.V()
				&& fo.a().f(mask) == 1) {
			return;
		}
		if (mediaBar.V() && fo.a().f(mask) == 6) {
			return;
		}
		if (fo.a().f(mask) == 1
				|| fo.a().f(mask) == 6) {
			super.a(mask);
			return;
		}
		if (tabBar.V()) {
			CustomTabList.ignoreNextKey = false;
			tabBar.a(mask);
			refreshLayout();
			return;
		}
		if (mediaBar != null && mediaBar.V()) {
			TabBar.ignoreNextKey = false;
			mediaBar.a(mask);
			refreshLayout();
			m(mediaBar);
			return;
		}
		super.a(mask);
	}

	public final boolean e() {
		return false;
	}

	/**
	 * Follows the same tab mapping as refreshLayout. Tab 0 gives null, and any exception falls
	 * back to stack C.
	 */
	private final HashtableList getModel() {
		try {
			switch (tabBar.getSelectedIndex()) {
			case 2:
				return this.app.getScreenStackA();
			case 1:
				switch (TabBar.getIndex()) {
				case 2:
					return this.app.getScreenStackD();
				case 1:
					return this.app.getScreenStackB();
				default:
					return this.app.getScreenStackC();
				}
			case 0:
				return null;
			}
		} catch (Exception ex) {
		}
		return this.app.getScreenStackC();
	}

	/**
	 * Stores the selected index in game data before the lookup. Returns null on tab 0 or on any
	 * exception. On tab 1 with a TabBar index outside 0..2, the common path runs with index -1.
	 */
	private final Hashtable findItem() {
		try {
			int dataIdx = -1;
			switch (tabBar.getSelectedIndex()) {
			case 2:
				dataIdx = this.carousel.l();
				break;
			case 0:
				return null;
			case 1:
				switch (TabBar.getIndex()) {
				case 2:
					dataIdx = this.secondaryList.getIndex();
					this.app.getGameData().setSelectedIndex(dataIdx);
					return getModel().getItem(dataIdx);
				case 1:
					dataIdx = this.primaryList.getIndex();
					this.app.getGameData().setSelectedIndex(dataIdx);
					return getModel().getItem(dataIdx);
				case 0:
					dataIdx = this.tertiaryList.getIndex();
					this.app.getGameData().setSelectedIndex(dataIdx);
					return getModel().getItem(dataIdx);
				}
				break;
			}
			this.app.getGameData().setSelectedIndex(dataIdx);
			return getModel().getItem(dataIdx);
		} catch (Exception ex) {
			return null;
		}
	}

	private void buildSouthPanel() {
		try {
			try {
				if (this.southPanel != null) {
					this.southPanel.av();
					if (mediaBar != null) {
						this.southPanel.h(mediaBar);
					}
					h(this.southPanel);
				}
			} catch (Exception excep) {
			}
			// The media bar is created once, and its index is reset to 0 only at that point.
			if (BrowseScreen.mediaBar == null) {
				BrowseScreen.mediaBar = new TabBar();
				TabBar.resetIndex(0);
			}
			this.southPanel = new fk(new gv());
			this.southPanel.av();
			if (!this.southPanel.i(BrowseScreen.mediaBar)) {
				this.southPanel.a("Center", BrowseScreen.mediaBar);
			}
			this.a("South", this.southPanel);
		} catch (Exception ex) {
		}
	}

	/**
	 * Reloads thumbnails, then focuses the carousel that tab 1 is currently showing.
	 */
	public final void refreshCarousels() {
		if (this.primaryList != null) {
			this.primaryList.loadThumbnails();
		}
		if (this.secondaryList != null) {
			this.secondaryList.loadThumbnails();
		}
		if (this.tertiaryList != null) {
			this.tertiaryList.loadThumbnails();
		}
		this.X();
		if (BrowseScreen.tabBar.getSelectedIndex() == 1) {
			if (TabBar.getIndex() == 0) {
				if (this.tertiaryList != null) {
					m(this.tertiaryList);
				}
			} else if (TabBar.getIndex() == 1) {
				if (this.primaryList != null) {
					m(this.primaryList);
				}
			} else if (TabBar.getIndex() == 2 && this.secondaryList != null) {
				m(this.secondaryList);
			}
		}
	}

	public final void d_() {
		if (tabBar != null && tabBar.getSelectedIndex() == 1) {
			if (this.tertiaryList != null && TabBar.getIndex() == 0) {
				m(this.tertiaryList);
			}
		}
		super.d_();
	}

	/**
	 * Rebuilds only when the channels tab is showing.
	 */
	public final void onChannelsLoaded() {
		if (BrowseScreen.tabBar != null
				&& BrowseScreen.tabBar.getSelectedIndex() == 2) {
			this.refreshLayout();
			this.aB();
		}
	}

	/**
	 * Shows the wait screen first. A stream length of 60 or more opens the resume screen; for
	 * example, 45 plays directly. Region-blocked clips send a content request and show an
	 * unavailable notice instead.
	 */
	public final void playSelected() {
		try {
			final Hashtable itemData = findItem();
			new WaitScreen(this, this.cancelCommand).c_();
			final AppCore core = this.app.getBk();
			final int len = core
					.getStreamLength((ParamTable) itemData);
			if (len >= 60) {
				new ResumeScreen((ParamTable) itemData, len, getModel(),
						this).c_();
			} else {
				this.app.getNavInfo().setCurrentForm(this);
				// playback is only offered where the viewer's region is allowed
				if (this.app.isGeoAllowed(itemData)) {

					if (AppSettings.defaultState == 2) {
						new PlaybackStarter((ParamTable) itemData, len,
								this.app, getModel());
						return;
					} else if (this.app.hasAdvisory(itemData)) { // advisory content needs an age confirmation first
						final fq confirm = new fq("Confirm 18+");
						confirm.a(new gw(2));
						final gd infoLabel = new gd(
								"The following content may not be suitable for all audiences.\n\nPlease confirm your age is 18 or more to continue watching.");
						infoLabel.l(false);
						infoLabel.b(false);
						confirm.g(infoLabel);
						confirm.e(new fh(""));
						confirm.e(this.noCommand);
						confirm.e(this.yesCommand);
						confirm.a((gk) this);
						confirm.c_();
					} else {
						new PlaybackStarter((ParamTable) itemData, len,
								this.app, getModel());
					}
				}
				else
				{
					try
					{
		        		final AppCore core2 = this.app.getBk();
		        		core2.sendEmail(
		                    "content.requests@acme.example",
		                    "Content request",
		                    "Instance: " + AppCore.getDeviceId() + 
		                    "Clip-Title: " + (String) itemData.get("title") +
		                    "Clip-ID: " + (String) itemData.get("id") +
		                    "Location: " + this.app.getLoader().getCountry() + "-" + 
		                    		this.app.getLoader().getRegion() + "-" + 
		                    		this.app.getLoader().getCity()
		                    );
					}
					catch( Exception exc ) {  }

					// display message to user informing country not allowed
					final fq confirm = new fq("Unavailable");
					confirm.a(new gw(2));
					final gd infoLabel = new gd("Sorry, this video is currently unavailable in your region [Country: "+this.app.getLoader().getCountry()+"]." +
							"\n\nIf we have identified your country incorrectly, you can write to us at " +
							"feedback@acme.example\n");
					infoLabel.l(false);
					confirm.g(infoLabel);
					confirm.e(new fh(""));
					confirm.e(this.backCommand2);
					confirm.a((gk) this);
					confirm.c_();
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * A tap in the top strip (y up to tabBar.y()) at the left edge selects the previous tab, and
	 * at the right edge the next tab. With x() at 240 and a left tab width of 40, taps below 40 go
	 * back and taps above 200 go forward.
	 */
	public final void a(final int x, final int y) {
		if (y <= tabBar.y()) {
			if (x < tabBar.getLeftTabWidth()) {
				BrowseScreen.tabBar.f(true);
				BrowseScreen.tabBar.selectPrevious();
				this.refreshLayout();
			} else if (x > this.x() - tabBar.getLeftTabWidth()) {
				BrowseScreen.tabBar.f(true);
				BrowseScreen.tabBar.selectNext();
				this.refreshLayout();
			} else {
				BrowseScreen.tabBar.f(true);
			}
		}
		if (BrowseScreen.tabBar.getSelectedIndex() == 1) {
			super.a(x, y);
			// The media-bar strip sits bottomOffset above the bottom, and its height is
			// mediaBar.y(). Edge taps inside the strip change the media tab.
			if ((y >= this.y() - mediaBar.y() - this.bottomOffset)
					&& (y < this.y() - this.bottomOffset)) {
				if (x < BrowseScreen.mediaBar.getSelectedX()) {
					BrowseScreen.mediaBar.f(true);
					BrowseScreen.mediaBar.selectPrevious();
					this.refreshLayout();
					return;
				} else if (x > this.x()
						- BrowseScreen.mediaBar.getSelectedX()) {
					BrowseScreen.mediaBar.f(true);
					BrowseScreen.mediaBar.selectNext();
					this.refreshLayout();
					return;
				} else {
					BrowseScreen.mediaBar.f(true);
				}
			} else if ((y < this.y() - this.bottomOffset)
					&& (x > this.x() / 2 - this.tabIconWidth / 2)
					&& (x < this.x() / 2 + this.tabIconWidth / 2)) {
				this.playSelected();
			}
		}
	}

	public static final void resetTabs(final int idx) {
		BrowseScreen.tabBar.setSelectedIndex(0);
	}

}
