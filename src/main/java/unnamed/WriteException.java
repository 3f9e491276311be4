package unnamed;

/** Thrown when writing to a connection fails. */
public class WriteException extends RuntimeException {
	public WriteException(String message) {
		super(message);
	}
}
