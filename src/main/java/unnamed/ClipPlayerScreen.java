/*
 * Shows a list of clips and channels from a HashtableList and routes its commands. Selecting a
 * clip checks file permissions through the shared PermissionScreen and then calls playSelected.
 * Selecting a channel requests it from the core behind a wait screen. playSelected sends long
 * streams to ResumeScreen; other clips get a region check and an 18+ advisory check before
 * PlaybackStarter takes them. The advisory and unavailable screens it builds use this object as
 * their listener, so their commands land in onCommand, and returnScreen points at this screen
 * while one of them is up. AppSettings.defaultState is shared across screens: once it is 2, later
 * advisory prompts are skipped.
 */
package unnamed;

import java.util.Hashtable;

public final class ClipPlayerScreen extends BaseForm implements CommandListener2, ItemStateListener {
	private final Command2 backCommand = new Command2("Back");
	private final Command2 infoCommand = new Command2("Info");
	private final Command2 backToPlayerCommand = new Command2("Back");
	private final Command2 yesCommand = new Command2("Yes");
	private final Command2 noCommand = new Command2("No");
	private final Command2 cancelCommand = new Command2("Cancel");
	
	/**
	 * Source of the list's items; every play, info and channel action reads the entry at the
	 * list's selected index.
	 */
	private HashtableList clipStore;
	private ListView player;
	/**
	 * returnScreen is where Back goes and is switched to this screen while a notice is open;
	 * parentScreen keeps the original caller so it can be restored.
	 */
	private BaseForm returnScreen, parentScreen;
	private AppController controller;
	
	public ClipPlayerScreen(AppController controller, HashtableList htlist, BaseForm parentScreen) {
		clipStore = htlist;
		this.controller = controller;
		this.returnScreen = parentScreen;
		this.parentScreen = parentScreen;
		
		initView();
	}
	
	/**
	 * Rebuilds title, content and commands from clipStore; reloadClip calls it again, so old
	 * items, commands and this listener are cleared first, and any failure while clearing is
	 * ignored.
	 */
	private void initView() {
		try {
			setTitle(""+clipStore.get("title"));
			deleteAll();
			removeCommands();
			removeCommandListener(this);
		} catch (Exception e) {
		}
		
		setLayout(new FlowLayout(2));
		setHeaderVisible(false);
		
		clipStore.onEvent(this);
		
		try {
			player = FeedLoader.createList(clipStore,0, 0, this, this);
		} catch (Exception e) {
		}
		append(player);
		setSelectLabel("Play");
		
		// add the commands
		addCommand(backCommand);
		addCommand(infoCommand);
		setCommandListener(this);
	}
	
	public final void onChoiceChanged(int a, int b) {
	}
	
	public final void onCommand(CommandEvent ce) {
		System.gc();
		Command2 command = ce.getCommand();
		// Commands with an empty label, like the placeholders added to the advisory and
		// unavailable screens, are ignored.
		if (command != null && "".equals(command.getLabel())) return;
		if (command == cancelCommand) {
			repaintScreen();
		} else if (command == backCommand) { // Back
			if (returnScreen != null) { // Return to previous screen
				returnScreen.show();
			} else { // Return to home screen
				controller.onCommand((short) 33);
			}
		} else if (command == backToPlayerCommand) {
			if (returnScreen != null) {
				// Return to previous screen
				returnScreen.show();
				// returnScreen was pointed at this screen before the notice was shown; restoring
				// parentScreen makes the next Back on the list leave it instead of reopening the
				// list itself.
				returnScreen = parentScreen;
			} else { // Return to home screen
				BaseForm homeScr = controller.getMainScreen();
				homeScr.repaintScreen();
			}
		} else if (command == noCommand) {
			// Age confirmation - No
			AppSettings.defaultState = 1;
			
			if (returnScreen != null) {
				// Return to previous screen
				returnScreen.show();
				returnScreen = parentScreen;
			} else { // Return to home screen
				BaseForm homeScr = controller.getMainScreen();
				homeScr.repaintScreen();
			}
		} else if (command == yesCommand) {
			// Age confirmation - Yes
			AppSettings.defaultState = 2;
			returnScreen = parentScreen;
			// Yes plays the list's currently selected item with its stream length from the core;
			// the flag set above lets later advisory clips play without asking.
			Hashtable selectedItem = clipStore.get(player.getSelectedIndex());
			new PlaybackStarter((ParamTable)selectedItem, 
					controller.getCore().getStreamLength((ParamTable)selectedItem),
					controller,
					clipStore	);
		} else if (command == infoCommand) {
			// This is 'about' clip info
			BaseForm infoScr = new VideoInfoScreen(controller, clipStore.get(player.getSelectedIndex()), clipStore, this);
			infoScr.show();
		} else {
			int selection = player.getSelectedIndex();
			Hashtable selectedItem = clipStore.get(selection);
			// The selection is stored on the player controller because PlaybackStarter reads it
			// back to order its prefetching.
			controller.getPlayerController().setSelection(selection);
			if (selectedItem instanceof ParamTable) {
				try {
					// Passing this makes this screen the one that PermissionScreen's Play command
					// resumes through playSelected; when permissions are missing, the prompt is
					// shown and playback waits for that command.
					PermissionScreen permissionScreen = PermissionScreen.getInstance(this);					
					if (!permissionScreen.permissionsGranted()) {
						permissionScreen.showPermissionPrompt();
						return;
					}
					playSelected();
				} catch (Exception e) {
				}
			} else {
				// Go to channel page
				try {
					// Any exception while showing the wait screen or requesting the channel falls
					// back to repainting this list.
					new WaitScreen(this, cancelCommand).show();
					controller.getCore().requestChannel((String)((HashtableList)selectedItem).get("id"), null);
					controller.getPlayerController().setState((byte) 3);
				} catch (Exception e) {
					repaintScreen();
				}
			}
		}
		System.gc();
	}
	
	// //////////////////////////////////////////
	// This is used to reload the screen,
	// keeping the current selection
	// //////////////////////////////////////////
	public final void reloadClip() {
		try {
			if (player != null && player.isVisible()) {
				// The index is taken before initView replaces the list and is restored on the new
				// one; when the list is null or hidden, only the repaint runs.
				int selectedIndex = player.getSelectedIndex();
				initView();
				player.setSelectedIndex(selectedIndex, true);
				
				setFocusMode(2);
			}
		} catch (Exception e) {
		}
		repaintScreen();
	}
	
	// ////////////////////////////////////////////
	// Method to play the currently selected clip
	// ////////////////////////////////////////////
	public final void playSelected() {
		// Every exception in this method is swallowed with no message to the user.
		try {
			Hashtable selectedItem = clipStore.get(player.getSelectedIndex());
			
			new WaitScreen(this, cancelCommand).show();
			
			// The core's stream length picks the path: for example 90 goes to ResumeScreen, while
			// 45 takes the region and advisory checks below.
			int streamLength = controller.getCore().getStreamLength((ParamTable)selectedItem);
			
			// Long streams go through the resume screen
			if (streamLength >= 60)
			{
				ResumeScreen resumeScreen = new ResumeScreen((ParamTable)selectedItem, streamLength, clipStore, this);
				resumeScreen.show();
			} else {
				// Short clips need no resume info
				controller.getNavInfo().setCurrentForm(this);
				// Region access is checked first; when it is allowed and defaultState is 2 from an
				// earlier Yes, the advisory prompt is skipped entirely.
				boolean geoAllowed = controller.isGeoAllowed(selectedItem);
				if (geoAllowed) {
					if (AppSettings.defaultState == 2) {
						new PlaybackStarter((ParamTable)selectedItem, 
								streamLength,
								controller,
								clipStore	);
					} else {
						if (AppController.hasAdvisory(selectedItem)) {
							// Pointing returnScreen here makes the prompt's No command reshow this
							// list, after which it is reset to parentScreen.
							returnScreen = this;//Important setting
							
							// 18+ restriction confirmation
							BaseForm advisoryScreen = new BaseForm("Confirm 18+");
							advisoryScreen.setLayout(new FlowLayout(2));

							Item itemObj = new Area("The following content may not be suitable for all audiences.\n\n" +
									"Please confirm your age is 18 or more to continue watching.");
							itemObj.setSelectable(false);
							itemObj.setBorderVisible(false);

							advisoryScreen.append(itemObj);
							// The empty-label command is ignored by onCommand, so only No and Yes
							// act on this screen.
							advisoryScreen.addCommand(new Command2(""));
							advisoryScreen.addCommand(noCommand);
							advisoryScreen.addCommand(yesCommand);
							advisoryScreen.setCommandListener(this);
							advisoryScreen.show();
						} else {
							new PlaybackStarter((ParamTable)selectedItem, 
									streamLength,
									controller,
									clipStore	);
						}
					}
				} else {
					try {
						AppCore core = controller.getCore();
						// Reports the blocked request with the device id, clip title and id, and
						// the settings' country, region and city; a failure to send is ignored so
						// the notice below still appears.
						core.sendEmail("content.requests@exampletv.example",
								"Content request",
								"Instance: "+controller.getCore().getDeviceId()+
								"Clip-Title: "+((String)selectedItem.get("title"))+
								"Clip-ID: "+((String)selectedItem.get("id"))+
								"Location: "+controller.getSettings().getCountry()+"-"+
								controller.getSettings().getRegion()+"-"+
								controller.getSettings().getCity());
					} catch (Exception e) {
					}
					// Video unavailable in the location
					returnScreen = this;//Important setting
					// Back on this notice arrives as backToPlayerCommand, which reshows this list
					// and resets returnScreen.
					BaseForm unavailableScr = new BaseForm("Unavailable");
					unavailableScr.setLayout(new FlowLayout(2));

					Item unavailableItem = new Area("Sorry, this video is currently unavailable in your region [Country: "+
							controller.getSettings().getCountry()+"]."+
							"\n\nIf we have identified your country incorrectly, you can write to us at feedback@exampletv.example\n");
					unavailableItem.setSelectable(false);

					unavailableScr.append(unavailableItem);
					unavailableScr.addCommand(new Command2(""));
					unavailableScr.addCommand(backToPlayerCommand);
					unavailableScr.setCommandListener(this);
					unavailableScr.show();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Stops the shared progress animation before the base class releases the form.
	 */
	protected final void release() {
		ProgressAnimation.requestIdleStop();
		super.release();
	}
}
