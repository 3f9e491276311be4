/*
 * Help and settings panel that BrowseScreen shows on tab 0. It has one button per help topic from
 * HelpContent, and each button makes onCommand build a new form. Topic 7 shows about information,
 * topic 6 embeds a FeedbackForm, and the others show help text, with extra commands on topics 1, 3
 * and 4. Each form built there has this object as its command listener, so Back, the encoding
 * change and both tips commands come back here. initStyles installs the shared Button styles, and
 * Back installs them again before repainting the main screen.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class SettingsMenu extends Container
		implements CommandListener2 {

	private int selectedIndex;
	/**
	 * Eight slots filled from HelpContent.helpTopics. The focus setup after the loop uses slot 7.
	 */
	private ActionButton[] topicButtons = { null, null, null, null, null,
			null, null, null };
	private Command2 backCommand = new Command2("Back");
	private Command2 feedbackCommand = new Command2("Feedback");
	private Command2 changeEncodingCommand = new Command2("Change Encoding");
	private Command2 tipsCommand = new Command2("Tips");
	private Command2 tipsLinkCommand = new Command2("Tips");
	private AppController app;
	private Command2[] topicCommands;
	private String[] topicNames;
	private static SettingsMenu instance;
	private UiFactory styles = UiFactory.getInstance();
	/**
	 * Holds the last topic form opened. The feedback branch of onCommand reuses it, so a topic
	 * command must have run first.
	 */
	private BaseForm form;

	public static final SettingsMenu create(AppController app) {
		instance = new SettingsMenu(app);
		return instance;
	}

	private SettingsMenu(AppController app) {
		this.app = app;
		removeAll();
		setScrollable(true);
		setLayout(new FlowLayout(2));
		initStyles();
		// topicCommands refers to HelpContent's own array, so the Command2 objects created below
		// are written into that shared array.
		topicCommands = HelpContent.commandButtons;
		topicNames = HelpContent.helpTopics;
		for (int j = 0; j < this.topicNames.length; j++) {
			this.topicCommands[j] = new Command2(this.topicNames[j]);
			this.topicButtons[j] = new ActionButton(
					this.topicCommands[j]);
			// Left and right both point at the button itself, so horizontal moves stay on it.
			// After the loop, the last button also keeps focus on down.
			this.topicButtons[j]
					.setNextFocusLeft(this.topicButtons[j]);
			this.topicButtons[j]
					.setNextFocusRight(this.topicButtons[j]);

			add(this.topicButtons[j]);
			this.topicButtons[j].setCommandListener(this);
		}

		this.topicButtons[7].setNextFocusDown(this.topicButtons[7]);
	}

	private void initStyles() {
		Bitmap bg = null;
		try {
			bg = Bitmap.load("/mbs");
		} catch (IOException e) {
		}

		final int spacing = 8;
		final Font2 font = Font2.getFont(0, 0, 8);

		final Decoration selectedStyle = new Decoration(0xffffff, 0x99cccc, font,
				(byte) 0xff, bg, (byte) 2);

		final Decoration normalStyle = new Decoration(0xffffff, 0x111111,
				font, (byte) 0xff);

		selectedStyle.setPadding(spacing - 2, spacing - 2, 10, 0);
		selectedStyle.setMargin(1, 0, 0, 0);

		normalStyle.setPadding(spacing - 2, spacing - 2, 10, 0);
		normalStyle.setMargin(1, 0, 0, 0);

		// Both styles are registered under the same "Button" key, one unselected and one selected.
		// Only selectedStyle carries the background image, which stays null if "/mbs" fails to load.
		this.styles.setStyle("Button", normalStyle);
		this.styles.setSelectedStyle("Button", selectedStyle);
	}

	public final void onCommand(CommandEvent event) {
		// The theme is applied again before any branch runs, so each command here resets it first.
		final ThemeBuilder theme = new ThemeBuilder();
		theme.applyTheme();
		// Back installs these Button styles again after the theme call above, then repaints the
		// main screen.
		if (event.getCommand() == this.backCommand) {
			initStyles();
			AppController.getInstance().getMainScreen()
					.repaintScreen();
			return;
		}
		if (event.getCommand() == this.feedbackCommand) {
			form.removeAll();
			form.removeAllCommands();
			this.form
					.addComponent(FeedbackForm
							.create(this.app));
			form.addCommand(this.backCommand);
			form.show();
			return;
		}
		if (event.getCommand() == this.changeEncodingCommand) {
			// Pauses the stream and emails the device info, or the exception text, to a logs
			// address while ignoring send failures. It then shows a confirmation whose Back
			// returns here.
			this.app.getCore().pauseStream();
			final AppCore core = AppCore.getInstance();
			final StringBuffer sb = new StringBuffer();
			try {
				final Hashtable deviceInfo = AppCore.getDeviceInfo();
				sb.append("Dev-Info:\n" + deviceInfo.toString() + "\n");
			} catch (Exception excep) {
				sb.append("Dev-Info, Excn: " + excep + "\n");
			}
			sb.append("\n\nVideo Encoding Change Through Help => Video FAQ");
			try {
				core.sendEmail("logs@acme.example", "Video Encoding Changed log from: " + AppCore.getDeviceId(), sb.toString());
			} catch (Exception ex) {
				
			}
			BaseForm confirm = new BaseForm();
			confirm.setTitle("Encoding Changed");
			final Area infoLabel = new Area(
					"Video Encoding Changed!\nTry To Play Video Again.");
			infoLabel.setEditable(false);
			confirm.addComponent(infoLabel);
			confirm.addCommand(new Command2(" "));
			confirm.addCommand(this.backCommand);
			confirm.setCommandListener(this);
			confirm.show();
			return;
		}
		if (event.getCommand() == this.tipsCommand) {
			AppController.getInstance().startThread(
					"http://acme.example/wap/tips.xhtml");
			return;
		}
		if (event.getCommand() == this.tipsLinkCommand) {
			final String adUrl = app.getPlayerController().getBaseUrl();
			app.startThread(adUrl);
			return;
		}
		// Maps the command to its topic index by identity. An unmatched command keeps the previous
		// selectedIndex, which starts at 0.
		if (event.getCommand() == this.topicCommands[1]) {
			this.selectedIndex = 1;
		} else if (event.getCommand() == this.topicCommands[2]) {
			this.selectedIndex = 2;
		} else if (event.getCommand() == this.topicCommands[3]) {
			this.selectedIndex = 3;
		} else if (event.getCommand() == this.topicCommands[4]) {
			this.selectedIndex = 4;
		} else if (event.getCommand() == this.topicCommands[5]) {
			this.selectedIndex = 5;
		} else if (event.getCommand() == this.topicCommands[0]) {
			this.selectedIndex = 0;
		} else if (event.getCommand() == this.topicCommands[6]) {
			this.selectedIndex = 6;
		} else if (event.getCommand() == this.topicCommands[7]) {
			this.selectedIndex = 7;
		}
		int index = this.selectedIndex;
		// A new form for every topic command, stored in the field so that a later feedback command
		// can reuse it.
		form = new BaseForm(this.topicNames[index]);
		if (index == 7) {
			this.form.setLayout(new BorderLayout());

			final Container titlePanel = new Container(new FlowLayout(2));
			// The version text reads the MIDlet-Version application property from the app's
			// MIDlet.
			final Area version = new Area("Acme V "
					+ ((MIDlet) this.app.getMIDlet())
							.getAppProperty("MIDlet-Version") + " (Beta) \n\n(c) Acme Inc.");

			final Area websiteLabel = new Area("http://www.acme.example");
			final Area twitterLink = new Area(
					"Follow us:\nhttp://twitter.com/acme");

			version.setEditable(false);
			version.setAlignment(4);
			version.getStyle().setFont(
					Font2.getFont(0, 1, 8));
			websiteLabel.setAlignment(4);
			websiteLabel.setEditable(false);
			twitterLink.setEditable(false);
			twitterLink.setAlignment(4);
			titlePanel.add(version);
			titlePanel.add(websiteLabel);
			Bitmap img = null;
			try {
				img = Bitmap.load("/minezo.png");
			} catch (Exception e) {
			}
			final ScrollBar aboutIcon = new ScrollBar(img);
			aboutIcon.setAlignment(4);
			if (AppController.getScreenSize() != "128x160") {
				titlePanel.add(aboutIcon);
			}
			this.form.add("Center", titlePanel);
			final Container footerPanel = new Container(new FlowLayout(2));
			footerPanel.add(twitterLink);
			this.form.add("South", footerPanel);
			this.form.setScrollable(false);
		}

		else if (index == 6) {
			// The feedback topic gets Back only, without the blank placeholder that the other
			// topics receive below.
			this.form.addComponent(FeedbackForm
					.create(this.app));
			this.form.addCommand(this.backCommand);
		} else {
			this.form.setLayout(new FlowLayout(2));
			final Area helpTextLine = new Area(HelpContent.helpTexts[index]);
			helpTextLine.setEditable(false);
			this.form.addComponent(helpTextLine);
			// In this branch the index is never 6 or 7, so this check only excludes topic 1, whose
			// text is not focusable. Other topics add a focusable blank label that holds focus
			// when moving down or left.
			if (index != 1 && index != 6 && index != 7) {
				helpTextLine.setFocusable(true);
				final ScrollBar emptyLabel = new ScrollBar("  ");
				emptyLabel.setFocusable(true);
				emptyLabel.setNextFocusDown(emptyLabel);
				emptyLabel.setNextFocusLeft(emptyLabel);
				this.form.addComponent(emptyLabel);
			} else {
				helpTextLine.setFocusable(false);
			}
		}

		if (index != 6) {
			this.form.addCommand(new Command2(""));
			this.form.addCommand(this.backCommand);
		}

		// Topic 1 drops the commands added above and keeps only Back, plus a centred
		// change-encoding button that keeps focus.
		if( index == 1 )
		{
			form.removeAllCommands();
			final ActionButton changeEncodingButton = new ActionButton( this.changeEncodingCommand );
			changeEncodingButton.setAlignment( 4 );
			changeEncodingButton.setFocus( true );
			changeEncodingButton.setNextFocusDown( changeEncodingButton );
			changeEncodingButton.setNextFocusLeft( changeEncodingButton );
			this.form.addCommand( this.backCommand );
			this.form.addComponent( changeEncodingButton );
		}
		// The two "Tips" commands are distinct instances. Topic 3 opens the fixed tips page, and
		// topic 4 opens the ad URL from PlayerController.
		if( index == 3 )
		{
			this.form.addCommand( this.tipsCommand );
		}
		if ( index == 4 )
		{
			this.form.addCommand( this.tipsLinkCommand );
		}
		// Set last, so the extra commands on topics 1, 3 and 4 also reach this listener.
		this.form.setCommandListener(this);
		this.form.show();
	}
}
