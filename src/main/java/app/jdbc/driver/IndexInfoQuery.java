/*
 * Builds the getIndexInfo answer for one table as a fixed record set held in memory. It has the
 * thirteen JDBC columns, and its single row is filled at construction.
 */
package app.jdbc.driver;

import app.lexer.Identifier;

import com.quavera.fmpdb.FMPException;
import com.quavera.fmpdb.FieldCollection;
import com.quavera.fmpdb.FieldDefinition;
import com.quavera.fmpdb.FieldType;
import com.quavera.fmpdb.RecordSet;

import java.sql.DatabaseMetaData;

/**
 * A fixed one-row result: the only index of a table is the unique one on its RECORDID pseudo
 * column.
 */
public class IndexInfoQuery extends RecordSet {

	private static FieldDefinition[] indexColumns = {
			new FieldDefinition("TABLE_CAT", FieldType.TEXT, false, 1),
			new FieldDefinition("TABLE_SCHEM", FieldType.TEXT, false, 1),
			new FieldDefinition("TABLE_NAME", FieldType.TEXT, false, 1),
			new FieldDefinition("NON_UNIQUE", FieldType.NUMBER, false, 1),
			new FieldDefinition("INDEX_QUALIFIER", FieldType.TEXT, false, 1),
			new FieldDefinition("INDEX_NAME", FieldType.TEXT, false, 1),
			new FieldDefinition("TYPE", FieldType.NUMBER, false, 1),
			new FieldDefinition("ORDINAL_POSITION", FieldType.NUMBER, false, 1),
			new FieldDefinition("COLUMN_NAME", FieldType.TEXT, false, 1),
			new FieldDefinition("ASC_OR_DESC", FieldType.TEXT, false, 1),
			new FieldDefinition("CARDINALITY", FieldType.NUMBER, false, 1),
			new FieldDefinition("PAGES", FieldType.NUMBER, false, 1),
			new FieldDefinition("FILTER_CONDITION", FieldType.TEXT, false, 1) };

	/**
	 * The table name goes into TABLE_NAME. Catalog, schema, qualifier, sort order, cardinality,
	 * pages and filter get no text.
	 */
	public IndexInfoQuery(String table) throws FMPException {
		super(null, new FieldCollection(null, indexColumns));
		setTotalRowCount(1);
		setErrorCode(0);

		// NON_UNIQUE "0" marks the index as unique. INDEX_NAME and COLUMN_NAME both hold the
		// RECORDID key, TYPE is tableIndexOther, and ORDINAL_POSITION is 1 because the index has
		// that one column.
		beginRows();
		setText(3, 1, table);
		setText(4, 1, "0");
		setText(6, 1, Identifier.RECORDID.getKey());
		setText(7, 1, Integer.toString(DatabaseMetaData.tableIndexOther));
		setText(8, 1, "1");
		setText(9, 1, Identifier.RECORDID.getKey());
		setRecordId(0);
		appendNewRecord();
		endRows();
	}
}
