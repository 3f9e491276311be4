package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** What is written to RMS reads back through a new handle. */
public class RecordStoreTest {
	@BeforeClass
	public static void start() {
		AppHostTest.start();
	}

	@Test
	public void hashValueSurvivesReopening() {
		RecordHash hash = new RecordHash();
		hash.open("test-hash");
		hash.setValue("bitrate", "40");
		// A second set of the same key must replace the entry, so the reopened hash has size 1 and
		// holds "80".
		hash.setValue("bitrate", "80");
		RecordHash reopened = new RecordHash();
		reopened.open("test-hash");
		assertEquals("80", reopened.getValue("bitrate"));
		assertEquals(1, reopened.size());
	}

	@Test
	public void hashWritesFromTwoThreadsAllLand() throws Exception {
		final RecordHash hash = new RecordHash();
		hash.open("test-hash-threads");
		final Throwable[] failed = new Throwable[1];
		Thread[] writers = new Thread[2];
		for (int t = 0; t < writers.length; t++) {
			final String prefix = "t" + t + ".";
			writers[t] = new Thread() {
				public void run() {
					try {
						for (int i = 0; i < 1000; i++) {
							hash.setValue(prefix + i, "" + i);
						}
					} catch (Throwable e) {
						// A writer thread's exception would not fail the test by itself, so it is
						// kept and asserted null after the joins.
						failed[0] = e;
					}
				}
			};
			writers[t].start();
		}
		for (int t = 0; t < writers.length; t++) {
			writers[t].join();
		}
		assertEquals(null, failed[0]);
		RecordHash reopened = new RecordHash();
		reopened.open("test-hash-threads");
		// The prefixes t0. and t1. keep keys distinct: 2 × 1000 = 2000.
		assertEquals(2000, reopened.size());
		assertEquals("999", reopened.getValue("t1.999"));
	}

	@Test
	public void cachedFileUnderALongUrlReadsBack() throws Exception {
		Utils utils = (Utils) ServiceLocator.getInstance().lookup("UtilsIntf.class.getName()");
		String url = "rms://http://cdn.example/thumbs/0123456789abcdef/100x80.jpg";
		Storage cache = utils.openCache();
		cache.openNewFile(url);
		cache.openOutput().write("thumb".getBytes());
		cache.close();
		Storage again = utils.openCache();
		again.openFile(url, true);
		InputStream in = again.openInput();
		byte[] read = new byte[(int) again.getSize()];
		in.read(read);
		assertEquals("thumb", new String(read));
		again.delete(url);
		assertFalse(again.exists(url));
	}
}
