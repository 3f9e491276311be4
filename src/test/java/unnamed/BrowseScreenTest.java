package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The main screen's jobs through the screens joined from the other namings, with the client
 * MIDlet on MicroEmulator. Offline the start ends on the network error form and the sync fails
 * later, so the test builds the main screen from one popular-list reply and acts before that.
 */
public class BrowseScreenTest {
	private static AppController app;

	@BeforeClass
	public static void start() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "com.minezo.client.MinezoMIDlet" });
		for (int i = 0; i < 100 && !(DeviceInfo.getInstance().getCurrent() instanceof TermsScreen); i++) {
			Thread.sleep(50);
		}
		app = AppController.getInstance();
		app.onCommand((short) 0);
		for (int i = 0; i < 100 && DeviceInfo.getInstance().getCurrent() instanceof SplashScreen; i++) {
			Thread.sleep(50);
		}
		app.onCommand((short) 22);
		Vector tabs = new Vector();
		for (int i = 0; i < 3; i++) {
			tabs.addElement(new ChannelInfo("" + i, "" + i, "false", "Tab" + i, "c", "i"));
		}
		ServiceLocator.getCache().saveVector(tabs);
		HashtableList popular = new HashtableList();
		ParamTable clip = new ParamTable();
		clip.put("title", "Clip");
		clip.put("id", "c1");
		clip.put("georestrictionenabled", "true");
		clip.put("geoallow", "US,IN");
		popular.push(clip);
		AppController.setScreenStack(8, popular); // the recent list, shown first
		app.getLoader().setCountryCode("de");
		CopyableTable reply = new CopyableTable();
		AppCore.setAppOpaque(reply, AppSettings.popularId);
		app.getGameData().putEntry(reply, 1, "popular", popular);
	}

	/** Fires the command labelled `label` on the current form, then returns the form shown. */
	private static BaseForm command(String label) throws InterruptedException {
		BaseForm form = DeviceInfo.getInstance().getCurrent();
		for (int i = 0; i < form.commands.size(); i++) {
			if (((Command2) form.commands.elementAt(i)).getLabel().equals(label)) {
				form.dispatch((Command2) form.commands.elementAt(i));
			}
		}
		for (int i = 0; i < 40 && DeviceInfo.getInstance().getCurrent() == form; i++) {
			Thread.sleep(50);
		}
		return DeviceInfo.getInstance().getCurrent();
	}

	@Test
	public void infoOpensAndPlayOutsideTheViewersCountryIsRefused() throws InterruptedException {
		BrowseScreen main = app.getMainScreen();
		assertSame(main, DeviceInfo.getInstance().getCurrent());
		assertTrue(command("Info") instanceof VideoInfoScreen);
		assertSame(main, command("Back"));
		// the country code the controller stored decides: "de" is not in "US,IN"
		assertEquals("Unavailable", command("Play").title.getText());
		assertSame(main, command("Back"));
	}
}
