package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * An element: its name, attributes and children, each a String (text) or an XmlElement (type 4).
 * Whitespace-only text is dropped.
 */
public final class XmlElement {
	final XmlElement parent;
	final Vector children = new Vector();
	private final String name;
	private final Hashtable attributes = new Hashtable();

	XmlElement(XmlElement parent, XmlPullParser reader) {
		this.parent = parent;
		this.name = reader.getName();
		for (int i = 0; i < reader.getAttributeCount(); i++) {
			attributes.put(reader.getAttributeName(i), new Attribute(reader.getAttributeValue(i)));
		}
		if (parent != null) {
			parent.children.addElement(this);
		}
	}

	/** An attribute's value holder; attribute(name) gives null when the element has none. */
	public static final class Attribute {
		private final String value;

		Attribute(String value) {
			this.value = value;
		}

		public final String getValue() {
			return value;
		}
	}

	public final String getName() {
		return name;
	}

	public final int size() {
		return children.size();
	}

	public final int getCount() {
		return children.size();
	}

	/** 4 for an element child, 5 for text. */
	public final int typeAt(int i) {
		return children.elementAt(i) instanceof XmlElement ? 4 : 5;
	}

	public final int getType(int i) {
		return typeAt(i);
	}

	public final Object childAt(int i) {
		return children.elementAt(i);
	}

	public final Object getContent(int i) {
		return children.elementAt(i);
	}

	public final XmlElement elementAt(int i) {
		return (XmlElement) children.elementAt(i);
	}

	public final XmlElement getChild(int i) {
		return (XmlElement) children.elementAt(i);
	}

	/** The first child element with this name, or null. */
	public final XmlElement getChild(String childName) {
		for (int i = 0; i < children.size(); i++) {
			if (typeAt(i) == 4 && elementAt(i).name.equals(childName)) {
				return elementAt(i);
			}
		}
		return null;
	}

	/** The element's text, or null when it has none. */
	public final String getText() {
		StringBuffer text = null;
		for (int i = 0; i < children.size(); i++) {
			if (typeAt(i) != 4) {
				text = (text == null ? new StringBuffer() : text).append((String) children.elementAt(i));
			}
		}
		return text == null ? null : text.toString();
	}

	public final Attribute attribute(String attributeName) {
		return (Attribute) attributes.get(attributeName);
	}
}
