package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The display: one full-screen Canvas showing the current form. Keys and taps are queued and
 * handled by one event thread, which calls the forms and their listeners.
 */
public final class DeviceInfo extends Canvas implements Runnable {
	public static final Object lock = new Object();
	private static DeviceInfo instance;
	private static MIDlet midlet;
	private BaseForm current, pressedOn;
	private int pressedKey;
	CommandListener2 notifier;
	boolean themed;
	private Vector events = new Vector();
	private Thread edt = new Thread(this);

	private DeviceInfo() {
		setFullScreenMode(true);
		edt.start();
	}

	public static void setMidlet(MIDlet m) {
		midlet = m;
	}

	public static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	Display getDisplay() {
		return Display.getDisplay(midlet);
	}

	/**
	 * Also told of every command.
	 */
	public void setNotifier(CommandListener2 notifier) {
		this.notifier = notifier;
	}

	/**
	 * With the theme, the centre soft key shows its label too.
	 */
	public void setThemeEnabled(boolean themed) {
		this.themed = themed;
	}

	public boolean isTouchScreen() {
		return hasPointerEvents();
	}

	public int getDisplayWidth() {
		return getWidth();
	}

	public int getDisplayHeight() {
		return getHeight();
	}

	public int getScreenWidth() {
		return getWidth();
	}

	public int getScreenHeight() {
		return getHeight();
	}

	public BaseForm getCurrent() {
		return current;
	}

	public BaseForm getCurrentScreen() {
		return current;
	}

	/**
	 * Lays the form out (which focuses its first focusable component) and shows it on the canvas,
	 * and the canvas on the phone; the form shown before is told it is hidden. Forms switch
	 * without animation.
	 */
	public void setCurrent(BaseForm form, boolean animate) {
		if (current != null && current != form) {
			current.onHide();
		}
		current = form;
		if (form != null) {
			form.layoutForm();
			Item.dirty = false;
		}
		getDisplay().setCurrent(this);
		repaint();
	}

	public void refreshDisplay() {
		repaint();
		serviceRepaints();
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		BaseForm f = current;
		if (f != null) {
			if (Item.dirty) {
				Item.dirty = false;
				f.layoutForm();
			}
			f.paintScreen(new Canvas2(g));
		}
	}

	protected void keyPressed(int keyCode) {
		post(new int[] { 0, keyCode });
	}

	protected void keyReleased(int keyCode) {
		post(new int[] { 2, keyCode });
	}

	protected void pointerPressed(int x, int y) {
		post(new int[] { 1, x, y });
	}

	private void post(int[] event) {
		synchronized (events) {
			events.addElement(event);
			events.notify();
		}
	}

	/**
	 * Handles one queued event, waiting up to `wait` ms for one (0: until one comes).
	 */
	private void step(long wait) {
		int[] e;
		synchronized (events) {
			if (events.isEmpty()) {
				try {
					events.wait(wait);
				} catch (InterruptedException ex) {
				}
			}
			if (events.isEmpty()) {
				return;
			}
			e = (int[]) events.elementAt(0);
			events.removeElementAt(0);
		}
		BaseForm f = current;
		try {
			if (e[0] == 0) {
				pressedOn = f;
				pressedKey = e[1];
				f.keyPressed(e[1]);
			} else if (e[0] == 2) {
				if (pressedOn == f && pressedKey == e[1]) { // not a key pressed on another screen, such as the phone's text box
					pressedOn = null;
					f.keyReleased(e[1]);
				}
			} else {
				f.pointerPressed(e[1], e[2]);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		repaint();
	}

	public void run() {
		for (;;) {
			step(0);
		}
	}

	/**
	 * Returns when the dialog is disposed. On the event thread, events are handled meanwhile.
	 */
	void waitFor(Alert alert) {
		while (!alert.isDisposed()) {
			if (Thread.currentThread() == edt) {
				step(50);
			} else {
				synchronized (lock) {
					try {
						lock.wait(50);
					} catch (InterruptedException ex) {
					}
				}
			}
		}
	}
}
