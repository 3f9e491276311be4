package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.minezo.client.MinezoMIDlet;

/** The upgrade prompts, with a stand-in whose releases (its data) block the app's version or offer a newer one. */
public class ClientUpgradeTest {
	static final Path DATA = Paths.get("target/upgrade-data");

	@BeforeClass
	public static void start() throws Exception {
		try (Stream<Path> files = Files.walk(Paths.get(ClientRun.data))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = DATA.resolve(Paths.get(ClientRun.data).relativize(p).toString());
				// Files.walk yields each directory before its contents, so a directory is created
				// before its files are copied in. Paths that already exist, such as a copy left by
				// an earlier run, are kept.
				if (!Files.exists(to)) {
					Files.copy(p, to);
				}
			}
		}
		releases("1.1.0", "1.1.0"); // client.jad's 1.0.0 is below the minimum
		ClientRun.data = DATA.toString();
		ClientBrowseTest.launch();
	}

	@AfterClass
	public static void stop() throws Exception {
		ClientRun.stopServer();
	}

	static void releases(String latest, String min) throws Exception {
		Path p = DATA.resolve("settings.properties");
		String s = new String(Files.readAllBytes(p), "UTF-8");
		// With (?m), ^ and $ match at each line, so only the whole latestver and minver lines are
		// replaced; e.g. any minver line becomes "minver = 1.1.0".
		Files.write(p, s.replaceAll("(?m)^latestver *=.*$", "latestver = " + latest).replaceAll("(?m)^minver *=.*$", "minver = " + min).getBytes("UTF-8"));
	}

	@Test
	public void blockedVersionMustUpgradeNewerOneMayWaitAndUpgradeOpensTheDownloadAndExits() throws Exception {
		BaseForm critical = ClientRun.waitFor(UpgradeScreen.class);
		assertEquals("Upgrade|Exit|", ClientBrowseTest.labels(critical));

		releases("1.1.0", "1.0.0");
		AppController app = AppController.getInstance();
		new TermsScreen(app); // the start again
		ClientRun.leave(critical);
		BaseForm optional = ClientRun.waitFor(UpgradeScreen.class);
		assertEquals("Upgrade|Later|", ClientBrowseTest.labels(optional));
		ClientBrowseTest.pick("Later");
		assertTrue(ClientRun.waitFor(BrowseScreen.class) instanceof BrowseScreen);

		new TermsScreen(app);
		ClientRun.waitFor(SplashScreen.class);
		ClientRun.waitFor(UpgradeScreen.class);
		ClientBrowseTest.pick("Upgrade");
		for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() instanceof MinezoMIDlet; i++) {
			Thread.sleep(50); // an information alert shows for 6 s first
		}
		// Keeps only the non-space run after "Minezo-Upgrade-Url: " in the generated jad, the URL
		// the app must have requested last.
		assertEquals(new String(Files.readAllBytes(new File("target/client.jad").toPath())).replaceAll("(?s).*Minezo-Upgrade-Url: (\\S+).*", "$1"),
				ClientBrowseTest.requested.lastElement());
		assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof MinezoMIDlet));
	}
}
