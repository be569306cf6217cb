package app.store;

/**
 * A fatal XML parse error: its message, the system id of the document, and the line and column
 * where the parser stopped.
 * Holds its own message, so getMessage returns the value given to the constructor and not the one
 * in Exception.
 */
public class XmlParseException extends Exception {

	private String message;
	private String systemId;
	private int line;
	private int column;

	public String getSystemId() {
		return systemId;
	}

	public int getLine() {
		return line;
	}
	
	/**
	 * The superclass message stays unset.
	 */
	public XmlParseException(String msg, String systemId, int line, int column) {
		message = msg;
		this.systemId = systemId;
		this.line = line;
		this.column = column;
	}

	/**
	 * Throwable's toString and getLocalizedMessage go through this method, so they show the stored
	 * message.
	 */
	public String getMessage() {
		return message;
	}
	
	public int getColumn() {
		return column;
	}
	
}
