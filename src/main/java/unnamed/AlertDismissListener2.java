/*
 * Dismisses the stored alert whenever any command reaches this listener.
 */
package unnamed;

final class AlertDismissListener2 implements CommandListener2 {

	private final Alert alert;

	AlertDismissListener2(FeedbackForm form, Alert alert) {
		this.alert = alert;
	}

	public final void onCommand(CommandEvent event) {
		this.alert.dismiss();
	}
}
