/*
 * Starts the stub MIDlet and the app core once per JVM, then checks that the core's initialization
 * registers a service under each expected key and that the utilities service splits a list ending
 * in its delimiter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class AppHostTest {
	private static boolean started;

	/** Starts a MIDlet under MicroEmulator and the core with its services, once per test JVM. */
	static void start() {
		// The static flag lets every test share one emulator and one core, so Headless.main runs
		// once per JVM.
		if (!started) {
			Headless.main(new String[] {"--appclassloader", "system", "com.minezo.stub.MinezoMIDlet",
					"--propertiesjad", "src/main/jad/stub.jad"});
			AppCore.getInstance().initialize(null, null, null, null, MIDletBridge.getCurrentMIDlet());
			started = true;
		}
	}

	@Test
	public void startRegistersEveryService() {
		start();
		String[] keys = {"DisplayIntf", "ExitIntf", "PropertiesIntf", "PlatformIntf", "LogDisplayIntf", "NotifIntf",
				"LogIntf.class", "PersistHashIntf", "UtilsIntf.class.getName()", "event-history", "TransportFactoryIntf",
				"XqIntf.class.getName()", "MinezoPlayerScreenIntf", Tagged.classTag, "MinezoPlayerIntf", "PlayListIntf",
				"FdloadIntf", Session.directName, "StreamAppIntf", "UiIntf.class.getName()", "PingIntf"};
		for (int i = 0; i < keys.length; i++) {
			assertNotNull(keys[i], ServiceLocator.getInstance().lookup(keys[i]));
		}
	}

	/** A one-entry list that ends in its delimiter, as a one-slice clip's durations "60," may. */
	@Test
	public void utilsSplitsAListEndingInItsDelimiter() {
		start();
		Vector parts = new Vector();
		((Utils) ServiceLocator.getInstance().lookup("UtilsIntf.class.getName()")).splitInto("60,", ",", parts);
		// Vector.toString gives "[60]" only when exactly one element was added, so no empty part
		// follows the trailing comma.
		assertEquals("[60]", parts.toString());
	}
}
