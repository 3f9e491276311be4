package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.minezo.client.MinezoMIDlet;

/** With the content-server stand-in not running, the start-up ends on the network error form. */
public class ClientOfflineTest {

	@BeforeClass
	public static void start() throws Exception {
		ClientRun.startClient();
	}

	@Test
	public void startUpEndsOnNetworkErrorWhoseExitEnds() throws Exception {
		ClientRun.waitFor(TermsScreen.class);
		ClientRun.key(-7); // Accept
		BaseForm error = ClientRun.current();
		for (int i = 0; i < 600 && !"Network Error".equals(error.title.getText()); i++) {
			Thread.sleep(50);
			error = ClientRun.current();
		}
		assertEquals("Network Error", error.title.getText());
		ClientRun.key(-6); // Exit
		// Polls up to 5 s (100 × 50 ms) for the emulator to drop the MIDlet.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof MinezoMIDlet; i++) {
			Thread.sleep(50);
		}
		assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof MinezoMIDlet));
	}
}
