package unnamed;

/** Thrown when a reply breaks the protocol or carries an error status. */
public class ProtocolException extends RuntimeException {
	public ProtocolException(String message) {
		super(message);
	}
}
