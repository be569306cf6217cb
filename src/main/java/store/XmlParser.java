package store;

import app.store.XmlHandler;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document with the JDK's SAX parser and reports it to an XmlHandler: each attribute
 * of an element (attribute) before its start tag (startElement), the end tag (endElement), each run
 * of text in one charData call, and a parse error to error. An exception thrown by the
 * handler leaves parse as it was thrown.
 */
public class XmlParser extends DefaultHandler {
	private XmlHandler handler;
	/**
	 * Text collected since the last tag, delivered by flushText.
	 */
	private StringBuffer text = new StringBuffer();

	public void setHandler(XmlHandler handler) {
		this.handler = handler;
	}

	/**
	 * A null encoding is taken from the document itself.
	 */
	public void parse(String systemId, String publicId, InputStream in, String encoding) throws Exception {
		InputSource source = new InputSource(in);
		source.setSystemId(systemId);
		source.setPublicId(publicId);
		if (encoding != null)
			source.setEncoding(encoding);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(source, this);
		} catch (SAXException e) {
			// A handler exception wrapped by wrap is unwrapped here, so the caller sees the
			// original.
			if (e.getException() != null)
				throw e.getException();
			throw e;
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		try {
			// Pending text goes out before the tag so handler calls stay in document order.
			flushText();
			for (int i = 0; i < attributes.getLength(); i++)
				handler.attribute(attributes.getQName(i), attributes.getValue(i), true);
			handler.startElement(qName);
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		try {
			flushText();
			handler.endElement(qName);
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	/**
	 * The parser may split one text run into several pieces; they are collected until the next tag.
	 */
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	public void fatalError(SAXParseException e) throws SAXException {
		try {
			// Only fatal errors reach the handler; warnings and ordinary errors keep
			// DefaultHandler's behavior.
			handler.error(e.getMessage(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber());
		} catch (Exception x) {
			throw wrap(x);
		}
	}

	private void flushText() throws Exception {
		if (text.length() > 0) {
			char[] chars = text.toString().toCharArray();
			// Cleared before the callback, so a handler that throws does not see this text again.
			text.setLength(0);
			handler.charData(chars, 0, chars.length);
		}
	}

	private static SAXException wrap(Exception e) {
		// A SAXException from the handler passes through unwrapped.
		return e instanceof SAXException ? (SAXException) e : new SAXException(e);
	}
}
