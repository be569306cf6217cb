/*
 * Copies a catalog listing from the server into a record set held in memory, with the single
 * TABLE_CAT column that getCatalogs returns.
 */
package app.jdbc.driver;

import com.quavera.fmpdb.FMPException;
import com.quavera.fmpdb.FieldCollection;
import com.quavera.fmpdb.FieldDefinition;
import com.quavera.fmpdb.FieldType;
import com.quavera.fmpdb.FmpResultSource;
import com.quavera.fmpdb.RecordSet;

/**
 * In-memory result for the catalog list: column 1 of each source row becomes TABLE_CAT.
 */
public class CatalogsQuery extends RecordSet {

	private static FieldDefinition[] catalogColumns = {
			new FieldDefinition("TABLE_CAT", FieldType.TEXT, false, 1) };

	public CatalogsQuery(FmpResultSource catalogs) throws FMPException {
		super(catalogs.getCommand(), new FieldCollection(null, catalogColumns));
		setTotalRowCount(catalogs.getTotalRowCount());
		setErrorCode(0);

		// Source rows are numbered from 1, and only the found rows are copied. The total row count
		// is taken from the source unchanged.
		beginRows();
		int n = catalogs.getFoundCount();
		for (int i = 1; i <= n; i++) {
			catalogs.moveToRow(i);
			setText(1, 1, catalogs.getText(1, 1));
			setRecordId(0);
			appendNewRecord();
		}
		endRows();
	}
}
