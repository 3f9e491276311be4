/*
 * Stand-in for the phone's JSR-120 javax.wireless.messaging.TextMessage (compile-only, kept out of
 * the jar). Holds only the member SmsSender calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String text);
}
