/*
 * A single shared front for service lookup and registration that passes each call on to the
 * ServiceRegistry singleton. It also lazily creates one shared HistoryStore2 cache.
 */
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

	/** One table for all services: these hand on to ServiceRegistry, which the services use. */
	public final Object lookup(String name) {
		return ServiceRegistry.getInstance().lookup(name);
	}

	public final void register(String name, Object ref) {
		ServiceRegistry.getInstance().register(name, ref);
	}

	public final void registerWithDependencies(String name, Object ref, String[] deps) {
		ServiceRegistry.getInstance().registerWithDependencies(name, ref, deps);
	}

	private static HistoryStore2 cache;

	public static HistoryStore2 getCache() {
		// Created on the first call and returned unchanged on later calls.
		if (cache == null) {

			cache = new HistoryStore2();
		}
		return cache;
	}

}
