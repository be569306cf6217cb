/*
 * Builds a fixed in-memory result that describes each supported field type, with columns shaped
 * like the JDBC getTypeInfo result. The static column list defines eighteen columns, and the
 * constructor writes one row per entry in the types array. Each row fills only columns 1, 2, 3, 7
 * and 9, plus column 18 for numbers.
 */
package app.jdbc.driver;

import com.quavera.fmpdb.FMPException;
import com.quavera.fmpdb.FieldCollection;
import com.quavera.fmpdb.FieldDefinition;
import com.quavera.fmpdb.FieldType;
import com.quavera.fmpdb.FieldTypeMapper;
import com.quavera.fmpdb.RecordSet;

import java.sql.DatabaseMetaData;

/**
 * A fixed result with one row per field type; container fields cannot be searched.
 */
public class TypeInfoQuery extends RecordSet {

	/**
	 * The setText column indexes are 1-based positions in this array, so index 9 is SEARCHABLE and
	 * index 18 is NUM_PREC_RADIX; reordering these entries changes what each index writes.
	 */
	private static FieldDefinition[] typeColumns = {
			new FieldDefinition("TYPE_NAME", FieldType.TEXT, false, 1),
			new FieldDefinition("DATA_TYPE", FieldType.NUMBER, false, 1),
			new FieldDefinition("PRECISION", FieldType.NUMBER, false, 1),
			new FieldDefinition("LITERAL_PREFIX", FieldType.TEXT, false, 1),
			new FieldDefinition("LITERAL_SUFFIX", FieldType.TEXT, false, 1),
			new FieldDefinition("CREATE_PARAMS", FieldType.TEXT, false, 1),
			new FieldDefinition("NULLABLE", FieldType.NUMBER, false, 1),
			new FieldDefinition("CASE_SENSITIVE", FieldType.NUMBER, false, 1),
			new FieldDefinition("SEARCHABLE", FieldType.NUMBER, false, 1),
			new FieldDefinition("UNSIGNED_ATTRIBUTE", FieldType.NUMBER, false, 1),
			new FieldDefinition("FIXED_PREC_SCALE", FieldType.NUMBER, false, 1),
			new FieldDefinition("AUTO_INCREMENT", FieldType.NUMBER, false, 1),
			new FieldDefinition("LOCAL_TYPE_NAME", FieldType.TEXT, false, 1),
			new FieldDefinition("MINIMUM_SCALE", FieldType.NUMBER, false, 1),
			new FieldDefinition("MAXIMUM_SCALE", FieldType.NUMBER, false, 1),
			new FieldDefinition("SQL_DATA_TYPE", FieldType.NUMBER, false, 1),
			new FieldDefinition("SQL_DATETIME_SUB", FieldType.NUMBER, false, 1),
			new FieldDefinition("NUM_PREC_RADIX", FieldType.NUMBER, false, 1) };

	/**
	 * This array sets the row count and the row order, so adding a type here adds a row.
	 */
	private static FieldType[] types = { FieldType.TEXT, FieldType.NUMBER, FieldType.DATE, FieldType.TIME,
			FieldType.CONTAINER };

	public TypeInfoQuery() throws FMPException {
		super(null, new FieldCollection(null, typeColumns));
		// The total is declared before any rows are appended; with five types it is five.
		setTotalRowCount(types.length);
		setErrorCode(0);

		beginRows();
		for (int i = 0; i < types.length; i++) {
			FieldType type = types[i];
			setText(1, 1, type.toString());
			setText(2, 1, Integer.toString(FieldTypeMapper.toSqlType(type)));
			setText(3, 1, Integer.toString(type.getMaxDisplayLength()));
			setText(7, 1, Integer.toString(DatabaseMetaData.typeNullable));
			// CONTAINER rows report typePredNone, and every other type reports typeSearchable.
			setText(9, 1, Integer.toString(type.isSameType(FieldType.CONTAINER) ? DatabaseMetaData.typePredNone
					: DatabaseMetaData.typeSearchable));
			// Only NUMBER rows get a radix of 10; other rows leave that column unset.
			if (type.isSameType(FieldType.NUMBER))
				setText(18, 1, "10");
			setRecordId(0);
			appendNewRecord();
		}
		endRows();
	}
}
