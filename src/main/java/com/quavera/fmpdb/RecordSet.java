/*
 * Holds a window of fetched rows from a found set plus a cursor over that window, and loads
 * another window from the owning command whenever moveToRow leaves the loaded range. Reads and
 * edits go to the current buffer, which is the fetched row, a separate new-record buffer, or
 * nothing. Editing a fetched row keeps a pre-edit copy for cancelRowUpdates, and insertRow,
 * updateRow and deleteRow hand the set to the command and then mark the row state. beginRows,
 * setText, appendNewRecord and endRows also let code fill a set locally without a command.
 */
package com.quavera.fmpdb;

import java.io.InputStream;
import java.util.Vector;

/**
 * The object is returned when a FileMaker query finishes. It contains results from
 * a FileMaker database in a scrollable format.
 */
public class RecordSet implements FmpResultSource
{
	/**
	 * Command that produced the set. It supplies the limit, page size and row pages, and carries
	 * out edits; it is null for a locally built set.
	 */
	private FMPCommand session;
	private FieldMetaData metaData;
	/**
	 * Loaded window of FieldBuffer rows, where element 0 is the row numbered firstRowIndex.
	 */
	private Vector rows;
	/**
	 * 1-based cursor: 0 means before the first row, and total + 1 means after the last.
	 */
	private int currentRow;
	/**
	 * The buffer that reads and writes go to: fetchedRecord, newRecord or null.
	 */
	private FieldBuffer currentRecord;
	private FieldBuffer fetchedRecord;
	private FieldBuffer newRecord;
	/**
	 * Copy of the fetched row taken before its first edit; it is cleared whenever the current
	 * record changes or the row is saved.
	 */
	private FieldBuffer pendingRecord;
	private int errorCode;
	/**
	 * Size of the whole found set, or -1 while unknown, in which case getTotalRowCount falls back
	 * to the window size.
	 */
	private int totalRowCount;
	private int fetchSize;
	private int firstRowIndex;
	
	/**
	 * Returns the status code set by setErrorCode. BackgroundTask checks this
	 * value.
	 */
	public int getErrorCode() 
	{
				return errorCode;
	}

	/**
	 * Counts only the rows in the loaded window, not the whole found set.
	 */
	public int getFoundCount() 
			throws FMPException
	{
		return rows.size();
	}

	public int getTotalRowCount() 
			throws FMPException
	{
		if(totalRowCount != -1)
			return totalRowCount;
		return getFoundCount();
	}

	public int getFetchSize() 
	{
		return fetchSize;
	}

	public void setFetchSize(int rows) 
			throws FMPException
	{
		if (rows < 0)
           throw new FMPException(FMPError.VALUE_OUT_OF_RANGE);
		fetchSize = rows;
	}

	public void insertRow() 
			throws FMPException
	{
		// Only while the new record is current: it is stamped with the new record's id, marked
		// inserted, appended, and a fresh buffer takes its place.
		if (currentRecord == newRecord)
		{
			int recordId = session.insertRecord(this);
			newRecord.setRecordId(recordId);
			newRecord.setRowState(FieldBuffer.ROW_INSERTED);
			rows.addElement(newRecord);
			// A fresh buffer is used rather than clear() because the old buffer now lives in rows.
			newRecord = new FieldBuffer(metaData.getFieldCount());
			setCurrentRecord(newRecord);
		}
	}

	public boolean isOnInsertRow() 
	{
		if (currentRecord == newRecord) 
			return true;
		return false;
	}

	public void setText(int field, int instance,  String value)
	       throws FMPException
	{
		if (currentRecord == null)
               return;
		// The first edit of a fetched row copies it into pendingRecord. cancelRowUpdates later
		// stores that copy back into rows.
		if (currentRecord == fetchedRecord && pendingRecord == null) 
			pendingRecord = (FieldBuffer) fetchedRecord.clone();
		currentRecord.setValue(field, instance, value);
	}

	public void rewind() 
	{
	}

	public void setValues(int field, String[] values) 
			throws FMPException
	{
		if (currentRecord == null)
			return;
		if (currentRecord == fetchedRecord && pendingRecord == null)
			pendingRecord = (FieldBuffer) fetchedRecord.clone();
		currentRecord.setValues(field, values);
	}

	/**
	 * Switches to a cleared new-record buffer unless it is already current, so repeated calls keep
	 * building the same record.
	 */
	public void beginRows() 
	{
		if (currentRecord != newRecord)
		{
			newRecord.clear();
			setCurrentRecord(newRecord);
		}
	}

	/**
	 * Returns to the fetched row, which is null until moveToRow picks one, and drops any pending
	 * copy.
	 */
	public void endRows() 
	{
		setCurrentRecord(fetchedRecord);
	}

	public void refreshRow()
			throws FMPException 
    {
		session.refreshRecord(this);
	}

	public void updateRow() 
			throws FMPException 
	{
		session.updateRecord(this);
		currentRecord.setRowState(FieldBuffer.ROW_UPDATED);
		// The saved row no longer needs its pre-edit copy, so a later cancelRowUpdates does
		// nothing.
		pendingRecord = null;
	}

	public FMPCommand getCommand() 
	  throws FMPException
	{
		return session;
	}

	public InputStream getContainerStream(int field, int instance)
			throws FMPException 
	{
		return session.getStream(getText(field, instance));
	}

	public int getRecordId()
	{
		return currentRecord.getRecordId();
	}

	public int getModId() 
	{
		return currentRecord.getModId();
	}

	public boolean rowInserted() 
			throws FMPException 
	{
		if (currentRecord == fetchedRecord) 
		{
			// The row state is set by insertRow, updateRow and deleteRow. The three checks test only
			// a fetched row.
			if (currentRecord.getRowState() != FieldBuffer.ROW_INSERTED)
				return false;
           return true;
		}
		return false;
	}
	
	public void cancelRowUpdates() 
			throws FMPException
	{
		if (pendingRecord != null)
        {
			// Puts the pre-edit copy back at the cursor's slot in the window; for example, row 12
			// with firstRowIndex 11 is element 1.
			rows.setElementAt(pendingRecord, currentRow - firstRowIndex);
            fetchedRecord = pendingRecord;
            setCurrentRecord(fetchedRecord);
        }
	}

	public int getValueCount(int field) 
			throws FMPException 
	{
		return currentRecord.getValueCount(field);
	}

	public boolean rowUpdated() 
			throws FMPException 
	{
		if (currentRecord == fetchedRecord) 
		{
			if (currentRecord.getRowState() != FieldBuffer.ROW_UPDATED)
				return false;
	            return true;
		}
		return false;
	}

	public FieldMetaData getMetadata() 
	{
		return metaData;
	}

	public void setModId(int modId) 
	{
		currentRecord.setModId(modId);
	}

	public void setRecordId(int recordId) 
	{
		currentRecord.setRecordId(recordId);
	}

	public void setTotalRowCount(int rowCount) 
	{
		totalRowCount = rowCount;
	}

	public int getRow()
    {
        return currentRow;
    }

	public boolean rowDeleted() 
			throws FMPException 
	{
		if (currentRecord == fetchedRecord) 
		{
			if (currentRecord.getRowState() != FieldBuffer.ROW_DELETED)
				return false;
			return true;
		}
      return false;
	}

	public void deleteRow() 
			throws FMPException
	{
		// Only a fetched row can be deleted, and its buffer stays in rows, marked as deleted.
		if (currentRecord == fetchedRecord)
        {
			session.deleteRecord(this);
           currentRecord.setRowState(FieldBuffer.ROW_DELETED);
        }	
	}

	public void setErrorCode(int status) 
	{
		errorCode = status;
	}

	public String getText(int field, int instance) 
			throws FMPException 
	{
		return currentRecord.getValue(field, instance);
	}

	public String[] getValues(int field) 
			throws FMPException
	{
		return currentRecord.getValues(field);
	}

	/**
	 * Works like insertRow without sending anything to a command: the record is added to rows as
	 * built, with no row state set.
	 */
	public void appendNewRecord() 
			throws FMPException 
	{
		if (currentRecord == newRecord)
        {
			rows.addElement(newRecord);
			newRecord = new FieldBuffer(metaData.getFieldCount());
			setCurrentRecord(newRecord);
		}
	}

	/**
	 * Every change of current record discards the pending copy, so cancelRowUpdates restores only
	 * edits made since the row became current.
	 */
	private void setCurrentRecord(FieldBuffer record)
	{
		currentRecord = record;
		pendingRecord = null;
	}

	/**
	 * Returns true only when the cursor lands on a real row. For example, with 9 rows, -1 gives
	 * row 9, -9 gives row 1, and -10 gives 0, which leaves no current record.
	 */
	public boolean moveToRow(int row) 
    	throws FMPException
    {
		boolean createdRow = false;
		int foundSetCount = getTotalRowCount();
		int rowNum;
		// A nonzero limit of the session caps the found set, e.g. FOUND 9 with a limit of 3 gives 3.
		if(session != null && session.getLimit() > 0 && session.getLimit() < foundSetCount)
			foundSetCount = session.getLimit();
		// Negative positions count back from the last row.
        if(row < 0)
            rowNum = foundSetCount + (row + 1);
        else
            rowNum = row;
        fetchedRecord = null;
        if(rowNum < 1 || foundSetCount == 0) {

        	currentRow = 0;
        }
        else if(rowNum > foundSetCount || session != null
                && session.getLimit() > 0
                && rowNum > session.getLimit())
        {
        	// Past the end, or past the session's positive row limit, positions at total + 1.
        	currentRow = foundSetCount + 1;
        } 
        else {
        	// Outside the window, a page of fetchSize rows is loaded starting at rowNum; for
        	// example, row 25 with window 11 to 20 and fetchSize 10 loads rows 25 to 34.
        	if(rowNum < firstRowIndex || rowNum > (firstRowIndex + rows.size() - 1))
        		loadRows(rowNum, fetchSize);
        	fetchedRecord = (FieldBuffer)rows.elementAt(rowNum - firstRowIndex);
        	currentRow = rowNum;
        	createdRow = true;
        }
        setCurrentRecord(fetchedRecord);
        return createdRow;
	}

	/**
	 * metaData must be non-null because the new-record buffer is sized from it; connection may be
	 * null for a locally filled set.
	 */
	public RecordSet(FMPCommand connection, FieldMetaData metaData)
		throws FMPException
	{
		currentRow = 0;
		fetchedRecord = null;
		newRecord = null;
		pendingRecord = null;
		totalRowCount = -1;
		fetchSize = 0;
		firstRowIndex = 1;
		session = connection;
	    this.metaData = metaData;
	    rows = new Vector();
	    newRecord = new FieldBuffer(this.metaData.getFieldCount());
	    // No current record until a row is chosen. setText ignores edits, and getRecordId throws
	    // NullPointerException.
	    currentRecord = fetchedRecord;
	    if(session != null)
	    fetchSize = session.getPageSize();
	}
	
	/**
	 * Replaces the window with the page the command returns at this position, copying each row's
	 * id, mod id and values into new buffers. It also refreshes the total, leaves no current
	 * record for moveToRow to set, and makes position the window's first row number.
	 */
	private void loadRows(int position, int count)
			throws FMPException
	{
		int subrowIndex = 1;
		int columnCount = metaData.getFieldCount();
		FmpResultSource result = session.getRecord(position, count);
		setTotalRowCount(result.getTotalRowCount());
		rows.removeAllElements();
		while(result.moveToRow(subrowIndex++)) 
		{
			FieldBuffer row = new FieldBuffer(columnCount, result.getRecordId());
			row.setModId(result.getModId());
			rows.addElement(row);
			for(int index = 1; index <= columnCount; index++)
			if(result.getValueCount(index) == 1)
				row.setValue(index, 1, result.getText(index, 1));
			else
				row.setValues(index, result.getValues(index));
		}
		fetchedRecord = null;
		currentRecord = fetchedRecord;
		firstRowIndex = position;
	 }
}
