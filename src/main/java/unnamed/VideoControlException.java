package unnamed;

/** Thrown when the device gives no video control. */
public class VideoControlException extends RuntimeException {
	public VideoControlException(String message) {
		super(message);
	}
}
