/*
 * Exposes one column of an FmpResultSource as a JDBC array, asking the source for that column's
 * repetition values on every call. getArray turns a 1-based slice of the values into a typed Java
 * array, chosen by the column's SQL base type. LONGVARBINARY gives Image objects read from
 * container streams, DOUBLE gives doubles, DATE and TIME values are parsed with the result's
 * formats, and LONGVARCHAR gives Strings. getStringArray returns the raw values or a copied slice
 * of them, and all ResultSet views throw feature-not-supported. Only the source and the column
 * number are held, so each call reads the source again.
 */
package app.jdbc.driver;

import com.quavera.fmpdb.FMPError;
import com.quavera.fmpdb.FMPException;
import com.quavera.fmpdb.TypeConverter;
import com.quavera.fmpdb.FieldTypeMapper;
import com.quavera.fmpdb.FmpResultSource;
import com.quavera.jdbc.Array;

import java.awt.Image;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Map;

/**
 * Array view over one column of a result source, built from that column's values or container
 * streams.
 */
public class SqlArray implements Array {
    private FmpResultSource results;
    /**
     * Column number passed unchanged to every source lookup.
     */
    private int column;
    
    public SqlArray(FmpResultSource results, int column) {
        this.results = results;
        this.column = column;
    }

    /**
     * Converts the whole column by starting at 1 with the value count.
     */
    public Object getArray() throws SQLException {
        try {
            int valueCount = results.getValueCount(column);
            // The column's repetition count, which is passed as the count.
            return getArray(1, valueCount);
        } catch (FMPException ex) {
        	throw ErrorFactory.wrap(ex);
        }
    }

    /**
     * index is 1-based; elements index through index + count - 1 are returned, e.g. index 2 and
     * count 3 read values 1, 2 and 3.
     */
    public Object getArray(long index, int count) throws SQLException {
        try {
            // Values are fetched before the switch even for container columns, whose values come
            // from the stream instead.
            String[] values = results.getValues(column);
            Object value = null;
            // stop is one past the last 0-based position read: for example, index 1 and count 4
            // give stop 4 and read positions 0 to 3. A stop past the end of the value list throws
            // ArrayIndexOutOfBoundsException.
            int stop = ((int)index - 1) + count;
            // The base type is looked up from the metadata again on each call; any type other than
            // the four cases leaves value null, and null is returned.
            switch (getBaseType()) {
                case Types.LONGVARBINARY:
                    Image[] image = new Image[count];
                    for (int i = (int)index - 1, j = 0; i < stop; i++, j++) {
                        // An empty repetition has no data to open, and stays null.
                        if (values[i] == null)
                            continue;
                        // Container streams are numbered from 1, so array position i opens stream
                        // i + 1.
                        image[j] = TypeConverter.readImage(this.results.getContainerStream(column, i + 1));
                    }
                    value = image;
                    break;
                case Types.DOUBLE:
                    // Empty repetitions become 0, so a zero in the result cannot be told apart
                    // from a stored zero.
                    double[] numbers = new double[count];
                    for (int i = (int)index - 1, j = 0; i < stop; i++, j++)
                        if (values[i] != null)
                            numbers[j] = TypeConverter.parseDouble(values[i]);
                        else
                            numbers[j] = 0;
                    value = numbers;
                    break;
                case Types.DATE:
                    Date[] dates = new Date[count];
                    // Dates are parsed with the result's custom date format; null values stay
                    // null.
                    String customDateFormat = results.getMetadata().getDateFormat();    
                    for (int i = (int)index - 1, j = 0; i < stop; i++, j++)
                        if (values[i] != null) {
                            dates[j] = TypeConverter.parseDate(values[i], customDateFormat);
                        } else
                            dates[j] = null;
                    value = dates;
                    break;
                case Types.TIME:
                    Time[] times = new Time[count];
                    // Times use the result's own time format, and empty values stay null, as dates
                    // do.
                    String customTimeFormat = results.getMetadata().getTimeFormat();    
                    for (int i = (int)index - 1, j = 0; i < stop; i++, j++)
                        if (values[i] != null)
                            times[j] = TypeConverter.parseTime(values[i], customTimeFormat);
                        else
                            times[j] = null;
                    value = times;
                    break;
                case Types.LONGVARCHAR:
                    // When the whole list is asked for, the value list is returned directly
                    // without making a slice.
                    if (count == values.length)
                        value = results.getValues(column);
                    else
                        value = getStringArray(index, count);
                                           
                    break;
            }
            return value;
        } catch (FMPException ex) {
        	throw ErrorFactory.wrap(ex);
        }
    }

    /**
     * The SQL type code comes from the column's field type through FieldTypeMapper, and it picks
     * the conversion used by getArray.
     */
    public int getBaseType() throws SQLException {
        try {
            return FieldTypeMapper.toSqlType(results.getMetadata().getFieldType(column));
        } catch (FMPException ex) {
        	throw ErrorFactory.wrap(ex);
        }
    }

    public String[] getStringArray() throws SQLException {
    	try {
            return results.getValues(column);
        } catch (FMPException ex) {
        	throw ErrorFactory.wrap(ex);
        }
    }

    /**
     * The slice is a new array, so changing it does not alter the source's value list.
     */
    public String[] getStringArray(long index, int count) throws
            SQLException {
        try {
            String[] slice;
            String[] string = null;
            string = results.getValues(column);
            slice = new String[count];
            // Throws if index - 1 + count runs past the value list or index is below 1.
            System.arraycopy(string, (int)index - 1, slice, 0, count);
            return slice;
        } catch (FMPException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }

    public String getBaseTypeName() throws SQLException {
        try {
            return results.getMetadata().getFieldTypeName(column);
        } catch (FMPException ex) {
        	throw ErrorFactory.wrap(ex);
        }
    }

    /**
     * The type map is ignored; both map forms behave exactly like the map-free ones.
     */
    public Object getArray(Map<String, Class<?>> map) throws SQLException {
        return getArray();
    }

    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
        return getArray(index, count);
    }

    /**
     * Every getResultSet form throws feature-not-supported, with or without a map or range.
     */
    public ResultSet getResultSet() throws SQLException {
        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public ResultSet getResultSet(long index, int count) throws SQLException {
        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
        throw ErrorFactory.forState(SqlState.FEATURE_NOT_SUPPORTED, FMPError.UNAVAILABLE_COMMAND);
    }

    /**
     * Does nothing; the source and column stay referenced.
     */
    public void free() throws SQLException {
    }
}
