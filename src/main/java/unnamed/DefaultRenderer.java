/*
 * Turns a component's style into pixels and sizes. Each measure method adds the component's
 * padding to its content size, and most draw methods place content inside that padding using the
 * style's font, colour and alignment. Lists place, lay out and paint their row components one by
 * one.
 */
package unnamed;

import java.util.Vector;

/**
 * The look-and-feel: draws and measures labels, buttons, text areas, text fields, lists and
 * combo boxes from their styles.
 */
final class DefaultRenderer extends ScrollBarRenderer {

	/**
	 * Offset of content `space` px narrower than the box: 4 centres, 3 aligns right.
	 */
	private static int align(Decoration s, int space) {
		// With a 100-px box and 60-px content, space is 40: centred gives an offset of 20,
		// right-aligned gives 40.
		return s.getAlignment() == 4 ? space / 2 : s.getAlignment() == 3 ? space : 0;
	}

	public void drawLabel(Canvas2 g, ScrollBar l) {
		Decoration s = l.getStyle();
		Bitmap icon = l.getIcon();
		String text = l.getText();
		Dimension d = measureLabel(l);
		// measureLabel already includes the padding, so the box width minus that width is the
		// spare room to align in; the same holds for the vertical centring below.
		int x = l.getX() + l.padding(1) + align(s, l.getWidth() - d.getWidth());
		int y = l.getY() + l.padding(0) + (l.getHeight() - d.getHeight()) / 2;
		if (icon != null) {
			g.drawImage(icon, x, y);
			x += icon.getWidth();
		}
		if (text != null) {
			g.setColor(s.getColor());
			g.setFont(s.getFont());
			g.drawString(text, x, y);
		}
	}

	public Dimension measureLabel(ScrollBar l) {
		Decoration s = l.getStyle();
		Bitmap icon = l.getIcon();
		String text = l.getText();
		int w = (icon != null ? icon.getWidth() : 0) + (text != null ? s.getFont().stringWidth(text) : 0);
		int h = Math.max(icon != null ? icon.getHeight() : 0, text != null ? s.getFont().getHeight() : 0);
		return new Dimension(w + l.padding(1) + l.padding(3), h + l.padding(0) + l.padding(2));
	}

	public void drawButton(Canvas2 g, ActionButton b) {
		drawLabel(g, b);
	}

	public Dimension measureButton(ActionButton b) {
		return measureLabel(b);
	}

	public void drawArea(Canvas2 g, Area a) {
		Decoration s = a.getStyle();
		Font2 f = s.getFont();
		int w = a.getWidth() - a.padding(1) - a.padding(3);
		Vector lines = a.getLines(w);
		g.setColor(s.getColor());
		g.setFont(f);
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			// Each wrapped line is aligned on its own and drawn one font height below the previous
			// one.
			g.drawString(line, a.getX() + a.padding(1) + align(s, w - f.stringWidth(line)), a.getY() + a.padding(0) + i * f.getHeight());
		}
	}

	/**
	 * Width from the columns, or else the longest paragraph, at most the screen; height from the
	 * lines wrapped at the current width (or that width), at least the rows.
	 */
	public Dimension measureArea(Area a, boolean withScrollbar) {
		Font2 f = a.getStyle().getFont();
		int pw = a.padding(1) + a.padding(3);
		// With cols set, the width is cols times the width of 'W': 10 columns at 8 px give 80
		// before padding. The loop below only runs when cols is 0.
		int w = a.cols * f.charWidth('W');
		// An unlimited width yields one line per paragraph, so the loop finds the widest
		// paragraph.
		Vector lines = a.getLines(Integer.MAX_VALUE);
		for (int i = 0; a.cols == 0 && i < lines.size(); i++) {
			w = Math.max(w, f.stringWidth((String) lines.elementAt(i)));
		}
		w = Math.min(w + pw, DeviceInfo.getInstance().getWidth());
		int n = a.getLines((a.getWidth() > 0 ? a.getWidth() : w) - pw).size();
		return new Dimension(w, Math.max(a.getRows(), n) * f.getHeight() + a.padding(0) + a.padding(2));
	}

	public void drawTextField(Canvas2 g, Area t) {
		Decoration s = t.getStyle();
		g.setColor(s.getColor());
		// Drawing one pixel less than the size keeps the outline's right and bottom edges inside
		// the box.
		g.drawRect(t.getX(), t.getY(), t.getWidth() - 1, t.getHeight() - 1);
		g.setFont(s.getFont());
		g.drawString(t.getText(), t.getX() + t.padding(1), t.getY() + t.padding(0));
	}

	/**
	 * The cursor after the text, while focused.
	 */
	public void drawCursor(Canvas2 g, Area t) {
		if (t.isFocused()) {
			Font2 f = t.getStyle().getFont();
			int x = t.getX() + t.padding(1) + f.stringWidth(t.getText());
			g.drawLine(x, t.getY() + t.padding(0), x, t.getY() + t.padding(0) + f.getHeight());
		}
	}

	public Dimension measureTextField(Area t) {
		Font2 f = t.getStyle().getFont();
		int pw = t.padding(1) + t.padding(3);
		// Without cols, the field asks for the full screen width.
		int w = t.cols > 0 ? t.cols * f.charWidth('W') + pw : DeviceInfo.getInstance().getWidth();
		return new Dimension(Math.min(w, DeviceInfo.getInstance().getWidth()), f.getHeight() + t.padding(0) + t.padding(2));
	}

	/**
	 * The rows that fit, scrolled to keep the selection in view; a combo box shows only the
	 * selected row.
	 */
	public void drawList(Canvas2 g, ListView list) {
		int n = list.model.size();
		if (n == 0) {
			return;
		}
		boolean combo = list instanceof ChoiceGroup;
		int rh = list.rowHeight();
		// At least one row counts as visible, even in a box shorter than a row.
		int visible = Math.max(1, (list.getHeight() - list.padding(0) - list.padding(2)) / rh);
		if (list.selected < list.top) {
			list.top = list.selected;
		} else if (list.selected >= list.top + visible) {
			// Scrolls just enough: with 4 visible rows, top 0 and selection 5, top becomes 2 so
			// that rows 2 to 5 show.
			list.top = list.selected - visible + 1;
		}
		int first = combo ? list.selected : list.top;
		// One extra row is drawn so that a partly visible last row is painted too.
		int last = combo ? first + 1 : Math.min(n, first + visible + 1);
		for (int i = first, y = list.getY() + list.padding(0); i < last; i++, y += rh) {
			Item c = list.row(i, i == list.selected);
			// The row gets the inner width and the row height less the gap. A container row is
			// then laid out before painting so its children have positions.
			Layout.place(c, list.getX() + list.padding(1), y, list.getWidth() - list.padding(1) - list.padding(3), rh - list.gap);
			if (c instanceof Container) {
				((Container) c).layout();
			}
			c.paintAll(g);
		}
	}

	public Dimension measureList(ListView list) {
		int n = list.model.size();
		// The width comes from the first row only, and the height assumes every row has the same
		// height.
		int w = n > 0 ? Layout.outerWidth(list.row(0, false)) : 0;
		return new Dimension(w + list.padding(1) + list.padding(3), (n > 0 ? n * list.rowHeight() : 0) + list.padding(0) + list.padding(2));
	}

	public Dimension measureComboBox(ListView combo) {
		Item c = combo.row(combo.selected, true);
		return new Dimension(Layout.outerWidth(c) + combo.padding(1) + combo.padding(3), Layout.outerHeight(c, combo.getWidth()) + combo.padding(0) + combo.padding(2));
	}
}
