package unnamed;

/** Thrown when the transaction queue takes no more transactions. */
public class QueueFullException extends RuntimeException {
	public QueueFullException(String message) {
		super(message);
	}
}
