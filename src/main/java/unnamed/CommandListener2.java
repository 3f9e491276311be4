/*
 * Receives the command events that forms and buttons dispatch.
 */
package unnamed;

public interface CommandListener2 {
	void onCommand(CommandEvent evt);
}
