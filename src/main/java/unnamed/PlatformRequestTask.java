package unnamed;

/**
 * Opens a URL through the MIDlet's platformRequest on its own thread (AppController.startThread).
 * A failed request is ignored.
 */
final class PlatformRequestTask implements Runnable {
	private final AppController app;
	private final String url;

	PlatformRequestTask(AppController app, String url) {
		this.app = app;
		this.url = url;
	}

	public final void run() {
		try {
			this.app.getMIDlet().platformRequest(this.url);
		} catch (Exception e) {
		}
	}
}
