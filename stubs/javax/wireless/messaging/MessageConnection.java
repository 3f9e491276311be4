/*
 * Stand-in for the phone's JSR-120 javax.wireless.messaging.MessageConnection (compile-only, kept
 * out of the jar; on MicroEmulator Connector.open("sms://...") fails, so SmsSender sends nothing).
 * Holds only the members SmsSender uses.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
