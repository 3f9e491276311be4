package unnamed;

/** Thrown when an operation cannot go on and is cancelled (missing file, directory or root). */
public class CancelException extends RuntimeException {
	public CancelException(String message) {
		super(message);
	}
}
