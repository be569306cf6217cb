/*
 * Answers JDBC column-metadata questions for a result set from the field metadata it was built
 * with. The constructor caches the field count. When the owning connection's properties carry an
 * "escape" entry, it also builds an escape processor that column and table names are later passed
 * through. Nearly every per-column method first calls checkColumn, so column numbers are 1-based
 * and bounded by the cached count. It then reads one fact from the field metadata, wraps any
 * FMPException as an SQLException, and logs the answer when the driver log is open. Several
 * answers are fixed: empty catalog and schema, never currency, auto-increment or definitely
 * writable. isWritable, isRelated, isRepeating and getColumnClassName are built on the other
 * methods.
 */
package app.jdbc.driver;

import app.lexer.Identifier;

import escape.EscapeProcessor;

import com.quavera.fmpdb.FMPError;
import com.quavera.fmpdb.FMPException;
import com.quavera.fmpdb.FieldTypeMapper;
import com.quavera.fmpdb.FieldType;
import com.quavera.fmpdb.FieldMetaData;
import com.quavera.jdbc.JdbcDriver;
import com.quavera.jdbc.ResultSetMetaDataExt;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

public class ResultSetMetaDataImpl implements ResultSetMetaDataExt {
    /**
     * Null unless the connection properties hold an "escape" entry; when it is set, getColumnName
     * and getTableName pass names through it, while getColumnLabel does not.
     */
    private EscapeProcessor escaper = null;
    protected FieldMetaData columnInfo;
    /**
     * Taken once from the field metadata in the constructor; checkColumn bounds every column
     * number by it.
     */
    protected int columnCount;
    /**
     * Within this class only the constructor reads it, to reach the connection's properties.
     */
    protected ExtendedResultSet resultSet;
    
    /**
     * The log call comes before checkColumn here, so an out-of-range column is still logged with
     * an empty result before the FIELD_NOT_FOUND error is thrown.
     */
    public String getCatalogName(int column) throws SQLException {
        if (JdbcDriver.isLogOpen()) {
            logCall("getCatalogName", new Integer(column), "");
        }
        checkColumn(column);
        return "";
    }

    /**
     * Precision comes from the field type's maximum display length, while getColumnDisplaySize
     * uses the storage length instead.
     */
    public int getPrecision(int column) throws SQLException {
        try {
            checkColumn(column);
            int precision = columnInfo.getFieldType(column).getMaxDisplayLength();
            if (JdbcDriver.isLogOpen()) {
                logCall("getPrecision", new Integer(column), new Integer(precision));
            }
            return precision;
        }  catch (FMPException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }

    public String getSchemaName(int column) throws SQLException {
        if (JdbcDriver.isLogOpen()) {
            logCall("getSchemaName", new Integer(column), "");
        }
        checkColumn(column);
        return "";
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        if (JdbcDriver.isLogOpen()) {
            logCall("isDefinatelyWritable", new Integer(column), new Boolean(false));
        }
        checkColumn(column);
        return false;
    }

    /**
     * Only NUMBER fields count as signed; every other field type reports false.
     */
    public boolean isSigned(int column) throws SQLException {
        try {
            checkColumn(column);
            boolean isSigned = false;
            if (columnInfo.getFieldType(column).isSameType(FieldType.NUMBER)) {
                isSigned = true;
            }
            if (JdbcDriver.isLogOpen()) {
                logCall("isSigned", new Integer(column), new Boolean(isSigned));
            }
            return isSigned;
        } catch (FMPException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }

    /**
     * The field count is cached before the properties are looked up, so metadata without an escape
     * setting is still complete when the constructor returns early.
     */
    public ResultSetMetaDataImpl(ExtendedResultSet rs, FieldMetaData columnInfo)
            throws SQLException {
        try {
            resultSet = rs;
            this.columnInfo = columnInfo;
            columnCount = columnInfo.getFieldCount();
            
            // Properties are reached through the result set, its statement and its connection.
            // With no properties, or no "escape" entry, the constructor returns early and escaper
            // stays null.
            Properties props = resultSet.getExtendedStatement().getExtendedConnection().getProperties();
            if (props == null)
                return;
                
            String escapeChars = props.getProperty("escape", null);
            if (escapeChars == null)
                return;
                
            // The processor is built once, with '$' and the configured characters, and is shared
            // by every later name lookup on this metadata.
            escaper = EscapeProcessor.create('$', escapeChars);
            
        } catch (FMPException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }

    public int getColumnCount() throws SQLException {
        if (JdbcDriver.isLogOpen()) {
            logCall("getColumnCount", (Object[])null, new Integer(columnCount));
        }
        return columnCount;
    }

    /**
     * A column is read-only if it is a container field, or if its name matches the RECORDID or
     * MODID identifier key ignoring case; a name differing from the key only in case still counts.
     */
    public boolean isReadOnly(int column) throws SQLException {
        try {
            checkColumn(column);
            String name = columnInfo.getFieldName(column);
            boolean isReadOnly;
            if (columnInfo.getFieldType(column).isSameType(FieldType.CONTAINER)
                    || name.equalsIgnoreCase(Identifier.RECORDID.getKey())
                    || name.equalsIgnoreCase(Identifier.MODID.getKey()) ) {
                isReadOnly = true;
            } else {
                isReadOnly = false;
            }
            if (JdbcDriver.isLogOpen()) {
                logCall("isReadOnly", new Integer(column), new Boolean(isReadOnly));
            }
            return isReadOnly;
        } catch (FMPException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }

    /**
     * Escaping applies to the raw field name from the metadata, and the processed name, not the
     * raw one, is logged and returned.
     */
    public String getColumnName(int column) throws SQLException {
        try {
            checkColumn(column);
            String name = (escaper == null) ?
                columnInfo.getFieldName(column)
                : escaper.process(columnInfo.getFieldName(column));
            if (JdbcDriver.isLogOpen()) {
                logCall("getColumnName", new Integer(column), name);
            }
            return name;
        } catch (FMPException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }

    /**
     * The JDBC type code comes from FieldTypeMapper, and getColumnClassName chooses its class name
     * from this code.
     */
    public int getColumnType(int column) throws SQLException {
        try {
            checkColumn(column);
            int type = FieldTypeMapper.toSqlType(columnInfo.getFieldType(column));
            if (JdbcDriver.isLogOpen()) {
                logCall("getColumnType", new Integer(column), new Integer(type));
            }
            return type;
        } catch (FMPException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }

    /**
     * Scale is the field type's size hint as given, not a digit count worked out here.
     */
    public int getScale(int column) throws SQLException {
        try {
            checkColumn(column);
            int scale = columnInfo.getFieldType(column).getSizeHint();
            if (JdbcDriver.isLogOpen()) {
                logCall("getScale", new Integer(column), new Integer(scale));
            }
            return scale;
        } catch (FMPException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }

    public String getTableName(int column) throws SQLException {
        try {
            checkColumn(column);
            String value = (escaper == null) ?
                    columnInfo.getTableName(column) :
                    escaper.process(columnInfo.getTableName(column));
            if (JdbcDriver.isLogOpen()) {
                logCall("getTableName", new Integer(column), value);
            }
            return value;
        } catch (FMPException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        if (JdbcDriver.isLogOpen()) {
            logCall("isCaseSensitive", new Integer(column), new Boolean(true));
        }
        checkColumn(column);
        return false;
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        try {
            checkColumn(column);
            int size = columnInfo.getFieldType(column).getStorageLength();
            if (JdbcDriver.isLogOpen()) {
                logCall("getColumnDisplaySize", new Integer(column), new Integer(size));
            }
            return size;
        } catch (FMPException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }

    /**
     * The type name comes straight from the field metadata, not from the JDBC type code.
     */
    public String getColumnTypeName(int column) throws SQLException {
        try {
            checkColumn(column);
            String typeName = columnInfo.getFieldTypeName(column);
            if (JdbcDriver.isLogOpen()) {
                logCall("getColumnTypeName", new Integer(column), typeName);
            }
            return typeName;
        } catch (FMPException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }

    public boolean isCurrency(int column) throws SQLException {
        if (JdbcDriver.isLogOpen()) {
            logCall("isCurrency", new Integer(column), new Boolean(false));
        }
        checkColumn(column);
        return false;
    }

    /**
     * The relationship is the field's alias; isRelated treats any non-null alias as a related
     * column.
     */
    public String getRelationship(int column) throws SQLException {
        try {
            checkColumn(column);
            String relationship = columnInfo.getFieldAlias(column);
            if (JdbcDriver.isLogOpen()) {
                logCall("getRelationship", new Integer(column), relationship);
            }
            return relationship;
        } catch (FMPException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }

    /**
     * isRepeating reads this value, and a value above 1 marks a repeating field.
     */
    public int getMaxRepeat(int column) throws SQLException {
        try {
            checkColumn(column);
            int maxRepeat = columnInfo.getFieldMaxRepeat(column);
            if (JdbcDriver.isLogOpen()) {
                logCall("getMaxRepeat", new Integer(column), new Integer(maxRepeat));
            }
            return maxRepeat;
        } catch (FMPException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        if (JdbcDriver.isLogOpen()) {
            logCall("isAutoIncrement", new Integer(column), new Boolean(false));
        }
        checkColumn(column);
        return false;
    }

    /**
     * The label is the raw field name, with no escaping applied.
     */
    public String getColumnLabel(int column) throws SQLException {
        try {
            checkColumn(column);
            String label = columnInfo.getFieldName(column);
            if (JdbcDriver.isLogOpen()) {
                logCall("getColumnLabel", new Integer(column), label);
            }
            return label;
        } catch (FMPException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }

    /**
     * Column numbers are 1-based: with columnCount 3, columns 1 to 3 pass while 0 and 4 throw the
     * FIELD_NOT_FOUND error.
     */
    private final void checkColumn(int column) throws SQLException {
        if (column < 1 || column > columnCount)
            throw ErrorFactory.forCode(FMPError.FIELD_NOT_FOUND);
    }

    /**
     * Every field type except container is searchable.
     */
    public boolean isSearchable(int column) throws SQLException {
        try {
            checkColumn(column);
            boolean isSearchable = false;
            if (columnInfo.getFieldType(column).isSameType(FieldType.CONTAINER)) {
                isSearchable =  false;
            } else {
                isSearchable =  true;
            }
            
            if (JdbcDriver.isLogOpen()) {
                logCall("isSearchable", new Integer(column), new Boolean(isSearchable));
            }
            
            return isSearchable;
        } catch (FMPException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }

    /**
     * Writability is the negation of isReadOnly, so it shares that method's column check and
     * errors; with the log open, both calls write a line.
     */
    public boolean isWritable(int column) throws SQLException {
        boolean w = !isReadOnly(column);
        if (JdbcDriver.isLogOpen()) {
            logCall("isWritable", new Integer(column), new Boolean(w));
        }
        return w;
    }

    protected void logCall(String methodName, Object[] args, Object result) {
        JdbcDriver.writeToLog("ResultSetMetaData", methodName, args, result);
    }
    
    protected void logCall(String methodName, Object arg, Object result) {
        JdbcDriver.writeToLog("ResultSetMetaData", methodName, arg, result);
    }

    /**
     * checkColumn runs here and again inside getRelationship; the second check cannot fail once
     * the first has passed.
     */
    public boolean isRelated(int column) throws SQLException {
    	checkColumn(column);
        if (getRelationship(column) == null)
            return false;
        else
            return true;
    }
    
    /**
     * A max repeat of 1 or less means a single value: for example, 1 gives false and 5 gives true.
     */
    public boolean isRepeating(int column) throws SQLException {
    	checkColumn(column);
        if (getMaxRepeat(column) <= 1)
            return false;
        else
            return true;
    }
    
    /**
     * Fields that accept empty values report columnNullable (1); all others report columnNoNulls
     * (0).
     */
    public int isNullable(int column) throws SQLException {
    	try {
    		    checkColumn(column);
            int isNullable =
                columnInfo.isFieldEmptyOk(column) ? java.sql.ResultSetMetaData.columnNullable
                            : java.sql.ResultSetMetaData.columnNoNulls;
            if (JdbcDriver.isLogOpen()) {
                logCall("isNullable", new Integer(column), new Integer(isNullable));
            }
            return isNullable;
        } catch (FMPException ex) {
        	throw ErrorFactory.wrap(ex);
        }
    }

    /**
     * Package-private lookup: Identifier normalizes the name before the field index is fetched,
     * and the index is returned as the metadata gives it, with no range check and no logging.
     */
    int findColumn(String columnName) throws SQLException {
        try {
            String key = Identifier.normalize(columnName);
            return columnInfo.getFieldIndex(key);
        } catch (FMPException ex) {
        	throw ErrorFactory.wrap(ex);
        }
    }

    /**
     * The class getObject returns for the column: Array for a repeating field, otherwise after the
     * SQL type.
     */
    public String getColumnClassName(int column) throws SQLException {
        // The repeating test wins over the type, so a repeating DOUBLE field gives java.sql.Array;
        // any type code not listed falls back to java.lang.String.
        int type = getColumnType(column);
        String className = isRepeating(column) ? "java.sql.Array"
                : type == Types.DOUBLE ? "java.lang.Double"
                : type == Types.DATE ? "java.sql.Date"
                : type == Types.TIME ? "java.sql.Time"
                : type == Types.LONGVARBINARY ? "java.awt.Image" : "java.lang.String";
        if (JdbcDriver.isLogOpen()) {
            logCall("getColumnClassName", new Integer(column), className);
        }
        return className;
    }

    /**
     * Succeeds only for a type this object already is, returning itself cast to it; any other type
     * gets the feature-not-supported error.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (isWrapperFor(iface))
            return iface.cast(this);
        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    /**
     * Only this object itself is tested; no wrapped delegate is consulted.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
