/*
 * A persistent record named "_jchm" whose reset, read and write do nothing, so it keeps no state.
 * One shared instance comes from getInstance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class HistoryStore extends PersistentRecord {

	/**
	 * The controller argument is not kept.
	 */
	private HistoryStore(AppController callback) {

	}

	private static HistoryStore instance;

	public static final HistoryStore getInstance(
			AppController controller) {
		if (instance == null) {
			instance = new HistoryStore(controller);
		}

		return instance;
	}

	public final String getStoreName() {
		return "_jchm";
	}

	public final void reset() {
	}

	public final void readState(DataInputStream input) {
	}

	public final void writeState(DataOutputStream output) {
	}

}
