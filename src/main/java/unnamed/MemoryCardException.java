package unnamed;

/** Thrown when the memory card is missing or unusable. */
public class MemoryCardException extends RuntimeException {
	public MemoryCardException(String message) {
		super(message);
	}
}
