/*
 * Stand-in for the phone's JSR-120 javax.wireless.messaging.Message, which no registry serves and
 * MicroEmulator lacks. Compile-only: kept out of the jar, the device supplies the real one.
 * Holds only the member SmsSender calls.
 */
package javax.wireless.messaging;

public interface Message {
	void setAddress(String address);
}
