package unnamed;

/** Thrown when the file system is full while a download is stored. */
public class FsFullException extends RuntimeException {
	public FsFullException(String message) {
		super(message);
	}
}
