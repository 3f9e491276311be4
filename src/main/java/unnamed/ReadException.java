package unnamed;

/** Thrown when reading from a connection fails. */
public class ReadException extends RuntimeException {
	public ReadException(String message) {
		super(message);
	}
}
