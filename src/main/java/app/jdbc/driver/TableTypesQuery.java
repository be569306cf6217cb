/*
 * Builds a record set with one column and one row, whose only TABLE_TYPE value is "TABLE".
 */
package app.jdbc.driver;

import com.quavera.fmpdb.FMPException;
import com.quavera.fmpdb.FieldCollection;
import com.quavera.fmpdb.FieldType;
import com.quavera.fmpdb.RecordSet;
import com.quavera.fmpdb.FieldDefinition;

public class TableTypesQuery extends RecordSet {
  
	private static FieldDefinition[] tableTypeColumns = {
			new FieldDefinition("TABLE_TYPE", FieldType.TEXT, false, 1) };
	public TableTypesQuery() throws FMPException {
		// No native command backs this set, so null is passed in its place.
		super(null, new FieldCollection("TABLE_TYPES", tableTypeColumns));
		setTotalRowCount(1);
		setErrorCode(0);

		beginRows();

		setText(1, 1, "TABLE");
        setRecordId(0);
        appendNewRecord();

		endRows();

	}

}
