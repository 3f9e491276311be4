/*
 * Stand-in for the phone's JSR-120 javax.wireless.messaging.MessageConnection, what
 * Connector.open("sms://...") returns. Holds only the members the app calls; the device side is
 * org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
