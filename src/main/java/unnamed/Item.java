package unnamed;

/**
 * Toolkit component. x and y are relative to the parent container. Styles are copied from
 * UiFactory on first use, by style name or else by getDefaultStyleName(), one unselected and one
 * selected.
 */
public class Item {
	/**
	 * Set when the current form must lay itself out again before painting.
	 */
	static boolean dirty;
	Container parent;
	private int x, y, width, height;
	private boolean focusable, focused;
	private String styleName;
	private Decoration style, selectedStyle;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Size with padding, without margins.
	 */
	protected Dimension getPreferredSize() {
		return new Dimension(0, 0);
	}

	/**
	 * Draws the content; background and border are drawn around it by paintAll.
	 */
	public void paint(Canvas2 g) {
	}

	public void repaint() {
		DeviceInfo.getInstance().repaint();
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public boolean isFocusable() {
		return focusable;
	}

	public void setSelectable(boolean selectable) {
		setFocusable(selectable);
	}

	public void setFocus(boolean focused) {
		this.focused = focused;
	}

	public boolean isSelected() {
		return focused;
	}

	public boolean isFocused() {
		return focused;
	}

	public boolean isHighlighted() {
		return focused;
	}

	/**
	 * The style of the current state: selected while focused.
	 */
	public Decoration getStyle() {
		return focused ? getSelectedStyle() : getBaseDecoration();
	}

	public Decoration getDecoration() {
		return getStyle();
	}

	public Decoration getBaseDecoration() {
		if (style == null) {
			style = UiFactory.getInstance().getStyle(styleName != null ? styleName : getDefaultStyleName(), false);
		}
		return style;
	}

	public Decoration getSelectedStyle() {
		if (selectedStyle == null) {
			selectedStyle = UiFactory.getInstance().getStyle(styleName != null ? styleName : getDefaultStyleName(), true);
		}
		return selectedStyle;
	}

	public void setStyleName(String name) {
		styleName = name;
		style = selectedStyle = null;
	}

	public String getDefaultStyleName() {
		return "Component";
	}

	public boolean isRightToLeft() {
		return false;
	}

	public boolean isVisible() {
		return true;
	}

	/**
	 * Focus moves only up and down, in the order components were added, so these change nothing.
	 */
	public void setNextFocusDown(Item item) {
	}

	public void setNextFocusLeft(Item item) {
	}

	public void setNextFocusRight(Item item) {
	}

	public void setEnabled(boolean enabled) {
	}

	public void setBorderVisible(boolean visible) {
	}

	public void setLooping(boolean looping) {
	}

	/**
	 * Animation step; nothing to animate here.
	 */
	public boolean resume() {
		return false;
	}

	public void handleKey(int keyCode) {
	}

	public void handlePointerPressed(int x, int y) {
	}

	/**
	 * A key while focused; true when the item used it, so the form does not move focus.
	 */
	boolean keyPressed(int keyCode, int action) {
		handleKey(keyCode);
		return false;
	}

	void pointerPressed(int x, int y) {
		handlePointerPressed(x, y);
	}

	int absX() {
		return x + (parent != null ? parent.absX() : 0);
	}

	/**
	 * Top on the screen, after the scrolling of the containers above.
	 */
	int absY() {
		return y + (parent != null ? parent.absY() - parent.scrollY : 0);
	}

	/**
	 * Scrolls the containers above so that this item shows while focused.
	 */
	void showFocused() {
		scrollIntoView(0, getHeight());
	}

	/**
	 * Scrolls the containers above so that the part of this item from top, h high, is in view;
	 * a part taller than a view shows its top.
	 */
	void scrollIntoView(int top, int h) {
		for (Container c = parent; c != null; c = c.parent) {
			int y = absY() + top - c.absY();
			if (c.scrollable && (y < 0 || h > c.getHeight())) {
				c.scrollY += y;
			} else if (c.scrollable && y + h > c.getHeight()) {
				c.scrollY += y + h - c.getHeight();
			}
		}
	}

	BaseForm getForm() {
		return this instanceof BaseForm ? (BaseForm) this : parent != null ? parent.getForm() : null;
	}

	final int margin(int side) {
		return getStyle().getMargin(false, side);
	}

	final int padding(int side) {
		return getStyle().getPadding(false, side);
	}

	/**
	 * Background (border shape, image tiles or colour unless transparent), content, then border.
	 */
	void paintAll(Canvas2 g) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, width, height);
		Decoration s = getStyle();
		BorderStyle b = s.getBorder();
		Bitmap img = s.getImage();
		if (b != null && b.isActive()) {
			b.paint(g, this);
		} else if (img != null) {
			for (int i = x; i < x + width; i += img.getWidth()) {
				for (int j = y; j < y + height; j += img.getHeight()) {
					g.drawImage(img, i, j);
				}
			}
		} else if (s.getBackgroundAlpha() != 0) {
			g.setColor(s.getBackgroundColor());
			g.fillRect(x, y, width, height);
		}
		paint(g);
		if (b != null) {
			b.paintBorder(g, this);
		}
		g.setClip(cx, cy, cw, ch);
	}
}
