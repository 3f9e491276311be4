package unnamed;

/** The error raised when the player cannot play a clip. */
public class PlaybackError extends RuntimeException {
	public PlaybackError(String message) {
		super(message);
	}
}
