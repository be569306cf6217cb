package app.store;

/**
 * Storage operations that take a table name and a column name, where needed; every method may
 * throw any exception.
 */
public interface RecordSink {
	
	/**
	 * srcBegin and srcEnd bound the range of the array that is used.
	 */
	void writeChars(char[] value, int srcBegin, int srcEnd) throws Exception;

	void insertRow(String tableName) throws Exception;

	void begin() throws Exception;
	
	void deleteRow(String tableName) throws Exception;

	Object fetchValue(String tableName, String colName) throws Exception;

	void updateField(String tableName, String columnName, String colName) throws Exception;
	
	void appendChars(char[] value, int srcBegin, int srcEnd) throws Exception;

	void commit() throws Exception;

	void openTable(String tableName) throws Exception;
	void dropTable(String tableName) throws Exception;
	void createIndex(String tableName, String colName, boolean reverse) throws Exception;
	void addColumn(String tableName, String colName, int type, int size) throws Exception;
	
	/**
	 * No table name is taken here, so the column is resolved without one.
	 */
	void renameColumn(String colName, String newName) throws Exception;
	
}
