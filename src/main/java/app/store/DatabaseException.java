package app.store;

/**
 * Holds its own message, so getMessage returns the value given to the constructor and not the one
 * in Exception.
 */
public class DatabaseException extends Exception {

	private String message;
	private String detail;
	private int errorCode;
	private int severity;

	public String getDetail() {
		return detail;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * stackStr is kept as the detail text; the superclass message stays unset.
	 */
	public DatabaseException(String msg, String stackStr, int errCode, int severity) {
		message = msg;
		detail = stackStr;
		errorCode = errCode;
		this.severity = severity;
	}

	public String getMessage() {
		return message;
	}
	
	public int getSeverity() {
		return severity;
	}
	
}
