/*
 * Copies the server's script listing into a record set held in memory, shaped as the getProcedures
 * answer, with one procedure for each found script row.
 */
package app.jdbc.driver;

import escape.EscapeProcessor;

import com.quavera.fmpdb.FMPException;
import com.quavera.fmpdb.FieldCollection;
import com.quavera.fmpdb.FieldDefinition;
import com.quavera.fmpdb.FieldType;
import com.quavera.fmpdb.FmpResultSource;
import com.quavera.fmpdb.RecordSet;

import java.sql.DatabaseMetaData;

/**
 * In-memory result for the procedure list: each script named in column 1 of the source is a
 * procedure that returns a result, since CALL runs the script with a find.
 */
public class ProceduresQuery extends RecordSet {

	private static FieldDefinition[] procedureColumns = {
			new FieldDefinition("PROCEDURE_CAT", FieldType.TEXT, false, 1),
			new FieldDefinition("PROCEDURE_SCHEM", FieldType.TEXT, false, 1),
			new FieldDefinition("PROCEDURE_NAME", FieldType.TEXT, false, 1),
			new FieldDefinition("RESERVED1", FieldType.TEXT, false, 1),
			new FieldDefinition("RESERVED2", FieldType.TEXT, false, 1),
			new FieldDefinition("RESERVED3", FieldType.TEXT, false, 1),
			new FieldDefinition("REMARKS", FieldType.TEXT, false, 1),
			new FieldDefinition("PROCEDURE_TYPE", FieldType.NUMBER, false, 1),
			new FieldDefinition("SPECIFIC_NAME", FieldType.TEXT, false, 1) };

	/**
	 * The escaper is optional. When one is given, each script name passes through process before
	 * it is stored.
	 */
	public ProceduresQuery(FmpResultSource scripts, EscapeProcessor escaper) throws FMPException {
		super(scripts.getCommand(), new FieldCollection(null, procedureColumns));
		setTotalRowCount(scripts.getTotalRowCount());
		setErrorCode(0);

		// Source rows are visited from 1 up to the found count. The total row count is taken from
		// the source unchanged.
		beginRows();
		int n = scripts.getFoundCount();
		for (int i = 1; i <= n; i++) {
			scripts.moveToRow(i);
			String name = scripts.getText(1, 1);
			if (escaper != null)
				name = escaper.process(name);
			// The same processed name fills both PROCEDURE_NAME and SPECIFIC_NAME, and each row
			// has PROCEDURE_TYPE procedureReturnsResult. Catalog, schema, remarks and the three
			// reserved columns get no text.
			setText(3, 1, name);
			setText(8, 1, Integer.toString(DatabaseMetaData.procedureReturnsResult));
			setText(9, 1, name);
			setRecordId(0);
			appendNewRecord();
		}
		endRows();
	}
}
