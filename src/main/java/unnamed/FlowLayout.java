/*
 * Places children one after another inside the container's padding (sides 0 top, 1 left, 2 bottom,
 * 3 right); any axis other than 2 acts as a row, which never wraps.
 */
package unnamed;

/**
 * A box: axis 1 puts the children in a row, axis 2 in a column across the full width.
 */
public class FlowLayout extends Layout {
	private int axis;

	public FlowLayout(int axis) {
		this.axis = axis;
	}

	void layoutContainer(Container c) {
		int x = c.padding(1), y = c.padding(0);
		int w = c.getWidth() - x - c.padding(3);
		for (int i = 0; i < c.items.size(); i++) {
			Item item = (Item) c.items.elementAt(i);
			if (axis == 2) {
				int h = outerHeight(item, w);
				place(item, x, y, w, h);
				y += h;
			} else {
				int iw = outerWidth(item);
				place(item, x, y, iw, outerHeight(item, iw));
				x += iw;
			}
		}
	}

	Dimension getPreferredSize(Container c) {
		int w = 0, h = 0;
		for (int i = 0; i < c.items.size(); i++) {
			Item item = (Item) c.items.elementAt(i);
			int iw = outerWidth(item);
			// Before the container has a width, column children are measured at their own
			// preferred width instead of the inner width.
			int ih = outerHeight(item, axis == 2 && c.getWidth() > 0 ? c.getWidth() - c.padding(1) - c.padding(3) : iw);
			// Example: children 30 and 40 wide give 70 in a row and 40 in a column.
			w = axis == 2 ? Math.max(w, iw) : w + iw;
			h = axis == 2 ? h + ih : Math.max(h, ih);
		}
		return new Dimension(w + c.padding(1) + c.padding(3), h + c.padding(0) + c.padding(2));
	}
}
