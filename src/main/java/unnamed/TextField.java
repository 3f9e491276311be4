/*
 * A single-row text area that is edited in the platform's native TextBox. The fire key or a
 * pointer press opens a box with the current text and the stored input constraints, and the field
 * listens for the box's OK and Cancel commands. OK copies the box's text into the field, and
 * either command then shows the current screen again.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * One-line text input. Fire opens the phone's TextBox (MIDP constraints); OK writes the text back.
 */
public class TextField extends Area implements CommandListener {
	public TextField(int cols) {
		super("", 1, cols, 0);
	}

	public TextField() {
		this(0);
	}

	public void setString(String text) {
		setText(text);
	}

	public String getString() {
		return getText();
	}

	public void setConstraints(int constraint) {
		this.constraint = constraint;
	}

	public String getDefaultStyleName() {
		return "TextField";
	}

	boolean keyPressed(int keyCode, int action) {
		if (action == Canvas.FIRE) {
			// Fire reuses the pointer path, so keys and touch open the same editor; the
			// coordinates are not used.
			pointerPressed(0, 0);
			return true;
		}
		return super.keyPressed(keyCode, action);
	}

	void pointerPressed(int x, int y) {
		// The box has no title and takes at most 256 characters; the MIDP TextBox constructor
		// throws IllegalArgumentException for longer text.
		TextBox box = new TextBox(null, getText(), 256, constraint);
		box.addCommand(new Command("OK", Command.OK, 1));
		box.addCommand(new Command("Cancel", Command.CANCEL, 1));
		box.setCommandListener(this);
		DeviceInfo.getInstance().getDisplay().setCurrent(box);
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) {
			setString(((TextBox) d).getString());
		}
		DeviceInfo.getInstance().getCurrent().show();
	}

	protected Dimension getPreferredSize() {
		return UiFactory.getInstance().getScrollBarRenderer().measureTextField(this);
	}

	public void paint(Canvas2 g) {
		UiFactory.getInstance().getScrollBarRenderer().drawTextField(g, this);
		UiFactory.getInstance().getScrollBarRenderer().drawCursor(g, this);
	}
}
