package unnamed;

/** Thrown when a transaction cannot be handed to the transport. */
public class TransportException extends RuntimeException {
	public TransportException(String message) {
		super(message);
	}
}
