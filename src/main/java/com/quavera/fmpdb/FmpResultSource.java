/*
 * Declares the operations of a record-oriented result. It covers reading and writing field text by
 * column and repetition, and moving between rows. It also covers inserting, updating and deleting
 * rows with their status checks, fetch-size control, and access to the metadata, the issuing
 * command, record id, mod id and error code.
 */
package com.quavera.fmpdb;

import java.io.InputStream;

/**
 * Row, column and repetition numbers are 1-based. Rows are written between beginRows and
 * endRows.
 */
public interface FmpResultSource {
    InputStream getContainerStream(int columnId, int repetition) throws FMPException;

    void rewind() throws FMPException;

    /**
     * Takes a column's values as a String array, where setText takes one value at a time.
     */
    void setValues(int columnId, String[] values) throws FMPException;

    void beginRows() throws FMPException;

    void refreshRow() throws FMPException;

    int getValueCount(int columnId) throws FMPException;

    boolean rowUpdated() throws FMPException;

    boolean moveToRow(int row) throws FMPException;

    int getErrorCode();

    boolean rowDeleted() throws FMPException;

    String getText(int columnId, int repetition) throws FMPException;

    int getRecordId()  throws FMPException;

    void cancelRowUpdates() throws FMPException;

    int getFetchSize() throws FMPException;

    FieldMetaData getMetadata() throws FMPException;

    void setFetchSize(int rows) throws FMPException;

    void updateRow() throws FMPException;

    int getFoundCount() throws FMPException;

    boolean rowInserted() throws FMPException;

    boolean isOnInsertRow() throws FMPException;

    int getModId() throws FMPException;

    void deleteRow() throws FMPException;

    int getTotalRowCount() throws FMPException;

    String[] getValues(int colIndex) throws FMPException;

    void insertRow() throws FMPException;

    int getRow() throws FMPException;

    /**
     * The result parser and MetadataResultSet call this once, after the last appendNewRecord.
     */
    void endRows() throws FMPException;

    FMPCommand getCommand() throws FMPException;

    /**
     * Writers in this package call setText for each column of a row before appending the record.
     */
    void setText(int columnId, int repetition, String value) throws FMPException;

}
