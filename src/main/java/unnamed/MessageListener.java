package unnamed;

/** Receives text messages for the UI. */
public interface MessageListener {
	void onMessage(String message);
}
