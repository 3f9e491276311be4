/*
 * Holds the UiHandler from AppCore.initialize and is registered as the UI message listener;
 * onMessage does nothing with its message.
 */
package unnamed;

public final class UiMessageBridge implements MessageListener {
	private final UiHandler handler;

	public final void onMessage(String message) {
	}

	UiMessageBridge(UiHandler handler) {
		this.handler = handler;
	}
}
