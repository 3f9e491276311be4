/*
 * Stand-in for the phone's JSR-120 SMS sending, which MicroEmulator lacks. MicroEmulator's
 * Connector opens scheme X through the class org.microemu.cldc.X.Connection, so this class
 * answers Connector.open("sms://<number>") and Connector.open("sms://:<port>"). Nothing goes out:
 * each text message sent is added to SENT as {address, text} and printed on System.out.
 */
package org.microemu.cldc.sms;

import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	/** One String[] {address, text} per message sent, oldest first. */
	public static final Vector SENT = new Vector();

	/** The number the connection was opened to; null for a server connection ("sms://:5000"). */
	private String address;

	public javax.microedition.io.Connection open(String name) {
		Connection connection = new Connection();
		connection.address = name.startsWith("sms://:") ? null : name;
		return connection;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("Only text messages: " + type);
		}
		Text message = new Text();
		message.address = address;
		return message;
	}

	public void send(Message message) {
		Text text = (Text) message;
		if (text.address == null) {
			throw new IllegalArgumentException("No address");
		}
		SENT.addElement(new String[] {text.address, text.text});
		System.out.println("SMS to " + text.address + ": " + text.text);
	}

	public void close() {
	}

	static final class Text implements TextMessage {
		String address;
		String text;

		public void setAddress(String address) {
			this.address = address;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
