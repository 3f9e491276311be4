/*
 * Stand-in for the phone's JSR-120 javax.wireless.messaging.TextMessage. Holds only the members
 * the app calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String data);
}
