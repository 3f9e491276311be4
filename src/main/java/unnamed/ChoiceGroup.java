/*
 * Cycles a single-row selector through its choices, wrapping at both ends; taps count as fire and
 * so step forward.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;

/**
 * Shows the selected choice in one row; left, right and fire step through the choices.
 */
public class ChoiceGroup extends ListView {
	public ChoiceGroup(String[] choices) {
		super(new Vector());
		for (int i = 0; i < choices.length; i++) {
			model.addElement(choices[i]);
		}
		cell.setStyleName("ComboBoxItem");
	}

	public void setItemStateListener(ItemStateListener listener) {
		setItemListener(listener);
	}

	public String getDefaultStyleName() {
		return "ComboBox";
	}

	boolean keyPressed(int keyCode, int action) {
		if (action == Canvas.LEFT || action == Canvas.RIGHT || action == Canvas.FIRE) {
			// Adding size - 1 steps back one place modulo the size: with 3 choices, LEFT from 0
			// gives (0 + 2) % 3 = 2.
			setSelectedIndex((selected + (action == Canvas.LEFT ? model.size() - 1 : 1)) % model.size());
			return true;
		}
		// Other keys are left unused so the form can move the focus.
		return false;
	}

	void pointerPressed(int x, int y) {
		keyPressed(0, Canvas.FIRE);
	}

	protected Dimension getPreferredSize() {
		return UiFactory.getInstance().getScrollBarRenderer().measureComboBox(this);
	}
}
