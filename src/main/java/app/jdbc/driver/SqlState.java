package app.jdbc.driver;

import java.util.ResourceBundle;

/**
 * Represents the SQL State when an error occurs.
 */
public class SqlState {

	/**
	 * SQL FEATURE NOT SUPPORTED
	 */
	public static final SqlState FEATURE_NOT_SUPPORTED = new SqlState("0A000");
	/**
	 * SQL STATE CONNECTION FAILURE
	 */
	public static final SqlState CONNECTION_FAILURE = new SqlState("08006");
	/**
	 * SQL STATE DATA EXCEPTION
	 */
	public static final SqlState DATA_EXCEPTION = new SqlState("22000");
	/**
	 * SQL STATE INVALID CURSOR STATE
	 */
	public static final SqlState INVALID_CURSOR_STATE = new SqlState("24000");
	/**
	 * SQL STATE INVALID DATETIME FORMAT
	 */
	public static final SqlState INVALID_DATETIME_FORMAT = new SqlState("22007");
	/**
	 * SQL STATE SYNTAX ERROR OR ACCESS RULE
	 */

	public static final SqlState SYNTAX_ERROR_OR_ACCESS_RULE = new SqlState("2A000");
	/**
	 * SQL STATE CONNECTION DOES NOT EXIST
	 */
	public static final SqlState CONNECTION_DOES_NOT_EXIST = new SqlState("08003");
	
	private String code;
	/**
	 * @return Return the class code.
	 */
	public String getClassCode() {
		// This should be first two characters of code value.
		return code.substring(0,2);
	}
	
	/**
	 * @return the code.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Constructor.
	 * 
	 * @param code
	 */
	public SqlState(String code) {
		this.code = code;
	}

	/**
	 * @return the description.
	 */
	public String getDescription() {
		// The bundle is loaded on every call, and a code with no entry makes getString throw.
		ResourceBundle bundle = ResourceBundle.getBundle("com.quavera.jdbc.SQLStateStrings");
		return bundle.getString(code);
	}

	/**
	 * @return Return the subclass value.
	 */
	public String getSubclassCode() {
		// This should be last three characters of code value
		return code.substring(2);
	}
}
