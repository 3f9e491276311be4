/*
 * Prompts the user to allow file read and write access before streaming, and resumes playback
 * afterwards. Callers such as ClipPlayerScreen fetch the single instance through getInstance, call
 * permissionsGranted, and call showPermissionPrompt when it returns false. The prompt's Play
 * command then runs the play method of whichever screen was last registered as previousScreen.
 * Back and Cancel return to that screen, More opens the player controller's base URL, and Exit
 * hands a command code to the controller.
 */
package unnamed;

/**
 * Single shared instance. previousScreen is the screen of the last caller that gave one.
 */
public final class PermissionScreen extends BaseForm implements CommandListener2 {
	private AppController controller;
	private BaseForm previousScreen;
	private Command2 backCommand, grantCommand;
	private Command2 playCommand = new Command2("Play"), moreCommand;
	private final Command2 exitCommand, cancelCommand;
	
	// Permissions that needs to be granted to play streaming videos
	private String[] requiredPermissions = {"javax.microedition.io.Connector.file.read", 
			"javax.microedition.io.Connector.file.write"};

	private boolean permissionsSaved;
	
	private static PermissionScreen instance;
	/**
	 * The first call builds the instance with the given screen; later calls only replace
	 * previousScreen, ignoring null and the instance itself, so the most recent caller is where
	 * Play and Back lead.
	 */
	public static PermissionScreen getInstance(BaseForm parentScr) {
		if (instance == null) instance = new PermissionScreen(parentScr);
		else if (parentScr != null && parentScr != instance) instance.previousScreen = parentScr;
		return instance;
	}
	
	private PermissionScreen(BaseForm parentScr) {
		backCommand = new Command2("Back");
		grantCommand = new Command2("Back");
		new Command2("Play");
		moreCommand = new Command2("More");
		exitCommand = new Command2("Exit");
		cancelCommand = new Command2("Cancel");
		new BaseForm("Info");
		
		previousScreen = parentScr;
		controller = AppController.getInstance();
	}
	
	public final void showPermissionPrompt() {
		StringBuffer note = new StringBuffer();
		note.append(controller.getCore().getPsbaseVersion()+"_"+
				DeviceInfo.getInstance().getWidth()+"x"+DeviceInfo.getInstance().getHeight());
		controller.getCore().getFormatId();
		
		permissionsSaved = true;

		buildPermissionScreen();
	}

	/**
	 * Clears items and commands before rebuilding, so the prompt can be rebuilt repeatedly on the
	 * same instance.
	 */
	private void buildPermissionScreen() {
		deleteAll();
		removeCommands();
		
		setTitle("Permission Settings");
		setLayout(new FlowLayout(2));
		
		Item item = new Area(
				"Please change the \"read user data\" and \"edit user data\" "+
				"data access settings for ExampleTV to \"always allow\"." +
				" \n\nSelect 'More' to read detailed instructions.\n");
		
		item.setSelectable(false);
		append(item);
		append(new ScrollBar(" "));
		addCommand(moreCommand);
		addCommand(exitCommand);
		addCommand(playCommand);
		setCommandListener(this);
		
		show();
	}

	/**
	 * Returns true early in four cases: both vendor tests from the Utils service are false, the
	 * platform version string contains one of the listed markers or "null"/"unknown" in any case,
	 * the core's storage type is 2, or the platform property starts with one of the two listed
	 * prefixes. Only after all four are ruled out are the two required permissions queried.
	 */
	public final boolean permissionsGranted() {
		Utils utils = (Utils) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
		if (!utils.isNokia()) {
			if (!utils.isSonyEricsson()) {
				return true;
			}
		}
		
		// A null version string skips this test and falls through to the storage check.
		String psbaseVersion = controller.getCore().getPsbaseVersion();
		if (psbaseVersion != null && 
				(psbaseVersion.indexOf("Series_40.6th.1") != -1||
				psbaseVersion.indexOf("Series_60.3rd.2") != -1||
				psbaseVersion.toLowerCase().indexOf("null") != -1||
				psbaseVersion.toLowerCase().indexOf("unknown") != -1 )) {
			return true;
		}
		
		if (controller.getCore().getStorageType() == 2) {
			return true;
		}
		
		boolean isS60Jp7 = System.getProperty("com.sonyericsson.java.platform")!=null &&
		System.getProperty("com.sonyericsson.java.platform").startsWith("JP-7"); 
		boolean isS60Jp8 = System.getProperty("com.sonyericsson.java.platform")!=null &&
							System.getProperty("com.sonyericsson.java.platform").startsWith("JP-8");
		if (isS60Jp7 || isS60Jp8) {
			return true;
		}
		
		// checkPermission: 0 = denied, -1 = unknown
		for (int i=0;i<requiredPermissions.length;i++) {
			// Any permission that is denied or unknown fails the whole check; for example, allowed
			// read with unknown write returns false.
			if (controller.getMIDlet().checkPermission(requiredPermissions[i])==0 || 
					controller.getMIDlet().checkPermission(requiredPermissions[i])==-1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops the item array before the base class disposes the form.
	 */
	protected final void dispose() {
		listItems = null;
		super.dispose();
	}
	
	private TabBarPosition[] listItems;
	public final void onCommand(CommandEvent ce) {
		Command2 command = ce.getCommand();
		if (command == grantCommand) {
			if (permissionsSaved) {
				buildPermissionScreen();
			} else {
				BaseForm notify = this;
				notify.deleteAll();
				notify.removeCommands();
				notify.setTitle("Setting permissions");
				notify.setFullScreenMode(true);
				notify.setLayout(new FlowLayout(1));
				notify.setScrollBarVisible(false);
				for (int i=0;i<listItems.length;i++) {
					Item instruct = null;
					notify.append(instruct);				
				}
				notify.addCommand(new Command2(""));
				notify.addCommand(exitCommand);
				notify.addCommand(playCommand);
				notify.setCommandListener(this);
				
				// Stop the animation if already not done!
				ProgressAnimation.requestIdleStop();
				notify.show();
			}
			repaintScreen();
		} else if (command == playCommand) {
			// Play retries on the previous screen according to its type;
			// ClipPlayerScreen.playSelected does not check permissions again, so playback proceeds
			// from there. Screens of any other type get only the repaint.
			repaintScreen();
			// resume playback on the previous screen
			if (previousScreen instanceof VideoInfoScreen) {
				((VideoInfoScreen)previousScreen).playClip();
			} else if (previousScreen instanceof BrowseScreen) {
				((BrowseScreen)previousScreen).playSelected();
			} else if (previousScreen instanceof ClipPlayerScreen) {
				((ClipPlayerScreen)previousScreen).playSelected();
			}
		} else if (command == backCommand) {
			previousScreen.show();
		} else if (command == cancelCommand) {
			previousScreen.show();
		} else if (command == moreCommand) {
			// The help page address is the player controller's base URL, opened through
			// controller.startThread.
			String URL = controller.getPlayerController().getBaseUrl();
			// open the help URL
			controller.startThread(URL);
		} else if (command == exitCommand) {
			controller.onCommand((short) 1);
		}
	}
	
	/**
	 * Rebuilds the prompt content in place and marks it shown, as showPermissionPrompt does.
	 */
	public void refresh() {
		permissionsSaved = true;
		buildPermissionScreen();
	}
}
