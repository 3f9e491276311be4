package unnamed;

/**
 * Runs off the caller's thread, so requestBinary returns null without waiting on this cleanup.
 */
final class BinaryRetryThread extends Thread {
	private final Transaction transaction;
	private final XmlLoader xmlLoader;

	BinaryRetryThread(XmlLoader loader, Transaction transaction) {
		xmlLoader = loader;
		this.transaction = transaction;
	}

	@Override
	public final void run() {
		ChannelHandler handler = XmlLoader.getChannelHandler(xmlLoader);
		handler.removeEntry(transaction, 2);
	}
}
