/*
 * Carries a message and a cause plus the code and detail taken from an ErrorInfo.
 */
package unnamed;

final class WrappedException extends BaseException {
	WrappedException(ErrorInfo info, String message, Exception cause) {

		super(message, cause, info.code, info.detail);

	}
}
