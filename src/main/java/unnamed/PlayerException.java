package unnamed;

/** Thrown when the stream player cannot be started. */
public class PlayerException extends RuntimeException {
	public PlayerException(String message) {
		super(message);
	}
}
