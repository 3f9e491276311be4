/*
 * On any command, dismisses the alert it was built with and does nothing else.
 */
package unnamed;

final class AlertDismissListener implements CommandListener2 {
	private final Alert alert;
	AlertDismissListener(RecommendScreen screen, Alert alert) {
		this.alert = alert;
	}
	
	public final void onCommand(CommandEvent c) {
		alert.dismiss();
	}
}
