package unnamed;

/** Receives the stream application's events (code and payload). */
public interface EventSink {
	void onEvent(int code, Object payload);
}
