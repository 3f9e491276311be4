/*
 * Sends one text message on a background thread. send starts a thread whose run opens an SMS
 * connection, builds a message for the destination, sends it and closes the connection. Every
 * failure is swallowed, so the caller gets no result.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

	private String destinationAddress;
	private String messageText;

	/**
	 * The byte argument is not stored.
	 */
	public SmsSender(byte d, String destinationAddress, String messageText) {
		this.destinationAddress = destinationAddress;
		this.messageText = messageText;
	}

	public final void send() {
		new Thread(this).start();
	}

	public final void run() {
		try {
			String platform = System.getProperty("microedition.platform");
			if (platform != null) {
				platform = platform.toLowerCase();
			}
			String sonyEricssonPlatform = System.getProperty("com.sonyericsson.java.platform");
			// When a vendor platform property is present, or the platform name contains "lg", the
			// connection opens to the destination directly. Otherwise it opens on port 5000 and
			// the address is carried on the message.
			if (sonyEricssonPlatform != null || platform != null && platform.indexOf("lg") != -1)
				this.conn = (MessageConnection) Connector
						.open("sms://" + destinationAddress);
			else
				this.conn = (MessageConnection) Connector
						.open("sms://:5000");
		} catch (Exception e) {
		}
		TextMessage msg;
		// If opening failed, conn is null, buildMessage catches the exception and returns null,
		// and nothing is sent.
		if ((msg = buildMessage()) != null) {
			try {
				conn.send(msg);
			} catch (Exception e) {
			} finally {
				try {
					conn.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private MessageConnection conn;

	private TextMessage buildMessage() {
		try {
			TextMessage txtMsg = (TextMessage) this.conn.newMessage(
					MessageConnection.TEXT_MESSAGE);
			txtMsg.setAddress("sms://" + destinationAddress);
			txtMsg.setPayloadText(messageText);
			return txtMsg;
		} catch (Exception e) {
		}
		return null;
	}

}
