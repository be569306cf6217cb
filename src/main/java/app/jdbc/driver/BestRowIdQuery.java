/*
 * Builds the answer to getBestRowIdentifier as a record set held in memory, with no command behind
 * it. The constructor fills one row between beginRows and endRows, and nothing changes it
 * afterwards.
 */
package app.jdbc.driver;

import app.lexer.Identifier;

import com.quavera.fmpdb.FMPException;
import com.quavera.fmpdb.FieldCollection;
import com.quavera.fmpdb.FieldDefinition;
import com.quavera.fmpdb.FieldType;
import com.quavera.fmpdb.FieldTypeMapper;
import com.quavera.fmpdb.RecordSet;

import java.sql.DatabaseMetaData;

/**
 * A fixed one-row result: the RECORDID pseudo column, which every edit and delete names its record
 * by, identifies a row for the session.
 */
public class BestRowIdQuery extends RecordSet {

	/**
	 * These are the eight columns of getBestRowIdentifier, in JDBC order. setText addresses them
	 * by position, counting from 1.
	 */
	private static FieldDefinition[] bestRowColumns = {
			new FieldDefinition("SCOPE", FieldType.NUMBER, false, 1),
			new FieldDefinition("COLUMN_NAME", FieldType.TEXT, false, 1),
			new FieldDefinition("DATA_TYPE", FieldType.NUMBER, false, 1),
			new FieldDefinition("TYPE_NAME", FieldType.TEXT, false, 1),
			new FieldDefinition("COLUMN_SIZE", FieldType.NUMBER, false, 1),
			new FieldDefinition("BUFFER_LENGTH", FieldType.NUMBER, false, 1),
			new FieldDefinition("DECIMAL_DIGITS", FieldType.NUMBER, false, 1),
			new FieldDefinition("PSEUDO_COLUMN", FieldType.NUMBER, false, 1) };

	public BestRowIdQuery() throws FMPException {
		super(null, new FieldCollection(null, bestRowColumns));
		setTotalRowCount(1);
		setErrorCode(0);

		// The single row has session scope. Column 3 holds the SQL type that the NUMBER field type
		// maps to, and column 5 holds that type's maximum display length. BUFFER_LENGTH, column 6,
		// gets no text. Every value goes into repetition 1.
		beginRows();
		setText(1, 1, Integer.toString(DatabaseMetaData.bestRowSession));
		setText(2, 1, Identifier.RECORDID.getKey());
		setText(3, 1, Integer.toString(FieldTypeMapper.toSqlType(FieldType.NUMBER)));
		setText(4, 1, FieldType.NUMBER.toString());
		setText(5, 1, Integer.toString(FieldType.NUMBER.getMaxDisplayLength()));
		setText(7, 1, "0");
		setText(8, 1, Integer.toString(DatabaseMetaData.bestRowPseudo));
		setRecordId(0);
		appendNewRecord();
		endRows();
	}
}
