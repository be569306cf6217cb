/*
 * Rebuilds a result source of table names in the five-column layout of a JDBC table listing. For
 * each found row, the first field becomes TABLE_NAME (escaped when an escaper is given) and
 * TABLE_TYPE is "TABLE"; the other columns are never set.
 */
package app.jdbc.driver;

import escape.EscapeProcessor;

import com.quavera.fmpdb.FMPException;
import com.quavera.fmpdb.FieldCollection;
import com.quavera.fmpdb.FieldType;
import com.quavera.fmpdb.FmpResultSource;
import com.quavera.fmpdb.RecordSet;
import com.quavera.fmpdb.FieldDefinition;

public class TablesQuery extends RecordSet {
    
    private static FieldDefinition[] columnDefs = {
	    new FieldDefinition("TABLE_CAT", FieldType.TEXT, false, 1),
	    new FieldDefinition("TABLE_SCHEM", FieldType.TEXT, false, 1),
	    new FieldDefinition("TABLE_NAME", FieldType.TEXT, false, 1),
	    new FieldDefinition("TABLE_TYPE", FieldType.TEXT, false, 1),
	    new FieldDefinition("REMARKS", FieldType.TEXT, false, 1)
    };
    	
    public TablesQuery(FmpResultSource tables, EscapeProcessor escaper) throws FMPException {
	super(tables.getCommand(), new FieldCollection(null, columnDefs));
	setTotalRowCount(tables.getTotalRowCount());
	setErrorCode(0);
	
	beginRows();
	int n = tables.getFoundCount();
	// Rows are 1-based, and a found count of zero yields no rows between beginRows and endRows.
	for (int i = 1; i <= n; i++) {
	    tables.moveToRow(i);
	    if (escaper == null)
		setText(3, 1, tables.getText(1, 1));
	    else
		setText(3, 1, escaper.process(tables.getText(1, 1)));
	    setText (4, 1, "TABLE");
		
	    setRecordId(0);
	    appendNewRecord();
	}
	endRows();
    }
}
