package unnamed;

public final class ServiceLocator {

	private ServiceLocator() {
	}

	private static ServiceLocator instance;

	public static final ServiceLocator getInstance() {
		if (instance == null) {
			instance = new ServiceLocator();
		}
		return instance;
	}

	private static HistoryStore2 cache;

	/**
	 * Static and created on first call, then shared. It does not need getInstance.
	 */
	public static HistoryStore2 getCache() {
		if (cache == null) {

			cache = new HistoryStore2();
		}
		return cache;
	}

}
