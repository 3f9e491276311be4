package unnamed;

import java.util.Vector;

/**
 * Text area: the text wraps at spaces to the area's width, and at least `rows` lines are shown.
 */
public class Area extends Item {
	private String text;
	private int rows;
	int cols;
	int constraint;

	public Area(String text) {
		this(text, 1, 0, 0);
	}

	public Area(String text, int constraint) {
		this(text, 1, 0, constraint);
	}

	public Area(String text, int rows, int cols, int constraint) {
		this.text = text;
		this.rows = rows;
		this.cols = cols;
		this.constraint = constraint;
		setFocusable(true);
	}

	String getText() {
		return text;
	}

	void setText(String text) {
		this.text = text;
		dirty = true;
	}

	int getRows() {
		return rows;
	}

	/**
	 * The text is shown, never edited in place.
	 */
	public void setEditable(boolean editable) {
	}

	public void setAlignment(int align) {
		getBaseDecoration().setAlignment(align);
		getSelectedStyle().setAlignment(align);
	}

	public void setTextAlignment(int align) {
		setAlignment(align);
	}

	public String getDefaultStyleName() {
		return "TextArea";
	}

	/**
	 * The lines of the text for the given width: each paragraph ('\n') is broken at the last
	 * space that fits, or inside a word that alone is wider.
	 */
	Vector getLines(int width) {
		Font2 f = getStyle().getFont();
		Vector lines = new Vector();
		String t = text == null ? "" : text;
		for (int start = 0; start <= t.length();) {
			int nl = t.indexOf('\n', start);
			if (nl < 0) {
				nl = t.length();
			}
			String p = t.substring(start, nl);
			while (p.length() > 1 && f.stringWidth(p) > width) {
				int cut = p.length() - 1;
				while (cut > 1 && f.stringWidth(p.substring(0, cut)) > width) {
					cut--;
				}
				int space = p.lastIndexOf(' ', cut);
				lines.addElement(p.substring(0, space > 0 ? space : cut));
				p = p.substring(space > 0 ? space + 1 : cut);
			}
			lines.addElement(p);
			start = nl + 1;
		}
		return lines;
	}

	protected Dimension getPreferredSize() {
		return UiFactory.getInstance().getScrollBarRenderer().measureArea(this, false);
	}

	public void paint(Canvas2 g) {
		UiFactory.getInstance().getScrollBarRenderer().drawArea(g, this);
	}
}
