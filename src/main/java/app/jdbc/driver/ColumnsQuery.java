package app.jdbc.driver;

import escape.EscapeProcessor;

import com.quavera.fmpdb.FMPException;
import com.quavera.fmpdb.FieldCollection;
import com.quavera.fmpdb.FieldTypeMapper;
import com.quavera.fmpdb.FieldType;
import com.quavera.fmpdb.FmpResultSource;
import com.quavera.fmpdb.RecordSet;
import com.quavera.fmpdb.FieldDefinition;

import java.sql.DatabaseMetaData;

/*
 * # TABLE_CAT - STRING => table catalog (may be null) # TABLE_SCHEM - STRING =>
 * table schema (may be null) # TABLE_NAME - STRING => table name # COLUMN_NAME -
 * STRING => column name # DATA_TYPE - int => SQL type from java.sql.Types #
 * TYPE_NAME - STRING => Data source dependent type name # COLUMN_SIZE - int =>
 * column size. For char or date types this is the maximum number of characters,
 * for numeric or decimal types this is precision. # BUFFER_LENGTH - is not
 * used. # DECIMAL_DIGITS - int => the number of fractional digits # NUM_PREC_RADIX -
 * int => Radix (typically either 10 or 2) # NULLABLE - int => is NULL allowed.
 * # columnNoNulls - might not allow NULL values # columnNullable - definitely
 * allows NULL values # columnNullableUnknown - nullability unknown # REMARKS -
 * String => comment describing column (may be null) # COLUMN_DEF - String =>
 * default value (may be null) # SQL_DATA_TYPE - int => unused #
 * SQL_DATETIME_SUB - int => unused # CHAR_OCTET_LENGTH - int => for char types
 * the maximum number of bytes in the column # ORDINAL_POSITION - int => index
 * of column in table (starting at 1) # IS_NULLABLE - String => "NO" means
 * column definitely does not allow NULL values; "YES" means the column might
 * allow NULL values. An empty string means nobody knows.
 */

public class ColumnsQuery extends RecordSet {
	/**
	 * Order follows JDBC getColumns. The setText column numbers are 1-based positions in this
	 * array, so 4 is COLUMN_NAME; reordering it shifts every index below.
	 */
	private static FieldDefinition[] columnDescriptors = {
			new FieldDefinition("TABLE_CAT", FieldType.TEXT, false, 1),
			new FieldDefinition("TABLE_SCHEM", FieldType.TEXT, false, 1),
			new FieldDefinition("TABLE_NAME", FieldType.TEXT, false, 1),
			new FieldDefinition("COLUMN_NAME", FieldType.TEXT, false, 1),
			new FieldDefinition("DATA_TYPE", FieldType.NUMBER, false, 1),
			new FieldDefinition("TYPE_NAME", FieldType.TEXT, false, 1),
			new FieldDefinition("COLUMN_SIZE", FieldType.NUMBER, false, 1),
			new FieldDefinition("BUFFER_LENGTH", FieldType.NUMBER, false, 1),
			new FieldDefinition("DECIMAL_DIGITS", FieldType.NUMBER, false, 1),
			new FieldDefinition("NUM_PREC_RADIX", FieldType.NUMBER, false, 1),
			new FieldDefinition("NULLABLE", FieldType.NUMBER, false, 1),
			new FieldDefinition("REMARKS", FieldType.TEXT, false, 1),
			new FieldDefinition("COLUMN_DEF", FieldType.TEXT, false, 1),
			new FieldDefinition("SQL_DATA_TYPE", FieldType.NUMBER, false, 1),
			new FieldDefinition("SQL_DATETIME_SUB", FieldType.NUMBER, false, 1),
			new FieldDefinition("CHAR_OCTET_LENGTH", FieldType.NUMBER, false, 1),
			new FieldDefinition("ORDINAL_POSITION", FieldType.NUMBER, false, 1),
			new FieldDefinition("IS_NULLABLE", FieldType.TEXT, false, 1) };

	/**
	 * Each source row gives the column name in text column 1, the type name in 2 and "YES" in 3
	 * when nullable.
	 */
	public ColumnsQuery(String tableName, FmpResultSource result,
			EscapeProcessor escapeProcessor) throws FMPException {

		super(result.getCommand(), new FieldCollection(tableName,
				columnDescriptors));
		int totalRows = result.getTotalRowCount();
		setTotalRowCount(totalRows);
		setErrorCode(0);
		beginRows();
		int foundRows = result.getFoundCount();

        // The table name is encoded once, before the loop, and reused for every row.
        if (tableName != null && escapeProcessor !=null){
            tableName = escapeProcessor.process(tableName);
        }
		for (int i = 1; i <= foundRows; ++i) {
			result.moveToRow(i);
			// TABLE_CAT and TABLE_SCHEM are never set.
			setText(3, 1, tableName);
			

			// Column name
			if (escapeProcessor == null) {
				setText(4, 1, result.getText(1, 1));
			} else {
				setText(4, 1, escapeProcessor.process(result.getText(1, 1)));
			}

			// Data Type
			FieldType type = FieldType.fromName(result.getText(2, 1));
			// DATA_TYPE is stored as the text of a java.sql.Types value.
			setText(5, 1, Integer.toString(FieldTypeMapper.toSqlType(type)));

			// Data Type name
			setText(6, 1, type.toString());

			// Column size
			setText(7, 1, Integer.toString(type.getMaxDisplayLength()));

			if (type.isSameType(FieldType.NUMBER)) {
				// The number of fractional digits
				setText(9, 1, Integer.toString(type.getMaxDisplayLength()));
			} else {
				setText(9, 1, "0");
			}

			if (type.isSameType(FieldType.NUMBER)) {
				// Decimal (or Octal) radix
				setText(10, 1, "10");
			} else {
				// NUM_PREC_RADIX is empty for non-numeric types.
				setText(10, 1, "");
			}

			// Is NULL allowed by a particula column?
            boolean nullalbe = false;
			// Only "YES", in any case, counts as nullable.
			if (result.getText(3, 1).equalsIgnoreCase("YES")) {
				nullalbe = true;
				setText(11, 1, Integer.toString(DatabaseMetaData.columnNullable));
			} else {
				setText(11, 1, Integer.toString(DatabaseMetaData.columnNoNulls));
			}

			// Not applicaple
			// REMARKS
			// COLUMN_DEF
			// SQL_DATA_TYPE
			// SQL_DATETIME_SUB

			// the maximum number of bytes in the column
			if (type.isSameType(FieldType.TEXT)) {
				// CHAR_OCTET_LENGTH is 0 for every non-text type.
				setText(16, 1, Integer.toString(type.getMaxDisplayLength()));
			} else {
				setText(16, 1, "0");
			}

			// Index posistion of the column staring with 1
			setText(17, 1, Integer.toString(i));

			// Is NULL allowed by a particular column?Again
			setText(18, 1, nullalbe ? "YES" : "NO");

			// Each row is appended with record id 0, as in TableTypesQuery.
			setRecordId(0);
			appendNewRecord();
		}
		endRows();
	}

}
