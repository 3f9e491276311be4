/*
 * Stand-in for the phone's JSR-135 video engine: javax.microedition.media.Manager, found ahead of
 * MicroEmulator's own (target/classes comes before its jars on the class path). MicroEmulator's
 * Manager plays only a few audio types and returns null from createPlayer(String); this one makes
 * a ClipPlayer over the bytes of a 3GPP clip (video/3gpp), which decodes and draws nothing.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

import org.microemu.midp.media.audio.PCTone;

public final class Manager {
	private static final String[] TYPES = {"video/3gpp"};
	private static final PCTone pcTone = new PCTone();

	public static String[] getSupportedContentTypes(String protocol) {
		return TYPES;
	}

	/** Reads a file:// clip through Connector; other locators (the app's mem://, rtsp://) throw. */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!locator.startsWith("file://")) {
			throw new MediaException("Cannot create a Player for: " + locator);
		}
		InputStream in = Connector.openInputStream(locator);
		try {
			return createPlayer(in, null);
		} finally {
			in.close();
		}
	}

	/** Reads the whole stream; a null type means video/3gpp. */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (type != null && !type.equals(TYPES[0])) {
			throw new MediaException("Cannot create a Player for: " + type);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = stream.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		return new ClipPlayer(bytes.toByteArray());
	}

	/** MicroEmulator's own tone player calls this. */
	public static synchronized void playTone(int note, int duration, int volume) {
		pcTone.play(note, duration, volume);
	}
}
