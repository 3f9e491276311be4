package unnamed;

/** Thrown when the watchdog expires on a download. */
public class WatchdogException extends RuntimeException {
	public WatchdogException(String message) {
		super(message);
	}
}
