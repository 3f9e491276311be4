package unnamed;

import java.util.Hashtable;

/**
 * Singleton service locator with dependency validation.
 */
public final class ServiceRegistry {

	private Hashtable services = new Hashtable();
	private Object lock = new Object();
	private static ServiceRegistry instance = null;

	private ServiceRegistry() {
	}

	public static ServiceRegistry getInstance() {

		if(instance == null) {

			instance = new ServiceRegistry();
		}

		return instance;
	}

	/**
	 * Registers an object under a name.
	 */
	public final void register(String name, Object ref) {
		synchronized(lock) {
			// Hashtable rejects null names and null references with NullPointerException.
			services.put(name, ref);
		}
		return;
	}

	/**
	 * Registers an object after checking that all named dependencies are registered.
	 */
	public final void registerWithDependencies(String name, Object ref, String[] deps) {
		try {
			try {
				if(deps != null) {

					String[] arr = deps;
					ServiceRegistry registry = this;

					for(int i = 0; i < arr.length; i++) {
						String dep = arr[i];

						if(!registry.services.containsKey(dep)) {
							throw new ServiceException(dep + " not installed");
						}
					}
				}

			} catch(ServiceException ex) {

				// Example message: "Dependency check failed for x:y not installed".
				throw new ServiceException("Dependency check failed for " + name + ":" + ex.getMessage());
			}

			synchronized(lock) {
				services.put(name, ref);
			}
		} catch(Throwable t) {
			// Rethrows any Throwable unchanged, including checked exceptions the method does not
			// declare.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Retrieves service by name.
	 */
	public final Object lookup(String name) {

		// Returns null for names that were never registered.
		Object result = services.get(name);
		
		return result;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original exception propagates; the return type only lets
		// callers write throw.
		throw (T) thrown; // generically throw as T
	}
}
