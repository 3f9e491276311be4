package unnamed;

import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The pull parser (kXML 2) set to read a document from a Reader; XmlParser builds the tree from it.
 */
public final class XmlReader extends KXmlParser {
	public XmlReader(Reader reader) {
		try {
			setInput(reader);
		} catch (XmlPullParserException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
}
