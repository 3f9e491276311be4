package unnamed;

/**
 * Places a container's children. Sizes handed out include padding; margins lie around them.
 */
public abstract class Layout {
	abstract void layoutContainer(Container c);

	abstract Dimension getPreferredSize(Container c);

	/**
	 * Puts the item into the box, inside its margins.
	 */
	static void place(Item item, int x, int y, int w, int h) {
		item.setX(x + item.margin(1));
		item.setY(y + item.margin(0));
		item.setWidth(w - item.margin(1) - item.margin(3));
		item.setHeight(h - item.margin(0) - item.margin(2));
	}

	static int outerWidth(Item item) {
		return item.getPreferredSize().getWidth() + item.margin(1) + item.margin(3);
	}

	/**
	 * Height with margins once the item has the given width, since wrapped text grows with less.
	 */
	static int outerHeight(Item item, int w) {
		item.setWidth(w - item.margin(1) - item.margin(3));
		return item.getPreferredSize().getHeight() + item.margin(0) + item.margin(2);
	}
}
