package app.jdbc.driver;

import com.quavera.fmpdb.FMPError;
import com.quavera.fmpdb.FMPException;

import java.sql.SQLException;

/**
 * Builds the SQLExceptions the driver throws, from an SQL state or from a FileMaker error. The
 * error code becomes the vendor code; chained FileMaker errors become chained SQLExceptions.
 */
public class ErrorFactory {

	/**
	 * The state's description becomes the message, its code becomes the SQLState, and the code
	 * argument becomes the vendor code.
	 */
	public static SQLException forState(SqlState state, int code) {
		return new SQLException(state.getDescription(), state.getCode(), code);
	}

	public static SQLException create(SqlState state, int code) {
		return forState(state, code);
	}

	/**
	 * The vendor code is 0 here because there is no FileMaker error behind this exception.
	 */
	public static SQLException createException(SqlState state) {
		return forState(state, 0);
	}

	public static SQLException wrap(FMPException e) {
		int code = e.getErrorCode();
		// The FMPException is kept as the cause. For codes that stateOf does not map, the SQLState
		// is null.
		SQLException ex = new SQLException(e.getMessage(), stateOf(code), code, e);
		// The recursion follows the whole chain, so each chained error becomes its own
		// SQLException with its own state and vendor code.
		if (e.getNextError() != null)
			ex.setNextException(wrap(e.getNextError()));
		return ex;
	}

	public static SQLException fromException(FMPException e) {
		return wrap(e);
	}

	public static SQLException fromFmpException(FMPException e) {
		return wrap(e);
	}

	public static SQLException forCode(int code) {
		return wrap(new FMPException(code));
	}

	public static SQLException fromCode(int code) {
		return wrap(new FMPException(code));
	}

	/**
	 * The SQL state of a FileMaker error code, or null when no state fits.
	 */
	private static String stateOf(int code) {
		SqlState state;
		switch (code) {
		case FMPError.UNAVAILABLE_COMMAND:
			state = SqlState.CONNECTION_DOES_NOT_EXIST;
			break;
		case FMPError.INVALID_COMMAND:
			state = SqlState.SYNTAX_ERROR_OR_ACCESS_RULE;
			break;
		case FMPError.RECORD_MISSING:
			state = SqlState.INVALID_CURSOR_STATE;
			break;
		case FMPError.INVALID_DATE:
		case FMPError.INVALID_TIME:
			state = SqlState.INVALID_DATETIME_FORMAT;
			break;
		case FMPError.INVALID_NUMBER:
		case FMPError.VALUE_OUT_OF_RANGE:
			state = SqlState.DATA_EXCEPTION;
			break;
		case FMPError.HOST_NOT_FOUND:
			state = SqlState.CONNECTION_FAILURE;
			break;
		default:
			// Unlisted codes get no state at all rather than a general one.
			return null;
		}
		return state.getCode();
	}
}
