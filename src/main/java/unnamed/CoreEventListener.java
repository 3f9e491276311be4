/*
 * Callback that receives a transaction or payload with the event code EventDispatcher translated.
 */
package unnamed;

public interface CoreEventListener {
	public abstract void onEvent(Object obj, int i);
}
