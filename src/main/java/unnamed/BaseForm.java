package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;

/**
 * A full-screen form: title on top, soft keys at the bottom, the content in between, scrolled
 * vertically to keep the focused component in view. Commands go on the soft keys in the order
 * added: one with a blank label is the centre (fire) key, the first two others the left and right
 * keys; with more than two, the right key opens a menu of the rest.
 */
public class BaseForm extends Container {
	private static final Command2 MENU = new Command2("Menu"), CANCEL = new Command2("Cancel");
	ScrollBar title = new ScrollBar();
	private ScrollBar[] soft = { new ScrollBar(), new ScrollBar(), new ScrollBar() };
	Vector commands = new Vector();
	private CommandListener2 listener;
	private Item focused;
	private boolean headerVisible = true, scrollVisible = true;
	private String selectLabel;

	public BaseForm() {
		this(null);
	}

	public BaseForm(String title) {
		this.title.setStyleName("Title");
		this.title.setAlignment(4);
		for (int i = 0; i < 3; i++) {
			soft[i].setStyleName("SoftButton");
			soft[i].setAlignment(i == 0 ? 1 : i == 1 ? 3 : 4);
		}
		setTitle(title);
		setScrollable(true);
	}

	public String getDefaultStyleName() {
		return "Form";
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void addComponent(Item item) {
		add(item);
	}

	public void append(Item item) {
		add(item);
	}

	public void delete(Item item) {
		removeComponent(item);
	}

	public void deleteAll() {
		removeAll();
	}

	public void clear() {
		removeAll();
	}

	public void addCommand(Command2 command) {
		commands.addElement(command);
		dirty = true;
	}

	public void removeAllCommands() {
		commands.removeAllElements();
		dirty = true;
	}

	public void removeCommands() {
		removeAllCommands();
	}

	public void setCommandListener(CommandListener2 listener) {
		this.listener = listener;
	}

	public void removeCommandListener(CommandListener2 listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void show() {
		DeviceInfo.getInstance().setCurrent(this, false);
	}

	/**
	 * Shows the form again, e.g. after a dialog or another screen.
	 */
	public void repaintScreen() {
		show();
	}

	/**
	 * Lays the form out again and repaints it.
	 */
	public void repaint() {
		dirty = true;
		super.repaint();
	}

	public void revalidate() {
		repaint();
	}

	public void refresh() {
		dirty = true;
		DeviceInfo.getInstance().refreshDisplay();
	}

	public void setScrollVisible(boolean visible) {
		scrollVisible = visible;
	}

	public void setScrollBarVisible(boolean visible) {
		setScrollVisible(visible);
	}

	public void setHeaderVisible(boolean visible) {
		headerVisible = visible;
		dirty = true;
	}

	public void setFullScreenMode(boolean fullScreen) {
	}

	public void setFocusMode(int mode) {
	}

	/**
	 * Text for the centre soft key.
	 */
	public void setSelectLabel(String label) {
		selectLabel = label;
	}

	public void prepareThread() {
	}

	/**
	 * The toolkit loads what a form needs when it is built, and commands are added by the form
	 * itself, so these two have nothing left to do.
	 */
	public void loadResources() {
	}

	public void setupCommands() {
	}

	/**
	 * The form is laid out again before it is next painted.
	 */
	public void resize(int width, int height) {
		dirty = true;
	}

	public void relayout(int width) {
		dirty = true;
	}

	public Decoration getSoftButtonStyle() {
		return soft[0].getStyle();
	}

	public void setFocused(Item item) {
		Vector v = new Vector();
		focusables(v);
		for (int i = 0; i < v.size(); i++) {
			((Item) v.elementAt(i)).setFocus(false); // one focused component on the form
		}
		if (focused != null) {
			focused.setFocus(false);
		}
		focused = item;
		if (item != null) {
			item.setFocus(true);
			item.showFocused();
		}
	}

	protected void onHide() {
	}

	protected void dispose() {
	}

	protected void release() {
	}

	/**
	 * Soft key commands: left, right, centre.
	 */
	private Command2[] softCommands() {
		Command2[] s = new Command2[3];
		int n = 0;
		for (int i = 0; i < commands.size(); i++) {
			Command2 c = (Command2) commands.elementAt(i);
			if (c.getLabel().trim().length() == 0) {
				s[2] = c;
			} else if (n++ < 2) {
				s[n - 1] = c;
			}
		}
		if (n > 2) {
			s[1] = MENU;
		}
		return s;
	}

	void fire(Command2 c) {
		if (c == MENU) {
			Alert menu = new Alert();
			for (int i = 0, n = 0; i < commands.size(); i++) {
				Command2 m = (Command2) commands.elementAt(i);
				if (m.getLabel().trim().length() > 0 && n++ > 0) {
					menu.addComponent(new ActionButton(m));
				}
			}
			menu.addCommand(CANCEL);
			menu.setAutoDispose(true);
			menu.setCommandListener(listener);
			menu.show();
		} else if (c != null) {
			dispatch(c);
		}
	}

	/**
	 * Hands a command to the form's listener and to the display's notifier.
	 */
	void dispatch(Command2 c) {
		if (c == CANCEL) {
			return;
		}
		CommandEvent e = new CommandEvent(c);
		if (DeviceInfo.getInstance().notifier != null) {
			DeviceInfo.getInstance().notifier.onCommand(e);
		}
		if (listener != null) {
			listener.onCommand(e);
		}
	}

	/**
	 * Soft keys (-6/-21 left, -7/-22 right) fire their commands when released, so a form that
	 * handles its own key presses keeps them.
	 */
	public final void keyReleased(int keyCode) {
		if (keyCode == -6 || keyCode == -21 || keyCode == -7 || keyCode == -22) {
			fire(softCommands()[keyCode == -6 || keyCode == -21 ? 0 : 1]);
		}
	}

	/**
	 * Keys other than the soft keys go to the focused component; if it does not use them, fire
	 * runs the centre command and up/down move the focus, or scroll when there is nothing more to
	 * focus that way.
	 */
	public void keyPressed(int keyCode) {
		if (keyCode == -6 || keyCode == -21 || keyCode == -7 || keyCode == -22) {
			return;
		}
		int action = DeviceInfo.getInstance().getGameAction(keyCode);
		if (focused != null && focused.keyPressed(keyCode, action)) {
			return;
		}
		if (action == Canvas.FIRE) {
			fire(softCommands()[2]);
		} else if (action == Canvas.UP || action == Canvas.DOWN) {
			int d = action == Canvas.DOWN ? 1 : -1;
			Vector v = new Vector();
			focusables(v);
			int i = v.indexOf(focused) + d;
			if (i >= 0 && i < v.size() && (focused != null || d > 0)) {
				setFocused((Item) v.elementAt(i));
			} else {
				scrollY += d * getHeight() / 4;
			}
		}
	}

	/**
	 * A tap on the soft key bar fires that key (left, centre, right thirds); a tap in the content
	 * focuses the component there and passes it on in the component's coordinates.
	 */
	public void pointerPressed(int x, int y) {
		int w = DeviceInfo.getInstance().getWidth();
		if (y >= soft[0].getY()) {
			fire(softCommands()[x < w / 3 ? 0 : x < 2 * w / 3 ? 2 : 1]);
			return;
		}
		Item item = itemAt(x - getX(), y - getY());
		if (item != null) {
			if (item.isFocusable()) {
				setFocused(item);
			}
			item.pointerPressed(x - item.absX(), y - item.absY());
		}
	}

	/**
	 * Places title, soft keys and content on a screen of w x h; the content box is given.
	 */
	void layoutForm(int x, int y, int w, int h) {
		int sw = DeviceInfo.getInstance().getWidth(), sh = DeviceInfo.getInstance().getHeight();
		Command2[] s = softCommands();
		int softH = 0;
		for (int i = 0; i < 3; i++) {
			soft[i].setText(i == 2 && selectLabel != null ? selectLabel : s[i] == null || i == 2 && !DeviceInfo.getInstance().themed ? null : s[i].getLabel());
			softH = Math.max(softH, soft[i].getPreferredSize().getHeight());
		}
		for (int i = 0; i < 3; i++) {
			soft[i].setX(i == 0 ? 0 : i == 1 ? 2 * sw / 3 : sw / 3);
			soft[i].setY(sh - softH);
			soft[i].setWidth(sw / 3);
			soft[i].setHeight(softH);
		}
		int titleH = headerVisible && title.getText() != null ? title.getPreferredSize().getHeight() : 0;
		title.setX(x);
		title.setY(y);
		title.setWidth(w);
		title.setHeight(titleH);
		setX(x);
		setY(y + titleH);
		setWidth(w);
		setHeight(Math.min(h, sh - softH - y) - titleH);
		layout();
		if (focused == null || focused.getForm() != this) {
			Vector v = new Vector();
			focusables(v);
			setFocused(v.size() > 0 ? (Item) v.elementAt(0) : null);
		}
	}

	void layoutForm() {
		layoutForm(0, 0, DeviceInfo.getInstance().getWidth(), DeviceInfo.getInstance().getHeight());
	}

	void paintScreen(Canvas2 g) {
		paintForm(g);
		for (int i = 0; i < 3; i++) {
			if (soft[i].getText() != null) {
				soft[i].paintAll(g);
			}
		}
	}

	/**
	 * Content, scroll bar and title.
	 */
	void paintForm(Canvas2 g) {
		paintAll(g);
		if (contentHeight > getHeight() && scrollVisible) {
			UiFactory.getInstance().getScrollBarRenderer().paintVertical(g, this, scrollY / (float) contentHeight, getHeight() / (float) contentHeight);
		}
		title.paintAll(g);
	}
}
