package unnamed;

/**
 * Dismisses the alert it was built with. The form argument is accepted but not kept.
 */
final class AlertDismissListener2 implements gk {

	private final fn alert;

	AlertDismissListener2(FeedbackForm form, fn alert) {
		this.alert = alert;
	}

	public final void a(s event) {
		this.alert.aC();
	}
}
