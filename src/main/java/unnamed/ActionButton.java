/*
 * Makes a focusable label that acts when fired or tapped. FIRE is routed through pointerPressed,
 * which first notifies the button's own listener and then, when a command is set, dispatches that
 * command through the form.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A button. Pressed, it tells its own listener, and hands its command to its form like a soft key.
 */
public class ActionButton extends ScrollBar {
	private Command2 command;
	private CommandListener2 listener;

	public ActionButton(Command2 command) {
		this(command.getLabel());
		this.command = command;
	}

	public ActionButton(String text) {
		super(text);
		setFocusable(true);
	}

	public void setCommandListener(CommandListener2 listener) {
		this.listener = listener;
	}

	public String getDefaultStyleName() {
		return "Button";
	}

	boolean keyPressed(int keyCode, int action) {
		if (action == Canvas.FIRE) {
			pointerPressed(0, 0);
			return true;
		}
		return super.keyPressed(keyCode, action);
	}

	/**
	 * The event carries the command when there is one, else the button itself; without a command
	 * nothing reaches the form.
	 */
	void pointerPressed(int x, int y) {
		if (listener != null) {
			listener.onCommand(new CommandEvent(command != null ? command : this));
		}
		if (command != null) {
			getForm().dispatch(command);
		}
	}

	protected Dimension getPreferredSize() {
		return UiFactory.getInstance().getScrollBarRenderer().measureButton(this);
	}

	public void paint(Canvas2 g) {
		UiFactory.getInstance().getScrollBarRenderer().drawButton(g, this);
	}
}
