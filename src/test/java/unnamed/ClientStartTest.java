package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** First launch, start-up against the content-server stand-in, and exit, as a user runs them. */
public class ClientStartTest {

	@BeforeClass
	public static void start() throws Exception {
		ClientRun.startServer();
		ClientRun.startClient();
	}

	@AfterClass
	public static void stop() throws Exception {
		ClientRun.stopServer();
	}

	@Test
	public void termsThenSplashThenMainScreenWithTheServedChannelsThenExit() throws Exception {
		BaseForm terms = ClientRun.waitFor(TermsScreen.class);
		assertTrue(terms instanceof TermsScreen);
		ClientRun.key(-6); // Decline asks to confirm
		BaseForm confirm = ClientRun.waitFor(Alert.class);
		ClientRun.key(-7); // No stays on the terms
		assertSame(terms, ClientRun.leave(confirm));
		ClientRun.key(-7); // Accept
		assertTrue(ClientRun.leave(terms) instanceof SplashScreen);
		BaseForm main = ClientRun.waitFor(BrowseScreen.class);
		assertTrue(main instanceof BrowseScreen);
		AppController app = AppController.getInstance();
		// the stand-in's popular carousel and its channel page reached the screen's tables
		assertTrue(AppController.getPopularList().size() > 0);
		for (int i = 0; i < 100 && AppController.getDefaultList() == null; i++) {
			Thread.sleep(100); // the default channel page comes after the main screen shows
		}
		assertTrue(AppController.getDefaultList().size() > 0);
		assertTrue(app.getSettings().isTermsAccepted());

		// a later launch skips the terms
		new TermsScreen(app);
		assertTrue(ClientRun.waitFor(SplashScreen.class) instanceof SplashScreen);
		main = ClientRun.waitFor(BrowseScreen.class);

		ClientRun.key(-7); // Menu
		BaseForm menu = ClientRun.waitFor(Alert.class);
		ClientRun.key(DeviceInfo.getInstance().getKeyCode(javax.microedition.lcdui.Canvas.FIRE)); // Exit
		BaseForm exiting = ClientRun.leave(menu);
		assertTrue(exiting.items.elementAt(0) instanceof Area);
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof com.minezo.client.MinezoMIDlet; i++) {
			Thread.sleep(50);
		}
		assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof com.minezo.client.MinezoMIDlet));
	}
}
