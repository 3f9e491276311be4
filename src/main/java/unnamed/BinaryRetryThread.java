/*
 * Thread that hands a failed binary-request transaction to the XmlLoader's channel handler with
 * result code 2, so requestBinary can return without waiting.
 */
package unnamed;

final class BinaryRetryThread extends Thread {
	private final CopyableTable transaction;
	private final XmlLoader xmlLoader;

	BinaryRetryThread(XmlLoader loader, CopyableTable transaction) {
		xmlLoader = loader;
		this.transaction = transaction;
	}

	@Override
	public final void run() {
		ObjectSink handler = XmlLoader.getChannelHandler(xmlLoader);
		handler.onBinaryResult(transaction, 2);
	}
}
