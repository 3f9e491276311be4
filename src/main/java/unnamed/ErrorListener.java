package unnamed;

/**
 * Handles the error form built by PlayerController.showError. More opens the instructions page;
 * any other command exits when the error is fatal, and otherwise returns to the current form, or
 * to the main screen when there is none.
 */
final class ErrorListener implements CommandListener2 {
	private final PlayerController controller;
	private final Command2 moreCommand;
	private final boolean exit;

	ErrorListener(PlayerController controller, Command2 moreCommand, byte type, boolean exit) {
		this.controller = controller;
		this.moreCommand = moreCommand;
		this.exit = exit;
	}

	public final void onCommand(CommandEvent event) {
		AppController app = PlayerController.getController(this.controller);
		if (event.getCommand() == this.moreCommand) {
			app.startThread(this.controller.getBaseUrl());
		} else if (this.exit) {
			app.onCommand((short) 1);
		} else if (app.getNavInfo().getCurrentForm() != null) {
			app.getNavInfo().getCurrentForm().show();
		} else {
			app.getMainScreen().show();
		}
	}
}
