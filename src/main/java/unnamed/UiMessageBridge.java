package unnamed;

/**
 * Registered as the UI service; holds the handler given at initialization.
 */
public final class UiMessageBridge implements MessageListener {
	private final UiHandler messageListener;

	public final void onMessage(String message) {
		UiHandler handler = messageListener;
	}

	UiMessageBridge(UiHandler handler) {
		messageListener = handler;
	}
}
