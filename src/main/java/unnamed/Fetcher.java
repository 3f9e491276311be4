package unnamed;

/** Told by a Scheduler (the watchdog) or a transport when a set delay runs out. */
public interface Fetcher {
	void onTimeout(Object arg);
}
