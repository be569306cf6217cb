package app.store;

/**
 * Callbacks for the parts of an XML document, as store.XmlParser reports them; every method may
 * throw any exception.
 */
public interface XmlHandler {
	
	/**
	 * start and length bound the range of the array that is used.
	 */
	void ignorableWhitespace(char[] ch, int start, int length) throws Exception;

	/**
	 * XmlParser calls attribute for each of the element's attributes before this.
	 */
	void startElement(String name) throws Exception;

	void startDocument() throws Exception;
	
	void endElement(String name) throws Exception;

	Object resolveEntity(String publicId, String systemId) throws Exception;

	void doctypeDecl(String name, String publicId, String systemId) throws Exception;
	
	/**
	 * XmlParser passes each whole text run once, with start 0.
	 */
	void charData(char[] ch, int start, int length) throws Exception;

	void endDocument() throws Exception;

	void startExternalEntity(String systemId) throws Exception;
	void endExternalEntity(String systemId) throws Exception;
	/**
	 * XmlParser always passes true for isSpecified.
	 */
	void attribute(String name, String value, boolean isSpecified) throws Exception;
	void error(String message, String systemId, int line, int column) throws Exception;
	
	void processingInstruction(String target, String data) throws Exception;
	
}
