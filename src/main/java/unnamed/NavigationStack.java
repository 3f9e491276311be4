/*
 * A single shared stack of navigation entries that also remembers the form currently shown.
 */
package unnamed;

import java.util.Stack;

public final class NavigationStack extends Stack {
	private static NavigationStack instance;

	private NavigationStack(AppController controller) {
	}

	public static NavigationStack getInstance(AppController controller) {
		if (instance == null) {
			instance = new NavigationStack(controller);
		}

		return instance;
	}

	public final Object push(Object item) {
		return super.push(item);
	}

	public final synchronized Object pop() {
		// Each popped entry must be a HashtableList or the cast throws ClassCastException; popping
		// an empty stack throws EmptyStackException.
		return (HashtableList) super.pop();
	}

	private BaseForm currentForm;

	public final BaseForm getCurrentForm() {
		return this.currentForm;
	}

	public final void setCurrentForm(BaseForm form) {
		this.currentForm = form;
	}
}
