/*
 * On any command, dismisses the alert it was built with and then repaints the controller's main
 * screen.
 */
package unnamed;

final class AlertDismissAndBackListener implements CommandListener2 {
	private final Alert alert;
	AlertDismissAndBackListener(RecommendScreen screen, Alert alert) {
		this.alert = alert;
	}

	public final void onCommand(CommandEvent c) {
		alert.dismiss();
		AppController.getInstance().getMainScreen().repaintScreen();
	}
}
