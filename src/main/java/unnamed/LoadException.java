package unnamed;

/** Thrown when a server reply has a status other than 200 or 206. */
public class LoadException extends RuntimeException {
	public LoadException(String message) {
		super(message);
	}
}
