package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a whole document into a tree of XmlElement; the root element holds the document's content.
 */
public final class XmlParser {
	private XmlElement root;

	public final void parse(XmlReader reader) throws IOException {
		try {
			XmlElement current = null;
			for (int type = reader.next(); type != XmlPullParser.END_DOCUMENT; type = reader.next()) {
				if (type == XmlPullParser.START_TAG) {
					XmlElement e = new XmlElement(current, reader);
					if (current == null) {
						root = e;
					}
					current = e;
				} else if (type == XmlPullParser.END_TAG) {
					current = current.parent;
				} else if (type == XmlPullParser.TEXT && current != null && !reader.isWhitespace()) {
					current.children.addElement(reader.getText());
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}

	public final XmlElement getRoot() {
		return root;
	}

	/** The root element, whose children are the document's top-level entries. */
	public final XmlElement getChildren() {
		return root;
	}
}
