package unnamed;

/** Thrown when a service's dependencies are not registered. */
public class ServiceException extends RuntimeException {
	public ServiceException(String message) {
		super(message);
	}
}
