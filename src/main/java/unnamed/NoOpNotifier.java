/*
 * Command listener whose constructor and onCommand ignore their arguments and do nothing.
 */
package unnamed;

final class NoOpNotifier implements CommandListener2 {
	NoOpNotifier(AppController appcontroller) {
	}

	public final void onCommand(CommandEvent commandevent) {
	}

}
