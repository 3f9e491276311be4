package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.microemu.app.Headless;

/**
 * Runs the client MIDlet in MicroEmulator's headless host as the README's commands do: the
 * content-server stand-in (stubs/server) on the port client.jad names, and as the JVM's HTTP proxy.
 */
public final class ClientRun {
	/** client.jad's port; -Dstandin.port moves the stand-in, the proxy and the descriptor elsewhere. */
	static final String PORT = System.getProperty("standin.port", "18080");
	/** The stand-in's data directory; a test may point it at a changed copy. */
	static String data = "stubs/server/data";

	private static Process server;

	private ClientRun() {
	}

	public static void startServer() throws Exception {
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ContentServer.java", PORT, data)
				.redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
		for (int i = 0; i < 200; i++) {
			try {
				new Socket("localhost", Integer.parseInt(PORT)).close();
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	public static void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
	}

	public static void startClient() throws Exception {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", PORT);
		FileWriter jad = new FileWriter("target/client.jad");
		jad.write(new String(Files.readAllBytes(Paths.get("src/main/jad/client.jad")), "UTF-8").replaceAll("18080", PORT));
		jad.close();
		Headless.main(new String[] { "--appclassloader", "system", "com.minezo.client.MinezoMIDlet", "--propertiesjad",
				"target/client.jad" });
	}

	/** Waits up to 30 s for a form of this type, and returns the form shown then. */
	public static BaseForm waitFor(Class type) throws InterruptedException {
		for (int i = 0; i < 600 && !type.isInstance(current()); i++) {
			Thread.sleep(50);
		}
		return current();
	}

	public static BaseForm current() {
		return DeviceInfo.getInstance() == null ? null : DeviceInfo.getInstance().getCurrent();
	}

	/** Waits until the form is no longer shown, and returns the form shown then. */
	public static BaseForm leave(BaseForm form) throws InterruptedException {
		for (int i = 0; i < 200 && current() == form; i++) {
			Thread.sleep(50);
		}
		return current();
	}

	/** Presses and releases a key on the phone. */
	public static void key(int keyCode) throws InterruptedException {
		DeviceInfo.getInstance().keyPressed(keyCode);
		DeviceInfo.getInstance().keyReleased(keyCode);
		Thread.sleep(200);
	}
}
