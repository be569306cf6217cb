package com.quavera.fmpdb;

import java.io.InputStream;

/**
 * Row and column ids are 1-based as used by callers. Rows are written between beginRows and
 * endRows.
 */
public interface FmpResultSource {
    InputStream getContainerStream(int columnId, int rowId) throws FmException;

    void rewind() throws FmException;

    void setColumnNames(int count, String[] columnName) throws FmException;

    void beginRows() throws FmException;

    void nextRow() throws FmException;

    int getColumnType(int columnId) throws FmException;

    boolean isEmpty() throws FmException;

    boolean isColumnEmpty(int column) throws FmException;

    int getColumnCount();

    boolean isEndOfData() throws FmException;

    String getText(int columnId, int rowId) throws FmException;

    int getRowCount()  throws FmException;

    void nextColumn() throws FmException;

    int getCount() throws FmException;

    MetadataInfo getMetadata() throws FmException;

    void seek(int rowId) throws FmException;

    void finish() throws FmException;

    int getFoundCount() throws FmException;

    boolean hasMore() throws FmException;

    boolean isValid() throws FmException;

    int getErrorCode() throws FmException;

    void flush() throws FmException;

    int getRecordId() throws FmException;

    String[] getChoices(int colIndex) throws FmException;

    void rewindColumns() throws FmException;

    int getModCount() throws FmException;

    void endRows() throws FmException;

    FmConnection getConnection() throws FmException;

    void setText(int columnId, int rowId, String value) throws FmException;

}
