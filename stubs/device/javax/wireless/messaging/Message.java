/*
 * Stand-in for the phone's JSR-120 javax.wireless.messaging.Message, which no registry serves and
 * MicroEmulator lacks. Holds only the members the app calls.
 */
package javax.wireless.messaging;

public interface Message {
	void setAddress(String address);
}
