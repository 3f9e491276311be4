package unnamed;

/** Thrown when a play list with no items is connected. */
public class EmptyPlayListException extends RuntimeException {
	public EmptyPlayListException(String message) {
		super(message);
	}
}
