package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class SettingsMenu extends fk
		implements gk {

	private int selectedIndex;
	/**
	 * Fixed at eight slots. The constructor fills one slot per helpTopics entry and then uses slot
	 * 7, so helpTopics must have exactly eight entries.
	 */
	private ff[] encodingButtons = { null, null, null, null, null,
			null, null, null };
	private fh backCommand = new fh("Back");
	private fh feedbackCommand = new fh("Feedback");
	private fh changeEncodingCommand = new fh("Change Encoding");
	private fh tipsCommand = new fh("Tips");
	private fh tipsLinkCommand = new fh("Tips");
	private AppController app;
	private fh[] encodingCommands;
	private String[] encodingNames;
	private static SettingsMenu instance;
	private hi styles = hi.a();
	private fq form;

	public static final SettingsMenu create(AppController app) {
		instance = new SettingsMenu(app);
		return instance;
	}

	private SettingsMenu(AppController app) {
		this.app = app;
		av();
		n(true);
		a(new gw(2));
		initStyles();
		// This is the shared HelpContent array, overwritten in place on every construction. Events
		// are matched against these exact instances.
		encodingCommands = HelpContent.commandButtons;
		encodingNames = HelpContent.helpTopics;
		for (int j = 0; j < this.encodingNames.length; j++) {
			this.encodingCommands[j] = new fh(this.encodingNames[j]);
			this.encodingButtons[j] = new ff(
					this.encodingCommands[j]);
			this.encodingButtons[j]
					.e(this.encodingButtons[j]);
			this.encodingButtons[j]
					.f(this.encodingButtons[j]);

			g(this.encodingButtons[j]);
			this.encodingButtons[j].a((gk) this);
		}

		// Applied to the last button only.
		this.encodingButtons[7].d(this.encodingButtons[7]);
	}

	private void initStyles() {
		ft bg = null;
		try {
			bg = ft.a("/mbs");
		} catch (IOException e) {
		}

		// Gives 6 for the first two spacing values of both styles.
		final int nelly = 8;
		final fp font = fp.a(0, 0, 8);

		final hh btnSettings = new hh(0xffffff, 0x99cccc, font,
				(byte) 0xff, bg, (byte) 2);

		final hh noBtnSettings = new hh(0xffffff, 0x111111,
				font, (byte) 0xff);

		btnSettings.a(nelly - 2, nelly - 2, 10, 0);
		btnSettings.b(1, 0, 0, 0);

		noBtnSettings.a(nelly - 2, nelly - 2, 10, 0);
		noBtnSettings.b(1, 0, 0, 0);

		// Both styles are registered under the same "Button" key, one through a and one through b.
		// Only btnSettings carries the background image, which stays null if "/mbs" fails to load.
		this.styles.a("Button", noBtnSettings);
		this.styles.b("Button", btnSettings);
	}

	/**
	 * Commands are matched by identity, and the fixed commands are checked before the topic
	 * commands. An unmatched event leaves selectedIndex unchanged, so the previously selected
	 * topic is reopened.
	 */
	public final void a(s event) {
		final ThemeBuilder theme = new ThemeBuilder();
		theme.applyTheme();
		if (event.b() == this.backCommand) {
			// Re-applies the button styles after the theme applied above.
			initStyles();
			AppController.getInstance().getMainScreen()
					.aB();
			return;
		}
		if (event.b() == this.feedbackCommand) {
			// Reuses the form built for the last topic, clearing it before embedding a new
			// feedback form.
			form.av();
			form.bc();
			this.form
					.g(FeedbackForm
							.create(this.app));
			form.e(this.backCommand);
			form.c_();
			return;
		}
		// Pauses the stream, then mails a log that holds either the device info or the exception
		// text. A failed send is ignored and the confirmation is shown anyway.
		if (event.b() == this.changeEncodingCommand) {
			this.app.getBk().pauseStream();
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
			fq confirm = new fq();
			confirm.e("Encoding Changed");
			final gd infoLabel1 = new gd(
					"Video Encoding Changed!\nTry To Play Video Again.");
			infoLabel1.l(false);
			confirm.g(infoLabel1);
			confirm.e(new fh(" "));
			confirm.e(this.backCommand);
			confirm.a((gk) this);
			confirm.c_();
			return;
		}
		if (event.b() == this.tipsCommand) {
			AppController.getInstance().startThread(
					"http://acme.example/wap/tips.xhtml");
			return;
		}
		if (event.b() == this.tipsLinkCommand) {
			final String adUrl = app.getGameData().getAdUrl();
			app.startThread(adUrl);
			return;
		}
		if (event.b() == this.encodingCommands[1]) {
			this.selectedIndex = 1;
		} else if (event.b() == this.encodingCommands[2]) {
			this.selectedIndex = 2;
		} else if (event.b() == this.encodingCommands[3]) {
			this.selectedIndex = 3;
		} else if (event.b() == this.encodingCommands[4]) {
			this.selectedIndex = 4;
		} else if (event.b() == this.encodingCommands[5]) {
			this.selectedIndex = 5;
		} else if (event.b() == this.encodingCommands[0]) {
			this.selectedIndex = 0;
		} else if (event.b() == this.encodingCommands[6]) {
			this.selectedIndex = 6;
		} else if (event.b() == this.encodingCommands[7]) {
			this.selectedIndex = 7;
		}
		// Topic 7 builds the about page, topic 6 embeds the feedback form, and every other topic
		// shows HelpContent.helpTexts[index].
		int index = this.selectedIndex;
		final SettingsMenu c = this;
		form = new fq(c.encodingNames[index]);
		if (index == 7) {
			this.form.a(new gv());

			final fk titlePanel = new fk(new gw(2));
			final gd version = new gd("Acme V "
					+ ((MIDlet) this.app.getMIDlet())
							.getAppProperty("MIDlet-Version") + " (Beta) \n\n(c) Acme Inc.");

			final gd websiteLabel = new gd("http://www.acme.example");
			final gd twitterLink = new gd(
					"Follow us:\nhttp://twitter.com/acme");

			version.l(false);
			version.m(4);
			version.r().a(
					fp.a(0, 1, 8));
			websiteLabel.m(4);
			websiteLabel.l(false);
			twitterLink.l(false);
			twitterLink.m(4);
			titlePanel.g(version);
			titlePanel.g(websiteLabel);
			ft img = null;
			try {
				img = ft.a("/minezo.png");
			} catch (Exception e) {
			}
			final fv aboutIcon = new fv(img);
			aboutIcon.d(4);
			if (AppController.getScreenSize() != "128x160") {
				titlePanel.g(aboutIcon);
			}
			this.form.a("Center", titlePanel);
			final fk footerPanel = new fk(new gw(2));
			footerPanel.g(twitterLink);
			this.form.a("South", footerPanel);
			this.form.s(false);
		}

		else if (index == 6) {
			this.form.g(FeedbackForm
					.create(this.app));
			this.form.e(this.backCommand);
		} else {
			this.form.a(new gw(2));
			final gd helpTextLine = new gd(HelpContent.helpTexts[index]);
			helpTextLine.l(false);
			this.form.g(helpTextLine);
			// In this branch index is never 6 or 7, so only topic 1 skips the trailing spacer
			// label.
			if (index != 1 && index != 6 && index != 7) {
				helpTextLine.b(true);
				final fv emptyLabel = new fv("  ");
				emptyLabel.b(true);
				emptyLabel.d(emptyLabel);
				emptyLabel.e(emptyLabel);
				this.form.g(emptyLabel);
			} else {
				helpTextLine.b(false);
			}
		}

		// The feedback topic gets only the back command from its own branch. All other topics get
		// a blank command followed by back.
		if (index != 6) {
			this.form.e(new fh(""));
			this.form.e(this.backCommand);
		}

		// Topic 1 clears the form and adds a Change Encoding button. Back is added again after the
		// clear.
		if( index == 1 )
		{
			form.bc();
			final ff changeEncodingButton = new ff( this.changeEncodingCommand );
			changeEncodingButton.d( 4 );
			changeEncodingButton.f( true );
			changeEncodingButton.d( changeEncodingButton );
			changeEncodingButton.e( changeEncodingButton );
			this.form.e( this.backCommand );
			this.form.g( changeEncodingButton );
		}
		// The two "Tips" commands are distinct instances. Topic 3 opens the fixed tips page, and
		// topic 4 opens the ad URL from game data.
		if( index == 3 )
		{
			this.form.e( this.tipsCommand );
		}
		if ( index == 4 )
		{
			this.form.e( this.tipsLinkCommand );
		}
		this.form.a((gk) this);
		this.form.c_();
	}
}
