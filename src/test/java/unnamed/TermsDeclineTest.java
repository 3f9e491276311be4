/*
 * Drives the started client through its terms screen with key presses. FIRE on the blank centre
 * command must leave the same screen up with the terms not accepted. Decline, then Yes on the
 * alert (both soft key -6), must end the MIDlet and leave the flag unset.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.minezo.client.MinezoMIDlet;

/** Declining the terms and confirming ends the MIDlet and leaves the terms not accepted. */
public class TermsDeclineTest {

	@BeforeClass
	public static void start() throws Exception {
		ClientRun.startClient();
	}

	@Test
	public void declineThenYesEndsAndClearsTheFlag() throws Exception {
		BaseForm terms = ClientRun.waitFor(TermsScreen.class);
		ClientRun.key(DeviceInfo.getInstance().getKeyCode(Canvas.FIRE)); // the blank centre command
		assertSame(terms, ClientRun.current());
		assertFalse(AppController.getInstance().getSettings().isTermsAccepted());
		ClientRun.key(-6); // Decline
		ClientRun.waitFor(Alert.class);
		ClientRun.key(-6); // Yes
		// Polls for up to 100 × 50 ms, about 5 s, until the MIDlet is gone.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof MinezoMIDlet; i++) {
			Thread.sleep(50);
		}
		assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof MinezoMIDlet));
		assertFalse(AppController.getInstance().getSettings().isTermsAccepted());
	}
}
