package unnamed;

/** Thrown when a stored key or a queued transaction is missing. */
public class MissingKeyException extends RuntimeException {
	public MissingKeyException(String message) {
		super(message);
	}
}
