/*
 * Gives North and South the full inner width at their preferred heights, then splits the middle
 * band between West, East and Center. Only the first child carrying each constraint is used.
 */
package unnamed;

/**
 * Places children by constraint: "North" and "South" across the top and bottom, "West" and
 * "East" at the sides, and "Center" in what is left.
 */
public class BorderLayout extends Layout {

	private static Item get(Container c, String constraint) {
		for (int i = 0; i < c.items.size(); i++) {
			if (constraint.equals(c.constraints.get(c.items.elementAt(i)))) {
				return (Item) c.items.elementAt(i);
			}
		}
		return null;
	}

	void layoutContainer(Container c) {
		int x = c.padding(1), y = c.padding(0);
		int w = c.getWidth() - x - c.padding(3), h = c.getHeight() - y - c.padding(2);
		Item n = get(c, "North"), s = get(c, "South"), west = get(c, "West"), e = get(c, "East"), center = get(c, "Center");
		if (n != null) {
			int nh = outerHeight(n, w);
			place(n, x, y, w, nh);
			y += nh;
			h -= nh;
		}
		if (s != null) {
			int sh = outerHeight(s, w);
			// South sits at the bottom of what North left. West and East then span only the band
			// between them: in an 80-high box with 10-high North and South, they get height 60
			// starting at y 10.
			place(s, x, y + h - sh, w, sh);
			h -= sh;
		}
		if (west != null) {
			int ww = outerWidth(west);
			place(west, x, y, ww, h);
			x += ww;
			w -= ww;
		}
		if (e != null) {
			int ew = outerWidth(e);
			place(e, x + w - ew, y, ew, h);
			w -= ew;
		}
		if (center != null) {
			place(center, x, y, w, h);
		}
	}

	Dimension getPreferredSize(Container c) {
		int w = 0, h = 0, mw = 0, mh = 0;
		String[] sides = { "West", "Center", "East", "North", "South" };
		for (int i = 0; i < sides.length; i++) {
			Item item = get(c, sides[i]);
			if (item != null) {
				int iw = outerWidth(item), ih = outerHeight(item, iw);
				// Indexes 0 to 2 form the middle row, so their widths add up and the tallest
				// counts. North and South stack, so their heights add up and the widest counts.
				if (i < 3) {
					mw += iw;
					mh = Math.max(mh, ih);
				} else {
					w = Math.max(w, iw);
					h += ih;
				}
			}
		}
		return new Dimension(Math.max(w, mw) + c.padding(1) + c.padding(3), h + mh + c.padding(0) + c.padding(2));
	}
}
