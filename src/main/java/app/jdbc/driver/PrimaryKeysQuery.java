/*
 * Builds the getPrimaryKeys answer for one table as a fixed record set held in memory, with the
 * six JDBC columns.
 */
package app.jdbc.driver;

import app.lexer.Identifier;

import com.quavera.fmpdb.FMPException;
import com.quavera.fmpdb.FieldCollection;
import com.quavera.fmpdb.FieldDefinition;
import com.quavera.fmpdb.FieldType;
import com.quavera.fmpdb.RecordSet;

/**
 * A fixed one-row result: the key of every table is its RECORDID pseudo column.
 */
public class PrimaryKeysQuery extends RecordSet {

	private static FieldDefinition[] keyColumns = {
			new FieldDefinition("TABLE_CAT", FieldType.TEXT, false, 1),
			new FieldDefinition("TABLE_SCHEM", FieldType.TEXT, false, 1),
			new FieldDefinition("TABLE_NAME", FieldType.TEXT, false, 1),
			new FieldDefinition("COLUMN_NAME", FieldType.TEXT, false, 1),
			new FieldDefinition("KEY_SEQ", FieldType.NUMBER, false, 1),
			new FieldDefinition("PK_NAME", FieldType.TEXT, false, 1) };

	public PrimaryKeysQuery(String table) throws FMPException {
		super(null, new FieldCollection(null, keyColumns));
		setTotalRowCount(1);
		setErrorCode(0);

		// The row describes one key column: TABLE_NAME holds the argument, COLUMN_NAME holds the
		// RECORDID key, and KEY_SEQ is 1. Catalog, schema and PK_NAME get no text.
		beginRows();
		setText(3, 1, table);
		setText(4, 1, Identifier.RECORDID.getKey());
		setText(5, 1, "1");
		setRecordId(0);
		appendNewRecord();
		endRows();
	}
}
