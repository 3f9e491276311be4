package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.cldc.sms.Connection;

/**
 * Share by e-mail and SMS, feedback, send logs and the permission prompt, keyed in as a user does
 * against the content-server stand-in; the MIDlet exits at the end.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShareTest {
	private static int fire, up, down;
	private static String opened;

	@BeforeClass
	public static void start() throws Exception {
		ClientRun.startServer();
		ClientRun.startClient();
		while (!(ClientRun.current() instanceof BrowseScreen)) {
			if (ClientRun.waitFor(TermsScreen.class) instanceof TermsScreen) {
				ClientRun.key(-7); // Accept
			}
			ClientRun.waitFor(BrowseScreen.class);
		}
		fire = DeviceInfo.getInstance().getKeyCode(Canvas.FIRE);
		up = DeviceInfo.getInstance().getKeyCode(Canvas.UP);
		down = DeviceInfo.getInstance().getKeyCode(Canvas.DOWN);
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				opened = text.startsWith("MIDlet requests") ? text : opened;
			}
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		System.setProperty("microedition.platform", "MicroEmulator-2.0");
		ClientRun.stopServer();
	}

	/** Right soft key opens the menu; the item `downs` below the first is fired. */
	private static BaseForm menu(int downs) throws Exception {
		ClientRun.key(-7);
		BaseForm menu = ClientRun.waitFor(Alert.class);
		for (int i = 0; i < downs; i++) {
			ClientRun.key(down);
		}
		ClientRun.key(fire);
		return ClientRun.leave(menu);
	}

	/**
	 * Fire on the focused field opens the phone's TextBox; the text is written there and OK'd, or
	 * Cancel'd when null. The soft key's release then reaches the app's canvas, as on the phone.
	 */
	private static void type(Container c, int field, String text) throws Exception {
		ClientRun.key(fire);
		TextBox box = (TextBox) DeviceInfo.getInstance().getDisplay().getCurrent();
		box.setString(text != null ? text : "cancelled@mail.example");
		for (int i = 0; i < c.items.size(); i++) {
			if (c.items.elementAt(i) instanceof TextField && field-- == 0) {
				((TextField) c.items.elementAt(i)).commandAction(new Command("", text != null ? Command.OK : Command.CANCEL, 1), box);
			}
		}
		DeviceInfo.getInstance().keyReleased(text != null ? -7 : -6);
		Thread.sleep(200);
		assertSame(c.getForm(), ClientRun.current());
	}

	/** Presses the key and returns the title of the alert it brings up. */
	private static String alert(int key) throws Exception {
		ClientRun.key(key);
		return ClientRun.waitFor(Alert.class).title.getText();
	}

	/** Whether the stand-in has printed a post holding this text, waiting up to `tries` tenths of a second. */
	private static boolean recorded(String text, int tries) throws Exception {
		for (int i = 0; i < tries; i++) {
			if (new String(Files.readAllBytes(Paths.get("target/server.log"))).contains(text)) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void a_recommendByEmailAndBySms() throws Exception {
		BaseForm main = ClientRun.current();
		BaseForm share = menu(1);
		assertTrue(share instanceof RecommendScreen);
		assertEquals("Error", alert(-7)); // Send with the e-mail "abc"
		assertFalse(recorded("t=email", 1));
		ClientRun.key(-6);
		ClientRun.key(down);
		ClientRun.key(down);
		type(share, 1, "friend@mail.example");
		assertFalse(recorded("t=email", 1)); // sent by Send alone
		assertEquals("Success!", alert(-7));
		assertTrue(recorded("t=email&format=xml eventreq friend@mail.example\\nAbc has shared", 50));
		ClientRun.key(-6);
		assertEquals(main, ClientRun.current());

		share = menu(1);
		ClientRun.key(fire); // via SMS
		assertEquals("Error", alert(-7)); // the number "123" is too short
		assertTrue(Connection.SENT.isEmpty());
		ClientRun.key(-6);
		ClientRun.key(down);
		ClientRun.key(down);
		type(share, 1, "1234567890");
		assertEquals("Success!", alert(-7));
		for (int i = 0; i < 50 && Connection.SENT.isEmpty(); i++) {
			Thread.sleep(100);
		}
		String[] sms = (String[]) Connection.SENT.elementAt(0);
		assertEquals("sms://1234567890", sms[0]);
		assertTrue(sms[1].startsWith("Abc wants you to try out"));
		ClientRun.key(-6);
	}

	@Test
	public void b_feedbackInvalidEmailSendsNothingThenSends() throws Exception {
		ClientRun.key(up);
		ClientRun.key(DeviceInfo.getInstance().getKeyCode(Canvas.LEFT)); // Help tab
		BaseForm main = ClientRun.current();
		for (int i = 0; i < 7; i++) {
			ClientRun.key(down);
		}
		ClientRun.key(fire); // Contact Us
		BaseForm contact = ClientRun.leave(main);
		Container form = (Container) contact.items.lastElement();
		assertTrue(form instanceof FeedbackForm);
		type(form, 0, null); // Cancel keeps the e-mail "abc"
		ClientRun.key(down);
		type(form, 1, "Nice clips");
		ClientRun.key(down);
		assertEquals("Invalid Email!", alert(fire)); // the e-mail is "abc"
		ClientRun.key(-6);
		assertFalse(recorded(" : Nice clips", 1));
		ClientRun.key(up);
		ClientRun.key(up);
		type(form, 0, "me@mail.example");
		ClientRun.key(down);
		ClientRun.key(down);
		assertEquals("Information", alert(fire));
		assertTrue(recorded("eventreq feedback@acme.example\\nFeedback\\nDev-Info:", 50));
		assertTrue(recorded("\\n\\nme@mail.example : Nice clips", 50));
		assertEquals(contact, ClientRun.leave(ClientRun.current())); // the alert times out
		ClientRun.key(-6); // Back
	}

	@Test
	public void c_sendLogs() throws Exception {
		ClientRun.key(-6); // Back from Help goes home
		menu(2); // Channels
		menu(1); // Send logs
		assertTrue(recorded("eventreq logs@exampletv.example\\nDevice log from: ", 50));
		menu(4); // Home
	}

	/** The title of the clip the player has, once it has one. */
	private static Object playing() throws InterruptedException {
		StreamPlayer player = (StreamPlayer) ServiceLocator.getInstance().lookup("MinezoPlayerIntf");
		for (int i = 0; i < 100 && player.getCurrentItem() == null; i++) {
			Thread.sleep(100);
		}
		return ((ParamTable) player.getCurrentItem().get("clip")).get("title");
	}

	@Test
	public void d_permissionPromptMorePlayExit() throws Exception {
		// A Sony Ericsson phone that buffers clips in files: MicroEmulator grants no file access
		System.setProperty("microedition.platform", "SonyEricssonK750i/R1CA");
		((StreamApp) ServiceLocator.getInstance().lookup("StreamAppIntf")).setStorageMode("file");
		BaseForm main = ClientRun.current();
		// a clip list asks too, and Play on the prompt plays that list's clip
		AppController.getInstance().getCore().requestChannel("goals/page1.xml", null);
		BaseForm goals = ClientRun.waitFor(ClipPlayerScreen.class);
		// a key pressed while an arriving thumbnail rebuilds the list is lost; the user presses again
		for (int i = 0; i < 3 && ClientRun.current() == goals; i++) {
			ClientBrowseTest.focused(ClientBrowseTest.list(goals));
			ClientRun.key(fire);
			for (int j = 0; j < 40 && ClientRun.current() == goals; j++) {
				Thread.sleep(50);
			}
		}
		assertEquals("Permission Settings", ClientRun.current().title.getText());
		menu(1); // Play
		assertEquals("Goal of the week", playing());
		for (int i = 0; i < 300 && ClientRun.current() != goals; i++) {
			Thread.sleep(100); // it ends and the list shows again
		}
		ClientRun.key(-6); // Back
		assertSame(main, ClientRun.leave(goals));

		// a tap on the centre band asks as the Play key does
		DeviceInfo.getInstance().pointerPressed(main.getWidth() / 2, main.getHeight() / 2);
		assertEquals("Permission Settings", ClientRun.leave(main).title.getText());
		main.show(); // the prompt has no Back
		ClientRun.key(-6); // Play
		BaseForm prompt = ClientRun.leave(main);
		assertEquals("Permission Settings", prompt.title.getText());
		ClientRun.key(-6); // More
		for (int i = 0; i < 50 && opened == null; i++) {
			Thread.sleep(100);
		}
		assertTrue(opened, opened.endsWith(ClientRun.PORT + "/MicroEmulator.2.0_176x220/index.xhtml"));
		menu(1); // Play
		for (int i = 0; i < 100 && !(DeviceInfo.getInstance().getDisplay().getCurrent() instanceof MediaPlayerCanvas); i++) {
			Thread.sleep(100);
		}
		assertTrue(DeviceInfo.getInstance().getDisplay().getCurrent() instanceof MediaPlayerCanvas);
		FeaturedCarousel recent = (FeaturedCarousel) ClientBrowseTest.find(main, FeaturedCarousel.class);
		assertEquals(AppController.getRecentList().get(recent.getIndex()).get("title"), playing()); // the main screen's clip

		PermissionScreen.getInstance(null).refresh();
		menu(0); // Exit
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof com.minezo.client.MinezoMIDlet; i++) {
			Thread.sleep(50);
		}
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof com.minezo.client.MinezoMIDlet);
	}
}
