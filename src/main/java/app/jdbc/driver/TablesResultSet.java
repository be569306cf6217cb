package app.jdbc.driver;

import escape.EscapeProcessor;

import com.quavera.fmpdb.DatabaseException;
import com.quavera.fmpdb.FixedMetadata;
import com.quavera.fmpdb.FieldType;
import com.quavera.fmpdb.FmpResultSource;
import com.quavera.fmpdb.MemoryResultSource;
import com.quavera.fmpdb.ColumnDefinition;

/**
 * In-memory result for table metadata, filling only TABLE_NAME and TABLE_TYPE in each row.
 */
public class TablesResultSet extends MemoryResultSource {
    
    /**
     * Five standard table metadata columns, all text; catalog, schema and remarks are never set.
     */
    private static ColumnDefinition[] columnDefs = {
	    new ColumnDefinition("TABLE_CAT", FieldType.TEXT, false, 1),
	    new ColumnDefinition("TABLE_SCHEM", FieldType.TEXT, false, 1),
	    new ColumnDefinition("TABLE_NAME", FieldType.TEXT, false, 1),
	    new ColumnDefinition("TABLE_TYPE", FieldType.TEXT, false, 1),
	    new ColumnDefinition("REMARKS", FieldType.TEXT, false, 1)
    };
    	
    public TablesResultSet(FmpResultSource tables, EscapeProcessor escaper) throws DatabaseException {
	super(tables.getConnection(), new FixedMetadata(null, columnDefs));
	setRecordId(tables.getRecordId());
	setPosition(0);
	
	beginRecords();
	int n = tables.getFoundCount();
	for (int i = 1; i <= n; i++) {
	    // The return value is ignored; the call is made only for its effect on the source.
	    tables.isColumnEmpty(i);
	    // Column 1 of the source is read on every pass and the loop index i is never used to move
	    // the source.
	    if (escaper == null)
		setFieldValue(3, 1, tables.getText(1, 1));
	    else
		setFieldValue(3, 1, escaper.process(tables.getText(1, 1)));
	    // Every row is reported with type "TABLE".
	    setFieldValue (4, 1, "TABLE");
		
	    setRecordFlags(0);
	    addRecord();
	}
	endRecords();
    }
}
