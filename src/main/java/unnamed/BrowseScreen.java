/*
 * Main browse form with three top tabs kept on a static tab bar. Index 1 shows a carousel chosen
 * by a static media bar at the bottom, index 2 a channel list, and index 0 a settings menu.
 * buildLayout loads images, installs the tab bar and calls refreshLayout. refreshLayout rebuilds
 * the soft commands and the South and Center regions for the selected tab, and it runs again after
 * tab changes from keys, taps and commands. findItem and getModel turn the current tab and media
 * index into a list and an entry. onCommand, playSelected and pointerPressed use them to open info
 * or channels, or to start playback through resume, age-check or region dialogs.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class BrowseScreen extends BaseForm
		implements CommandListener2,
		ItemStateListener {

	private AppController app;
	/**
	 * Static, so it is shared by all instances. The constructor, setCurrent and the carousel
	 * branch of refreshLayout set it, and buildLayout hands this form to it through onEvent.
	 */
	private static HashtableList current;
	private final BorderLayout layout;
	private final Command2 exitCommand;
	private final Command2 selectCommand;
	private final Command2 helpCommand;
	private final Command2 cancelCommand;
	private final Command2 playCommand;

	private final Command2 shareCommand;
	private final Command2 infoCommand;
	private final Command2 backCommand;
	private final Command2 homeCommand;
	private final Command2 channelsCommand;
	/**
	 * Kept apart from backCommand even though both read "Back". onCommand compares commands by
	 * identity, so this one only repaints the main screen after the region-unavailable dialog.
	 */
	private final Command2 unavailableBackCommand;
	/**
	 * Yes and No belong to the age-confirmation dialog built in playSelected. That dialog uses
	 * this form as its listener.
	 */
	private final Command2 yesCommand;
	private final Command2 noCommand;
	private final Command2 sendLogsCommand;
	private Vector channelNames;
	/**
	 * Static, so the tab bar and its selected index outlive any one BrowseScreen. buildLayout
	 * creates it once, with index 1 selected.
	 */
	private static CustomTabList tabBar;
	/**
	 * Static media bar for tab 1, created once in buildSouthPanel. The class-wide
	 * TabBar.getIndex() picks the carousel: 2 is popular, 1 is featured, and any other value is
	 * recent.
	 */
	private static TabBar mediaBar;
	private ListView channelList;
	private Decoration itemStyle;
	private int bottomOffset;
	private Bitmap selectedTabIcon;
	private int tabIconWidth;
	/**
	 * Each carousel is created on first use in refreshLayout and reused afterwards.
	 * refreshCarousels and show skip any that are still null.
	 */
	private FeaturedCarousel featuredCarousel;
	private FeaturedCarousel popularCarousel;
	private FeaturedCarousel recentCarousel;
	/**
	 * These panels are replaced on each rebuild. The old one is emptied and detached first, so
	 * only one occupies its region.
	 */
	private Container contentPanel;
	private Container centerPanel = null;
	private Container southPanel = null;

	public static boolean isMenuVisible() {
		// Returns false until buildSouthPanel has created the media bar.
		if (mediaBar == null) {
			return false;
		}
		return mediaBar.isSelected();
	}

	public static boolean isTabsVisible() {
		if (tabBar == null) {
			return false;
		}
		return tabBar.isSelected();
	}

	public BrowseScreen(AppController app, HashtableList items) {
		// All commands are created before buildLayout runs, because refreshLayout adds them
		// straight away. Passing items here replaces the static current list for every instance.
		this.layout = new BorderLayout();
		this.exitCommand = new Command2("Exit");
		this.selectCommand = new Command2("Select");
		this.helpCommand = new Command2("Help");
		this.cancelCommand = new Command2("Cancel");
		this.playCommand = new Command2("Play");

		this.shareCommand = new Command2("Share");
		this.infoCommand = new Command2("Info");
		this.backCommand = new Command2("Back");
		this.homeCommand = new Command2("Home");
		this.channelsCommand = new Command2("Channels");
		this.unavailableBackCommand = new Command2("Back");
		this.yesCommand = new Command2("Yes");
		this.noCommand = new Command2("No");
		this.sendLogsCommand = new Command2("Send logs");
		this.itemStyle = getSoftButtonStyle();
		// Font height plus twice the top padding and twice the top margin; for example, 12 + 2*2 + 2*1 = 18.
		// Touch handling uses it to place the media-bar strip above the bottom edge.
		this.bottomOffset = this.itemStyle.getFont()
				.getHeight() + 2 * this.itemStyle.getPadding(false, 0) + 2 * this.itemStyle.getMargin(false, 0);
		this.app = app;
		current = items;
		buildLayout();
	}

	public static void setCurrent(final HashtableList list) {
		// Only swaps the static list. Nothing is rebuilt until buildLayout next passes a form to
		// it.
		current = list;
	}

	public final void buildLayout() {
		// The four arrow images are loaded and the results discarded. Each load has its own catch,
		// so one missing file does not stop the rest.
		try {
			Bitmap.load(
					"/icons/up.png");
		} catch (Exception e) {
		}
		try {
			Bitmap.load(
					"/icons/down.png");
		} catch (Exception e) {
		}
		try {
			Bitmap.load(
					"/icons/left.png");
		} catch (Exception e) {
		}
		try {
			Bitmap.load(
					"/icons/right.png");
		} catch (Exception e) {
		}
		try {
			this.selectedTabIcon = Bitmap.load("/Center_Tab_selected_b_withGlow.png");
		} catch (Exception e) {
		}
		// If the image is missing, tabIconWidth stays 0, and the centred tap-to-play band in
		// pointerPressed becomes empty.
		if (this.selectedTabIcon != null) {
			this.tabIconWidth = this.selectedTabIcon.getWidth();
		}
		try {
			// Clears components, commands and this listener before adding them again, so a
			// repeated call starts from an empty form.
			removeAll();
			removeAllCommands();
			removeCommandListener(this);
		} catch (Exception ex) {
		}
		setLayout(this.layout);
		setHeaderVisible(false);
		current.onEvent(this);
		setCommandListener(this);

		try {
			// The static tab bar may still be attached from an earlier build. It is emptied and
			// detached here, then reused below rather than recreated.
			if (tabBar != null) {
				tabBar.removeAll();
				removeComponent(tabBar);
			}
		} catch (Exception excep) {
		}
		// Channel names come from the cache once per instance. They are only used if the static
		// tab bar does not exist yet.
		if (this.channelNames == null) {
			this.channelNames = ServiceLocator.getInstance().getCache().loadVector();
		}
		if (BrowseScreen.tabBar == null) {
			BrowseScreen.tabBar = new CustomTabList(this.channelNames);
			// Index 1 is the carousel tab, so a new bar opens on the browse view with focus on the
			// tab strip.
			BrowseScreen.tabBar.setSelectedIndex(1);
			BrowseScreen.tabBar.setFocus(true);
		}
		this.add("North", BrowseScreen.tabBar);
		this.refreshLayout();
	}

	private static void applyTheme() {
		// Uses a new ThemeBuilder each call. refreshLayout calls this for every tab except 0, and
		// the Back command calls it before switching tabs.
		final ThemeBuilder theme = new ThemeBuilder();
		theme.applyTheme();
	}

	public final void refreshLayout() {
		// The soft commands depend only on the tab index. Tab 1 gets play, exit, share, channels
		// and info. Tab 0 gets back only. Tab 2 gets select, back, send logs, help, share and
		// home.
		removeAllCommands();
		if (tabBar != null) {
			if (tabBar.getSelectedIndex() == 1) {
				this.addCommand(this.playCommand);
				this.addCommand(this.exitCommand);
				this.addCommand(this.shareCommand);
				this.addCommand(this.channelsCommand);
				this.addCommand(this.infoCommand);

			} else if (tabBar.getSelectedIndex() == 0) {

				this.addCommand(this.backCommand);
			} else if (tabBar.getSelectedIndex() == 2) {
				this.addCommand(this.selectCommand);
				this.addCommand(this.backCommand);
				this.addCommand(this.sendLogsCommand);
				this.addCommand(this.helpCommand);
				this.addCommand(this.shareCommand);
				this.addCommand(this.homeCommand);
			}
		}
		final int idx = tabBar.getSelectedIndex();
		// If the tab bar has been detached, it is re-added at North and its selected index is set
		// again.
		if (!contains(tabBar)) {
			tabBar.setSelectedIndex(idx);
			add("North", tabBar);
		}
		if (idx != 0) {
			applyTheme();
		}
		try {
			// Tabs 0 and 2 put a ScrollBar built from an empty string at South and their own panel
			// at Center. Every other index, including 1, puts the media bar at South and a
			// carousel at Center.
			switch (idx) {
			case 0: {
				this.add("South", new ScrollBar(""));
				this.add("Center", SettingsMenu.create(this.app));
				break;
			}

			case 2: {
				this.add("South", new ScrollBar(""));
				this.add("Center", this.buildCenterPanel());
				break;
			}

			// default case
			default: {
				// The media bar's index picks which carousel goes in the new content panel.
				// current is switched to the matching list from the controller.
				this.buildSouthPanel();
				if (this.contentPanel != null) {
					try {
						this.contentPanel.removeAll();
						removeComponent(this.contentPanel);
					} catch (Exception ex) {
					}
				}
				this.contentPanel = new Container(new BorderLayout());
				switch (TabBar.getIndex()) {
				case 2: {
					if (this.popularCarousel == null) {
						this.popularCarousel = new FeaturedCarousel(AppController.getPopularList());
					}
					this.contentPanel.add("North", this.popularCarousel);
					current = this.app.getPopularList();
					break;
				}
				case 1: {
					if (this.featuredCarousel == null) {
						this.featuredCarousel = new FeaturedCarousel(AppController.getFeaturedList());
					}
					this.contentPanel.add("North", this.featuredCarousel);
					current = this.app.getFeaturedList();
					break;
				}
				default: {
					if (this.recentCarousel == null) {
						this.recentCarousel = new FeaturedCarousel(AppController.getRecentList());
					}
					this.contentPanel.add("North", this.recentCarousel);
					current = this.app.getRecentList();
					break;
				}
				}

				this.add("Center", this.contentPanel);
				break;
			}
			}
		} catch (Exception ex) {
			// Failures are printed, and revalidate() still runs afterwards.
			ex.printStackTrace();
		}
		revalidate();
	}

	public final void onCommand(CommandEvent event) {
		// Commands are matched by identity against the fields below. Most branches return after
		// handling a command.
		Command2 cmd = event.getCommand();
		// Commands with a blank label are ignored. This covers the placeholders that playSelected
		// adds to its dialogs.
		if (cmd != null && "".equals(cmd.getLabel())) {
			return;
		}
		// Send logs is handled before the null fallback. The form is shown again first, and then
		// the logs are sent.
		if (cmd == this.sendLogsCommand) {
			this.show();
			DebugLogScreen.sendLogs();
			return;
		}
		// A null command is treated as Select, so it plays or opens the focused entry.
		if (cmd == null) {
			cmd = this.selectCommand;
		}

		// Cancel comes from the WaitScreen opened for playback or channel loading. It pops the
		// navigation stack if it is non-empty, tells the player controller to ignore events, and
		// repaints.
		if (cmd == cancelCommand) {
			if (!this.app.getNavInfo().isEmpty()) {
				this.app.getNavInfo().pop();
			}
			this.app.getPlayerController().setIgnoreEvents(true);
			this.repaintScreen();
			return;
		}

		// These three checks do not return. No later branch matches the same command object, so
		// only the repaint or playback runs.
		if (cmd == this.unavailableBackCommand) {
			this.app.getMainScreen().repaintScreen();
		}
		if (event.getCommand() == noCommand) {
			// No stores defaultState 1 and goes back to the main screen.
			AppSettings.defaultState = 1;
			this.app.getMainScreen().repaintScreen();
		}
		if (event.getCommand() == yesCommand) {
			// Yes stores defaultState 2, and later playSelected calls then skip the age dialog. It
			// then starts playback of the entry findItem resolves at this moment.
			AppSettings.defaultState = 2;
			final Hashtable itemData = findItem();
			final ParamTable clipInfo = (ParamTable) itemData;
			final AppCore core = this.app.getCore();
			final int len = core.getStreamLength(clipInfo);
			new PlaybackStarter(clipInfo, len, this.app, getModel());
		}
		// From tab 0 or tab 2, Back returns to tab 1. On tab 1 it sends code 33 to the controller,
		// but only when the navigation stack is non-empty.
		if (cmd == this.backCommand) {
			applyTheme();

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
			// Help switches to tab 0, the settings menu.
			tabBar.setSelectedIndex(0);
			refreshLayout();
			return;
		}
		if (cmd == this.shareCommand) {
			new RecommendScreen().show();
			return;
		}
		if (cmd == this.exitCommand) {
			// Exit sends code 1 to the controller.
			this.app.onCommand((short) 1);
			return;
		}
		if (cmd == this.infoCommand) {
			final Hashtable itemData = findItem();
			new VideoInfoScreen(this.app, itemData, getModel(), this).show();
			return;
		}
		// Channels switches to tab 2 and Home to tab 1. Both need the tab bar to exist.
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
		// Play and Select branch on the type of entry. A ParamTable is a clip: it must pass the
		// permission check before playSelected runs, and if permissions are missing only the
		// prompt is shown. Any other entry is handled as a HashtableList channel. It is pushed
		// onto the navigation stack, the player state is set to 3, and its id is requested from
		// the core.
		if (cmd == this.playCommand || cmd == this.selectCommand) {
			final Hashtable entry = findItem();
			if (entry instanceof ParamTable) {
				final PermissionScreen permissionScreen = PermissionScreen
						.getInstance(this);
				if (!permissionScreen.permissionsGranted()) {
					permissionScreen.showPermissionPrompt();
					return;
				}
				this.playSelected();
			} else {
				try {
					new WaitScreen(this, this.cancelCommand).show();
					this.app.getNavInfo().push(entry);
					this.app.getPlayerController().setState((byte) 3);
					this.app.getCore()
							.requestChannel(
									(String) ((HashtableList) entry)
											.get("id"), null);
				} catch (Exception ex) {
				}
			}
			return;
		}
	}

	public final void onChoiceChanged(final int newIndex, final int oldIndex) {
		if ((mediaBar != null && mediaBar.isSelected())
				|| (tabBar != null && tabBar.isSelected())) {
			return;
		}
	}

	/**
	 * Shows wait text until the default list exists. The channel list is created once and reused, and the
	 * old panel is detached first.
	 */
	private Container buildCenterPanel() {
		try {
			if (this.centerPanel != null) {
				this.centerPanel.removeAll();
				removeComponent(this.centerPanel);
			}
		} catch (Exception excep) {
		}
		try {
			this.centerPanel = new Container(new BorderLayout());
			// While the default list is null, the wait text is shown. onChannelsLoaded runs
			// refreshLayout again on tab 2, so the list replaces the text once it exists. After
			// its first build, the channel list object is reused.
			if (this.app.getDefaultList() != null) {
				if (this.channelList == null) {
					this.channelList = FeedLoader.createList(
							this.app.getDefaultList(), 0, 0, this, this);
				}
				this.centerPanel.add("Center", this.channelList);
			} else {
				final Area waitText = new Area("Please Wait\nLoading Content...");
				waitText.setFocusable(false);
				waitText.setAlignment(4);
				this.centerPanel.add("Center", waitText);
			}
		} catch (Exception excep) {
		}
		return this.centerPanel;
	}

	/**
	 * Keys mapping to UP while the tab bar is focused, or to DOWN while the media bar is focused, are
	 * dropped. Elsewhere those two keys go to super. Other keys go to the focused bar, and the
	 * layout is then refreshed.
	 */
	public final void keyPressed(final int keyCode) {
		if (tabBar.isSelected()
				&& DeviceInfo.getInstance().getGameAction(keyCode) == Canvas.UP) {
			return;
		}
		if (mediaBar.isSelected() && DeviceInfo.getInstance().getGameAction(keyCode) == Canvas.DOWN) {
			return;
		}
		if (DeviceInfo.getInstance().getGameAction(keyCode) == Canvas.UP
				|| DeviceInfo.getInstance().getGameAction(keyCode) == Canvas.DOWN) {
			super.keyPressed(keyCode);
			return;
		}
		// Clears the static ignoreNextKey flag, then forwards the key and rebuilds for the tab
		// that may now be selected.
		if (tabBar.isSelected()) {
			CustomTabList.ignoreNextKey = false;
			tabBar.onKey(keyCode);
			refreshLayout();
			return;
		}
		if (mediaBar != null && mediaBar.isSelected()) {
			// refreshLayout rebuilds the South panel around the media bar, and focus is then set
			// on the bar again.
			TabBar.ignoreNextKey = false;
			mediaBar.handleKey(keyCode);
			refreshLayout();
			setFocused(mediaBar);
			return;
		}
		super.keyPressed(keyCode);
	}

	public final boolean e() {
		return false;
	}

	/**
	 * Follows the same tab mapping as refreshLayout. Tab 0 gives null, and any exception falls
	 * back to the recent list.
	 */
	private final HashtableList getModel() {
		try {
			switch (tabBar.getSelectedIndex()) {
			case 2:
				return this.app.getDefaultList();
			case 1:
				switch (TabBar.getIndex()) {
				case 2:
					return this.app.getPopularList();
				case 1:
					return this.app.getFeaturedList();
				default:
					return this.app.getRecentList();
				}
			case 0:
				return null;
			}
		} catch (Exception ex) {
		}
		return this.app.getRecentList();
	}

	/**
	 * Stores the selected index in PlayerController before the lookup. Returns null on tab 0 or on any
	 * exception. On tab 1 with a TabBar index outside 0..2, the common path runs with index -1.
	 */
	private final Hashtable findItem() {
		try {
			int dataIdx = -1;
			switch (tabBar.getSelectedIndex()) {
			case 2:
				// On tab 2, the channel list's selected index falls through to the shared lookup
				// below.
				dataIdx = this.channelList.getSelectedIndex();
				break;
			case 0:
				return null;
			case 1:
				switch (TabBar.getIndex()) {
				case 2:
					dataIdx = this.popularCarousel.getIndex();
					this.app.getPlayerController().setSelection(dataIdx);
					return getModel().get(dataIdx);
				case 1:
					dataIdx = this.featuredCarousel.getIndex();
					this.app.getPlayerController().setSelection(dataIdx);
					return getModel().get(dataIdx);
				case 0:
					dataIdx = this.recentCarousel.getIndex();
					this.app.getPlayerController().setSelection(dataIdx);
					return getModel().get(dataIdx);
				}
				break;
			}
			this.app.getPlayerController().setSelection(dataIdx);
			return getModel().get(dataIdx);
		} catch (Exception ex) {
			return null;
		}
	}

	private void buildSouthPanel() {
		// The previous South panel is emptied and detached. A new panel is then built around the
		// same static media bar.
		try {
			try {
				if (this.southPanel != null) {
					this.southPanel.removeAll();
					if (mediaBar != null) {
						this.southPanel.removeComponent(mediaBar);
					}
					removeComponent(this.southPanel);
				}
			} catch (Exception excep) {
			}
			// The media bar is created only once, with the shared TabBar index reset to 0, which
			// selects the recent carousel.
			if (BrowseScreen.mediaBar == null) {
				BrowseScreen.mediaBar = new TabBar();
				TabBar.resetIndex(0);
			}
			this.southPanel = new Container(new BorderLayout());
			this.southPanel.removeAll();
			if (!this.southPanel.contains(BrowseScreen.mediaBar)) {
				this.southPanel.add("Center", BrowseScreen.mediaBar);
			}
			this.add("South", this.southPanel);
		} catch (Exception ex) {
		}
	}

	public final void refreshCarousels() {
		// Reloads thumbnails for each carousel created so far and revalidates. On tab 1 it then
		// focuses the carousel that matches the media index.
		if (this.featuredCarousel != null) {
			this.featuredCarousel.loadThumbnails();
		}
		if (this.popularCarousel != null) {
			this.popularCarousel.loadThumbnails();
		}
		if (this.recentCarousel != null) {
			this.recentCarousel.loadThumbnails();
		}
		this.revalidate();
		if (BrowseScreen.tabBar.getSelectedIndex() == 1) {
			if (TabBar.getIndex() == 0) {
				if (this.recentCarousel != null) {
					setFocused(this.recentCarousel);
				}
			} else if (TabBar.getIndex() == 1) {
				if (this.featuredCarousel != null) {
					setFocused(this.featuredCarousel);
				}
			} else if (TabBar.getIndex() == 2 && this.popularCarousel != null) {
				setFocused(this.popularCarousel);
			}
		}
	}

	public final void show() {
		// Before showing, it focuses the recent carousel on tab 1 when media index 0 is selected.
		// Other indexes leave focus as it is.
		if (tabBar != null && tabBar.getSelectedIndex() == 1) {
			if (this.recentCarousel != null && TabBar.getIndex() == 0) {
				setFocused(this.recentCarousel);
			}
		}
		super.show();
	}

	public final void onChannelsLoaded() {
		// Rebuilds only while tab 2 is showing. On other tabs, the new channels appear on the next
		// refreshLayout.
		if (BrowseScreen.tabBar != null
				&& BrowseScreen.tabBar.getSelectedIndex() == 2) {
			this.refreshLayout();
			this.repaintScreen();
		}
	}

	/**
	 * findItem resolves the entry and also records the selection in the player controller. A wait
	 * screen is shown, and the stream length picks the path. A length of 60 or more opens
	 * ResumeScreen. For example, a length of 59 skips the resume screen and goes to the region
	 * check. Any exception ends the method silently.
	 */
	public final void playSelected() {
		try {
			final Hashtable itemData = findItem();
			new WaitScreen(this, this.cancelCommand).show();
			final AppCore core = this.app.getCore();
			final int len = core
					.getStreamLength((ParamTable) itemData);
			if (len >= 60) {
				new ResumeScreen((ParamTable) itemData, len, getModel(),
						this).show();
			} else {
				// This form is recorded as current in the navigation info before any dialog or
				// playback starts.
				this.app.getNavInfo().setCurrentForm(this);
				// playback is only offered where the viewer's region is allowed
				if (this.app.isGeoAllowed(itemData)) {

					// defaultState 2 is set by Yes on an earlier age dialog, so playback starts
					// without asking again.
					if (AppSettings.defaultState == 2) {
						new PlaybackStarter((ParamTable) itemData, len,
								this.app, getModel());
						return;
					} else if (this.app.hasAdvisory(itemData)) { // advisory content needs an age confirmation first
						final BaseForm confirm = new BaseForm("Confirm 18+");
						confirm.setLayout(new FlowLayout(2));
						final Area infoLabel = new Area(
								"The following content may not be suitable for all audiences.\n\nPlease confirm your age is 18 or more to continue watching.");
						infoLabel.setEditable(false);
						infoLabel.setFocusable(false);
						confirm.addComponent(infoLabel);
						// A blank placeholder command, which onCommand ignores because its label
						// is empty.
						confirm.addCommand(new Command2(""));
						confirm.addCommand(this.noCommand);
						confirm.addCommand(this.yesCommand);
						confirm.setCommandListener(this);
						confirm.show();
					} else {
						new PlaybackStarter((ParamTable) itemData, len,
								this.app, getModel());
					}
				}
				else
				{
					try
					{
		        		// Sends the blocked clip's device id, title, id and location by email. A
		        		// failure is swallowed, and the dialog below is still shown.
		        		this.app.getCore().sendEmail(
		                    "content.requests@acme.example",
		                    "Content request",
		                    "Instance: " + AppCore.getDeviceId() + 
		                    "Clip-Title: " + (String) itemData.get("title") +
		                    "Clip-ID: " + (String) itemData.get("id") +
		                    "Location: " + this.app.getSettings().getCountry() + "-" + 
		                    		this.app.getSettings().getRegion() + "-" + 
		                    		this.app.getSettings().getCity()
		                    );
					}
					catch( Exception exc ) {  }

					// display message to user informing country not allowed
					final BaseForm confirm = new BaseForm("Unavailable");
					confirm.setLayout(new FlowLayout(2));
					final Area infoLabel = new Area("Sorry, this video is currently unavailable in your region [Country: "+this.app.getSettings().getCountry()+"]." +
							"\n\nIf we have identified your country incorrectly, you can write to us at " +
							"feedback@acme.example\n");
					infoLabel.setEditable(false);
					confirm.addComponent(infoLabel);
					confirm.addCommand(new Command2(""));
					// unavailableBackCommand leads onCommand to repaint the main screen.
					confirm.addCommand(this.unavailableBackCommand);
					confirm.setCommandListener(this);
					confirm.show();
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * A tap in the top strip (y up to tabBar.getHeight()) at the left edge selects the previous tab, and
	 * at the right edge the next tab. With getWidth() at 240 and a left tab width of 40, taps below 40 go
	 * back and taps above 200 go forward.
	 */
	public final void pointerPressed(final int x, final int y) {
		if (y <= tabBar.getHeight()) {
			if (x < tabBar.getLeftTabWidth()) {
				BrowseScreen.tabBar.setFocus(true);
				BrowseScreen.tabBar.selectPrevious();
				this.refreshLayout();
			} else if (x > this.getWidth() - tabBar.getLeftTabWidth()) {
				BrowseScreen.tabBar.setFocus(true);
				BrowseScreen.tabBar.selectNext();
				this.refreshLayout();
			} else {
				BrowseScreen.tabBar.setFocus(true);
			}
		}
		// Below the tab strip, only tab 1 reacts. Taps go to super first and are then checked
		// against the media-bar strip.
		if (BrowseScreen.tabBar.getSelectedIndex() == 1) {
			super.pointerPressed(x, y);
			// The media-bar strip sits bottomOffset above the bottom, and its height is
			// mediaBar.getHeight(). Edge taps inside the strip change the media tab.
			if ((y >= this.getHeight() - mediaBar.getHeight() - this.bottomOffset)
					&& (y < this.getHeight() - this.bottomOffset)) {
				// getSelectedX serves as the edge width on both sides. With width 240 and
				// getSelectedX 80, x below 80 scrolls left and x above 160 scrolls right.
				if (x < BrowseScreen.mediaBar.getSelectedX()) {
					BrowseScreen.mediaBar.setFocus(true);
					BrowseScreen.mediaBar.scrollLeft();
					this.refreshLayout();
					return;
				} else if (x > this.getWidth()
						- BrowseScreen.mediaBar.getSelectedX()) {
					BrowseScreen.mediaBar.setFocus(true);
					BrowseScreen.mediaBar.scrollRight();
					this.refreshLayout();
					return;
				} else {
					BrowseScreen.mediaBar.setFocus(true);
				}
			} else if ((y < this.getHeight() - this.bottomOffset)
					&& (x > this.getWidth() / 2 - this.tabIconWidth / 2)
					&& (x < this.getWidth() / 2 + this.tabIconWidth / 2)) {
				this.onCommand(new CommandEvent(this.playCommand));
			}
		}
	}

	public static final void resetTabs(final int idx) {
		// Selects the settings tab, index 0, on the static bar without rebuilding. The next
		// refreshLayout shows it.
		BrowseScreen.tabBar.setSelectedIndex(0);
	}

}
