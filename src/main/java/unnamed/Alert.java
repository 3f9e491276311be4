package unnamed;

/**
 * A dialog: a box centred over the form it was shown from. show() blocks until the dialog is
 * disposed, by a command (with auto-dispose), by dispose() or by its timeout. On the event thread
 * it keeps handling events meanwhile.
 */
public class Alert extends BaseForm {
	private long timeout, end;
	private boolean autoDispose, disposed = true;
	private BaseForm previous;

	public Alert() {
		this(null);
	}

	public Alert(String title) {
		super(title);
		this.title.setStyleName("DialogTitle");
	}

	public String getDefaultStyleName() {
		return "Dialog";
	}

	/**
	 * The type only picks a sound on some phones; none here.
	 */
	public void setDialogType(int type) {
	}

	public void setAutoDispose(boolean autoDispose) {
		this.autoDispose = autoDispose;
	}

	/**
	 * Milliseconds after show() at which the dialog disposes itself; 0 means none.
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void show() {
		DeviceInfo d = DeviceInfo.getInstance();
		if (d.getCurrent() != this) {
			previous = d.getCurrent();
		}
		disposed = false;
		end = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
		d.setCurrent(this, false);
		d.waitFor(this);
	}

	/**
	 * Disposed yet; disposes it first when the timeout has passed.
	 */
	public boolean isDisposed() {
		if (!disposed && end > 0 && System.currentTimeMillis() >= end) {
			dispose();
		}
		return disposed;
	}

	/**
	 * Closes the dialog; the form below comes back only if the dialog is still the one showing.
	 * Disposing again does nothing.
	 */
	public void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		if (DeviceInfo.getInstance().getCurrent() == this) {
			DeviceInfo.getInstance().setCurrent(previous, false);
		}
		synchronized (DeviceInfo.lock) {
			DeviceInfo.lock.notifyAll();
		}
	}

	public void dismiss() {
		dispose();
	}

	void dispatch(Command2 c) {
		if (autoDispose) {
			dispose();
		}
		super.dispatch(c);
	}

	/**
	 * The box is as tall as title and content need, at most the room above the soft keys.
	 */
	void layoutForm() {
		int w = DeviceInfo.getInstance().getWidth(), m = w / 10;
		layoutForm(m, 0, w - 2 * m, Integer.MAX_VALUE);
		int room = getY() + getHeight();
		int h = Math.min(room, title.getHeight() + getPreferredSize().getHeight());
		layoutForm(m, (room - h) / 2, w - 2 * m, h);
	}

	/**
	 * The form below shows through, without its soft keys.
	 */
	void paintForm(Canvas2 g) {
		if (previous != null) {
			previous.paintForm(g);
		}
		super.paintForm(g);
	}
}
