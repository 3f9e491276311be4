/*
 * Singleton controller that runs startup and shutdown through numbered action ids and holds the
 * app-wide objects. init builds the one instance, hands the MIDlet to DeviceInfo, registers the
 * notifier and applies the theme. startLoading then loads settings. onCommand passes ids to
 * onStep, which advances a fixed sequence: 0 shows the splash, 22 builds the player controller,
 * navigation stack and history store and starts a sync, 23 ends the splash stage, and 33 restores
 * a list popped from the navigation stack. Channel lists live in static fields filled by
 * setChannelList.
 */
package unnamed;

import com.minezo.client.MinezoMIDlet;

import java.util.Hashtable;

/**
 * Main app controller and state machine.
 */
public class AppController {

	/**
	 * Set only by init, so getInstance returns null until init has run.
	 */
	private static AppController instance;
	private MinezoMIDlet midlet;
	private AppCore loader;
	private PlayerController playerController;
	private AppSettings settings;
	private NavigationStack navInfo;
	private SplashScreen statusScreen;
	private BrowseScreen mainScreen;
	/**
	 * Static and shared by every instance; each stays null until setChannelList is called with its
	 * id.
	 */
	private static HashtableList featuredList;
	private static HashtableList recentList;
	private static HashtableList popularList;
	private static HashtableList defaultList;

	/**
	 * Stores only the MIDlet; init wires up everything else.
	 */
	private AppController(MinezoMIDlet midlet) {

		this.midlet = midlet;
		return;
	}

	public final static AppController getInstance() {

		return instance;
	}

	/**
	 * Creates the singleton, hands the MIDlet to DeviceInfo, registers the notifier
	 * and applies the theme.
	 */
	public final static AppController init(MinezoMIDlet midlet) {

		// A second call returns the existing instance and ignores the new midlet argument.
		if(instance == null) {
			instance = new AppController(midlet);
			// Runs before registerHandlers, which reaches the notifier through
			// DeviceInfo.getInstance().
			DeviceInfo.setMidlet(instance.midlet);

			instance.registerHandlers();
			ThemeBuilder builder = new ThemeBuilder();
			builder.applyTheme();
		}
		return instance;
	}

	/**
	 * Registers the device notifier; failures are ignored.
	 */
	private final void registerHandlers() {
		try {
			{
				// Any exception here, including one from DeviceInfo.getInstance(), is swallowed so
				// that init still applies the theme.
				DeviceInfo.getInstance().setNotifier(new NoOpNotifier(this));
			}
		} catch(Exception e) {
		}
		return;
	}

	/**
	 * Creates the settings and loads them.
	 */
	public final boolean startLoading() {

		// Always reports true, even if load found nothing to read.
		settings = AppSettings.getInstance(this);
		settings.load();
		return true;
	}

	public final AppSettings getSettings() {

		return settings;
	}

	/**
	 * Main action handler: 1 shows the exit screen and shuts down, 20 is ignored,
	 * all other ids go to onStep.
	 */
	public final void onCommand(short actionId) {
		switch(actionId) {

			// Handled the same way as the default branch.
			case 0:

				onStep(actionId);
				break;
			case 1:
				BaseForm loadScreen = null;
				{

					loadScreen = new BaseForm();

					loadScreen.setTitle(null);
					loadScreen.setLayout(new BorderLayout());

					// Builds a wait screen whose only content is a centred text area that cannot
					// take focus.
					Area t = new Area("\nPlease wait\nExiting..");
					t.setAlignment(4);
					t.setFocusable(false);
					loadScreen.add("Center", t);
					loadScreen.show();
					// Refreshes before the cache cleanup so the wait text is visible while it
					// runs; a cleanup failure is ignored and shutdown continues.
					try {
						loadScreen.refresh();
						if(playerController != null) {

							playerController.cleanupCache();

						}
					} catch(Exception ex) {

					}

					loadScreen.refresh();
					// The StartupTask thread is not started here; it is handed, with the wait
					// screen, to ShutdownThread.
					Thread shutdownThread = new Thread(new StartupTask(this, loadScreen));
					new ShutdownThread(this, loadScreen, shutdownThread).start();
					try {
						// Sets the static stop flag, which ends every running ProgressAnimation
						// loop.
						ProgressAnimation.requestStop();
					} catch(Exception ex) {

					}
				}
				break;

			case 20:
				return;
			default:
				onStep(actionId);
				break;
		}

	}

	public final SplashScreen getStatusScreen() {

		return statusScreen;
	}

	public final BrowseScreen getMainScreen() {

		return mainScreen;
	}

	/**
	 * Ids 30 to 32, and any id without a case, do nothing.
	 */
	private void onStep(short stepId) {
		switch(stepId) {

			case 0:

				// Each run of step 0 replaces the splash with a new one.
				statusScreen = null;
				statusScreen = new SplashScreen(this);
				statusScreen.show();
				statusScreen.setStatus("Initializing...");
				break;
			case 22:

				// Step 22 needs the splash from step 0; with statusScreen still null this throws
				// NullPointerException.
				statusScreen.setStatus("Reading Data...");
				playerController = PlayerController.getInstance(this);
				statusScreen.setStatus("Reading Navigation Info");
				navInfo = NavigationStack.getInstance(this);

				statusScreen.setStatus("Reading Channel Info...");
				HistoryStore.getInstance(this);

				statusScreen.setStatus("Synchronizing...");
				// A sync failure is shown on the splash rather than thrown, and the player state
				// stays 1.
				playerController.setState((byte) 1);

				try {
					getCore().requestAppSync(null);

				} catch(Exception e) {
					statusScreen.setStatus("Sync failed, please try later");
				}
				break;
			case 23:
				// Step 23 also needs the splash from step 0.
				statusScreen.onStageDone();
				break;
			case 30:
				break;
			case 31:
				break;
			case 32:
				break;
			case 33:
				// Reads the stack through the static instance rather than this, and needs
				// mainScreen from showMain.
				mainScreen.setCurrent((HashtableList) instance.navInfo.pop());
				mainScreen.buildLayout();
				mainScreen.repaint();
				mainScreen.show();
				break;
		}
		return;
	}

	public final MinezoMIDlet getMIDlet() {

		return midlet;
	}

	/**
	 * Fetches the AppCore singleton on the first call and caches it.
	 */
	public final AppCore getCore() {

		if(loader == null)
			loader = AppCore.getInstance();
		return loader;
	}

	public final PlayerController getPlayerController() {

		return playerController;
	}

	public final NavigationStack getNavInfo() {

		return navInfo;
	}

	/**
	 * Ids are those of PlayerController.onChannelResult: 2 is the default channel list, 6 featured, 7 popular
	 * and 8 recent. Any other id is ignored.
	 */
	public static void setChannelList(int id, HashtableList h) {
		switch(id) {

			case 2:
				defaultList = h;

				break;
			case 6:
				featuredList = h;
				break;
			case 7:
				popularList = h;
				break;
			case 8:
				recentList = h;
				break;
		}
		return;
	}

	public static HashtableList getDefaultList() {

		return defaultList;
	}

	public static HashtableList getFeaturedList() {

		return featuredList;
	}

	public static HashtableList getRecentList() {

		return recentList;
	}

	public static HashtableList getPopularList() {

		return popularList;
	}

	/**
	 * Any failure is swallowed; if requestChannel throws, the state has already changed to type
	 * but no data is stored.
	 */
	public final void loadData(byte type, String dataUrl) {
		try {

			playerController.setState(type);
			Object data = getCore().requestChannel(dataUrl, null);
			// Goes through getInstance(), which is this object whenever the controller was created
			// by init.
			AppController.getInstance().getCore().setAppOpaque(data, dataUrl);

		} catch(Exception e) {
		}
		return;
	}

	/**
	 * playerController must be set by step 22. If construction throws, show runs on a null or earlier
	 * screen.
	 */
	public final void showMain() {
		try {

			// The same player channel list serves as both the screen's source and its current
			// list.
			mainScreen = new BrowseScreen(this, playerController.getChannelList());
			mainScreen.setCurrent(playerController.getChannelList());

		} catch(Exception e) {
		}
		// Stops the progress animation before the screen is shown.
		ProgressAnimation.requestStop();
		mainScreen.show();
	}

	public static String getScreenSize() {

		// Only these five exact resolutions are recognised; anything else, such as 240x400, falls
		// back to "176x220". The result is always one of these literals, so callers can compare it
		// with ==.
		String screenSize = "176x220";

		int width = 0;
		int height = 0;
		height = DeviceInfo.getInstance().getHeight();
		width = DeviceInfo.getInstance().getWidth();

		if(width == 320 && height == 240) {
			screenSize = "320x240";
		} else if(width == 176 && height == 220) {
			screenSize = "176x220";
		} else if(width == 176 && height == 208) {
			screenSize = "176x208";
		} else if(width == 128 && height == 160) {
			screenSize = "128x160";
		} else if(width == 240 && height == 320) {
			screenSize = "240x320";
		}

		return screenSize;
	}

	/**
	 * Checks if advisory attribute is enabled.
	 */
	public static boolean hasAdvisory(Hashtable attrs) {
		// Only the exact string "true" gives true; "TRUE" gives false. A null table or a value
		// that is not a String throws, and the catch returns false.
		try {
			Object value = attrs.get("padvisory");
			if(value == null) {
				return false;
			}
			String str = (String) value;
			if(str == null) {
				return false;
			}
			if(str.equals("null")) {
				return false;
			}
			if(str.equals("false")) {
				return false;
			}
			if(str.length() <= 0) {
				return false;
			}
			if(!str.equals("true")) {
				return false;
			}
			return true;
		} catch(Exception e) {
		}
		return false;
	}

	/**
	 * Checks if GEO restriction is enabled from attributes.
	 */
	private static boolean isGeoRestrictionEnabled(Hashtable attrs) {
		// Follows the same rules as hasAdvisory and also treats "unknown" as disabled.
		try {
			Object value = attrs.get("georestrictionenabled");
			if(value == null) {
				return false;
			}
			String str = (String) value;
			if(str == null) {
				return false;
			}
			if(str.equals("null")) {
				return false;
			}
			if(str.equals("false")) {
				return false;
			}
			if(str.equals("unknown")) {
				return false;
			}
			if(str.length() <= 0) {
				return false;
			}
			if(!str.equals("true")) {
				return false;
			}
			return true;
		} catch(Exception e) {
		}
		return false;
	}

	/**
	 * Checks if user is allowed to play based on GEO restriction.
	 */
	public final boolean isGeoAllowed(Hashtable attrs) {
		// settings must have been created by startLoading once a restriction is enabled.
		if(!isGeoRestrictionEnabled(attrs)) {
			return true;
		}
		// An absent, "null" or "unknown" country code allows playback.
		String playerGeo = settings.getCountryCode();
		if(playerGeo == null) {
			return true;
		}
		if(playerGeo.equalsIgnoreCase("null")) {
			return true;
		}
		if(playerGeo.equalsIgnoreCase("unknown")) {
			return true;
		}
		String upperPlayerGeo = playerGeo.toUpperCase();
		// When geoallow is present, geoblock is never consulted. The match is a case-insensitive
		// substring test: with allow "US,CA" and country "ca", "CA" is found, so play is allowed.
		Object geoAllow = attrs.get("geoallow");
		if(geoAllow != null) {
			String geoAllowStr = ((String) geoAllow).toUpperCase();
			if(geoAllowStr != null && geoAllowStr.indexOf(upperPlayerGeo) != -1) {
				return true;
			}
			return false;
		}
		Object geoBlock = attrs.get("geoblock");
		if(geoBlock != null) {
			String geoBlockStr = ((String) geoBlock).toUpperCase();
			if(geoBlockStr == null) {
				return true;
			}
			if(geoBlockStr.indexOf(upperPlayerGeo) != -1) {
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Returns true at once, before the task has run.
	 */
	public final boolean startThread(String url) {
		Thread thread = new Thread(new PlatformRequestTask(this, url));
		thread.start();
		return true;

	}

	/**
	 * This object is not stored in instance and its midlet stays null, so getInstance never
	 * returns it.
	 */
	public AppController() {
	}

}
