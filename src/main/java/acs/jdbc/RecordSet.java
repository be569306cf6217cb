/*
 * Decodes a packet-framed stream of query results one row at a time and serves JDBC-style typed
 * getters and column metadata over the current row. readPacket fills an 8-byte header and a body
 * of up to 512 bytes from the input stream; readRowHeader, readRow, readBytes and readByte consume
 * that body through bufferPos and load the next packet whenever bufferPos reaches bodyLength.
 * readRowHeader must run first to find and parse the metadata block; readRow then replaces rows
 * with one row's values per call, and advanceRow moves past a result's last packet to the next row
 * header. Getters take 1-based column indexes, read values from rows and record nulls in wasNull,
 * while the metadata methods read the arrays parseMetadata fills. The accessors that validate a
 * column require queryType to be 0, and reset clears all metadata and packet state.
 */
package acs.jdbc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

class RecordSet 
{
	protected int flags;
	/**
	 * Copied from byte 5 of every packet header parseHeader reads; advanceRow resets and stops
	 * once it is false.
	 */
	protected boolean moreRows;
	/**
	 * Set by readRow when the indicator byte does not start a row or a value fails to decode;
	 * later readRow calls return false until parseMetadata or reset clears it.
	 */
	protected boolean exhausted;
	protected InputStream input;
	
	/**
	 * Body of the current packet; the 512-byte size set in the constructor caps bodyLength in
	 * readPacket and is what reset zeroes.
	 */
	protected byte [] packetBuffer;
	protected byte [] headerBuffer;
	/**
	 * Index of the next unread byte of packetBuffer. When it equals bodyLength the readers fetch
	 * the next packet, which sets it back to 0.
	 */
	protected int bufferPos;
	/**
	 * Count of valid body bytes: the header length field minus HEADER_SIZE, or -1 before any
	 * packet.
	 */
	protected int bodyLength= -1;
	protected int sequence;
	protected int packetType;
	protected int packetLength;
	/**
	 * Byte 1 of the header; 1 marks the final packet of a result, which advanceRow waits for
	 * before reading the next row header.
	 */
	protected int lastPacket;
	
	/**
	 * Set by isFieldNull, so it reflects the last getter that reached that check.
	 */
	boolean wasNull;	
	SQLWarning warnings;
	
	/**
	 * Filled only for wire codes 7 and 21; entries for other columns stay 0.
	 */
	protected int [] scales;
	protected int [] precisions;
	/**
	 * One byte per column whose bits the isXxx metadata methods test.
	 */
	protected byte [] columnFlags;
	protected String [] catalogNames;
	protected String [] tableNames;
	protected String [] columnLabels;
	protected String [] schemaNames;
	protected String [] typeNames;
	protected String [] columnNames;
	protected int [] columnLengths;	
	/**
	 * Wire type codes as sent in the metadata, not java.sql.Types values; toSqlType maps them.
	 */
	protected int [] columnTypes;
	/**
	 * Values of the current row in column order, index 0 for column 1, with null for SQL NULL;
	 * readRow replaces it with a new Vector for each row.
	 */
	protected Vector rows;
	/**
	 * -1 until parseMetadata runs and again after reset; isValidIndex then rejects every index.
	 */
	protected int columnCount;
	/**
	 * Every accessor that validates a column requires 0 here and otherwise throws a 'not a
	 * selection query' error.
	 */
	protected int queryType;
	/**
	 * Header layout used by parseHeader: byte 0 is the type, byte 1 the last-packet flag, bytes 2-3
	 * the packet length, byte 4 the sequence, and byte 5 the more-rows flag.
	 */
	static final int HEADER_SIZE=8;
	/**
	 * Value of header byte 0 that readRowHeader and advanceRow require of packets carrying row
	 * data.
	 */
	static final int ROW_PACKET_TYPE=5;
	
	/**
	 * Reports the null state left by the last getter that reached isFieldNull.
	 */
	public boolean wasNull() throws SQLException 
	{
		return wasNull;
	}

	/**
	 * Clears metadata, packet state and the current row through reset, then drops the stream; a
	 * later readPacket hits a NullPointerException on input, catches it and returns false.
	 */
	public void close() throws SQLException 
	{
		reset();
		input=null;
	}

	public String getCursorName() throws SQLException 
	{
		throw new SQLException("Positioned Update not supported.");
	}

	public void clearWarnings() throws SQLException 
	{
		warnings=null;
	}

	public SQLWarning getWarnings() throws SQLException 
	{
		return warnings;
	}
	public java.io.InputStream getAsciiStream(String columnName) throws SQLException 
	{
		return getAsciiStream(findColumn(columnName));
	}

	public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException 
	{
		// Returns the same bytes getBinaryStream would; no ASCII conversion is applied.
		return getValueStream(columnIndex);
	}

	public java.io.InputStream getBinaryStream(String columnName) throws SQLException 
	{
		return getBinaryStream(findColumn(columnName));
	}

	public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException 
	{
		return getValueStream(columnIndex);
	}

	public java.io.InputStream getValueStream(String columnName) throws SQLException 
	{
		return getValueStream(findColumn(columnName));
	}

	/**
	 * Serves getAsciiStream and getBinaryStream for binary and character columns. Characters
	 * become bytes one a char (ISO-8859-1).
	 */
	public java.io.InputStream getValueStream(int columnIndex) throws SQLException 
	{
		// Validates the column and updates wasNull before the type is checked
		getString(columnIndex);
		// The SQL type comes from toSqlType, so wire codes 10, 11, 12, 15, 17, 18 and 26 qualify;
		// a null value returns null rather than an empty stream.
		switch (getColumnType(columnIndex))
		{
			case Types.LONGVARBINARY : 
			case Types.VARBINARY : 
			case Types.BINARY : 
			case Types.LONGVARCHAR : 
			case Types.CHAR : 
			case Types.VARCHAR : 
				String s=  getString(columnIndex);
				if (s!=null)
					return new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1));
				else
					return  null;
		}
		throw new SQLException("Invalid column Type for getBytes function.");
	}

	public byte[] getBytes(String columnName) throws SQLException 
	{
		return getBytes(findColumn(columnName));
	}

	/**
	 * Unlike getValueStream, this accepts only the binary types and rejects the character types.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException 
	{
		// No getString call precedes the switch, so an out-of-range index fails inside
		// getColumnType and wasNull is only updated on the binary path.
		switch (getColumnType(columnIndex)) 
		{
		
				case Types.LONGVARBINARY : 
				case Types.VARBINARY : 
				case Types.BINARY : 
					String s=getString(columnIndex);
					if (s!=null)
						return s.getBytes(StandardCharsets.ISO_8859_1);
					else
						return null;
		}
				
		throw new SQLException("Invalid column Type for getBytes function.");
	}
	
	public java.sql.Timestamp getTimestamp(String columnName) throws SQLException 
	{
		return getTimestamp(findColumn(columnName));
	}

	public java.sql.Time getTime(String columnName) throws SQLException 
	{
		return getTime(findColumn(columnName));
	}

	public java.sql.Date getDate(String columnName) throws SQLException 
	{
		return getDate(findColumn(columnName));
	}
	
	/**
	 * Character columns are parsed by Timestamp.valueOf, which needs the yyyy-mm-dd
	 * hh:mm:ss[.f...] form; DATE and TIMESTAMP columns return the stored object cast to Timestamp.
	 * The getString call first validates the index and yields null for SQL NULL.
	 */
	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException 
	{
		String s;
		s=getString(columnIndex);
		if (s==null)
			return null;
			
		switch (getColumnType(columnIndex))
		{
			case Types.LONGVARCHAR : 
			case Types.CHAR : 
			case Types.VARCHAR : 
					try 
					{
						return Timestamp.valueOf(s);
					}
					catch (Exception e)
					{
						throw new SQLException("Invalid field value for getTimestamp function.");
					}		
					
			case Types.DATE : 
			case Types.TIMESTAMP : 
					try 
					{
						// Wire codes 8, 22 and 23 reach this case; readColumnValue stores
						// Timestamp objects for codes 8 and 23.
						return (Timestamp)rows.elementAt(columnIndex - 1);
					}
					catch (Exception e)
					{
						throw new SQLException("Invalid field value for getTimestamp function.");
					}			
		}
		throw new SQLException("Invalid column Type for getTimestamp function.");
	}

	/**
	 * Character columns go through Time.valueOf (hh:mm:ss); TIMESTAMP columns are rebuilt from the
	 * stored Timestamp's milliseconds, so the full instant, date part included, is kept inside the
	 * returned Time.
	 */
	public java.sql.Time getTime(int columnIndex) throws SQLException 
	{
		String s;
		s=getString(columnIndex);
		if (s==null)
			return null;		
			
		switch (getColumnType(columnIndex))
		{
			case Types.CHAR : 
			case Types.VARCHAR : 
			case Types.LONGVARCHAR : 
					try 
					{
						return  Time.valueOf(s);
					}
					catch (Exception e)
					{
						throw new SQLException("Invalid field value for getTime function.");
					}		
					
			case Types.TIME : 
			case Types.TIMESTAMP : 
					try 
					{
						Timestamp timestamp=(Timestamp)rows.elementAt(columnIndex-1);
						return new Time(timestamp.getTime());
					}
					catch (Exception e)
					{
						throw new SQLException("Error from getTime function.");
					}			
		}
		
		throw new SQLException("Invalid column Type for getTime function.");
	}

	/**
	 * Follows getTime: Date.valueOf for character columns, or a Date built from the stored
	 * Timestamp's milliseconds for DATE (wire code 8) and TIMESTAMP columns.
	 */
	public java.sql.Date getDate(int columnIndex) throws SQLException 
	{
		String s;
		s=getString(columnIndex);
		
		if (s==null)
			return null;
			
		switch (getColumnType(columnIndex))
		{
			case Types.CHAR : 
			case Types.VARCHAR : 
			case Types.LONGVARCHAR : 
					try 
					{
						return  Date.valueOf(s);
					}
					catch (Exception e)
					{
						throw new SQLException("Invalid field value for getDate function.");
					}		
					
			case Types.TIMESTAMP : 
			case Types.DATE : 
					try 
					{
						Timestamp timestamp=(Timestamp)rows.elementAt(columnIndex-1);
						return new Date(timestamp.getTime());
					}
					catch (Exception e)
					{
						throw new SQLException("Error from getDate function.");
					}			
		}
		
		throw new SQLException("Invalid column Type for getDate function.");
	}

	public String getString(String columnName) throws SQLException 
	{
		return getString(findColumn(columnName));
	}

	/**
	 * Returns the stored object's toString, so an Integer 42 gives "42" and a boolean column gives
	 * "1" or "0". Most other getters call this first, which validates the index and sets wasNull.
	 */
	public String getString(int columnIndex) throws SQLException 
	{
		// Column index is here from 1
		columnIndex=columnIndex-1;
		if(!isValidColumn(columnIndex))
			throw new  SQLException("Error from RecordSet[getString], invalid field specified.");

		if (isFieldNull(columnIndex))
			return null;
		
		return rows.elementAt(columnIndex).toString();
	}
	
	public Object getObject(String columnName) throws SQLException 
	{
		return getObject(findColumn(columnName));
	}

	/**
	 * Returns the decoded object unchanged: Integer, Double, Float, Byte, BigDecimal, Timestamp or
	 * String, as readColumnValue stored it.
	 */
	public Object getObject(int columnIndex) throws SQLException 
	{
		Object returnObject;

		// Column index is here from 1
		columnIndex=columnIndex-1;
		if(!isValidColumn(columnIndex))
			throw new  SQLException("Error from RecordSet[getString], invalid field specified.");

		if (isFieldNull(columnIndex))
			return null;
		
		returnObject=rows.elementAt(columnIndex);
		return returnObject;
	}

	public long getLong(String columnName) throws SQLException 
	{
		return getLong(findColumn(columnName));
	}

	public long getLong(int columnIndex) throws SQLException 
	{
		// Narrowed from getDouble, so "3.9" gives 3 and SQL NULL gives 0 with wasNull set; getInt,
		// getShort, getByte and getFloat follow the same route.
		return new Double(getDouble(columnIndex)).longValue();
	}

	public int getInt(String columnName) throws SQLException 
	{
		return getInt(findColumn(columnName));
	}

	public int getInt(int columnIndex) throws SQLException 
	{
		return new Double(getDouble(columnIndex)).intValue();
	}

	public float getFloat(String columnName) throws SQLException 
	{
		return getFloat(findColumn(columnName));
	}

	public float getFloat(int columnIndex) throws SQLException 
	{
		return new Double(getDouble(columnIndex)).floatValue();
	}

	public double getDouble(String columnName) throws SQLException 
	{
		return getDouble(findColumn(columnName));
	}

	/**
	 * Parses the string form of the value with Double for the listed numeric and character SQL
	 * types; any other type throws.
	 */
	public double getDouble(int columnIndex) throws SQLException 
	{
              
		try
		{
			String s = getString(columnIndex);
			// SQL NULL reads as 0.0; callers tell it from a real zero through wasNull.
			if (s==null)
				return 0.0;
				
			switch (getColumnType(columnIndex))
			{
				case Types.BIT :
				case Types.TINYINT : 
				case Types.BIGINT :
				case Types.LONGVARCHAR : 
				case Types.CHAR : 
				case Types.NUMERIC : 
				case Types.DECIMAL : 
				case Types.INTEGER : 
				case Types.SMALLINT : 
				case Types.FLOAT : 
				case Types.REAL : 
				case Types.DOUBLE : 
				case Types.VARCHAR : 
					try 
					{
						return new Double(s).doubleValue();
					}
					catch (Exception e)
					{
						throw new SQLException("Invalid field value for getXXX function.");
					}		
						
			}
			throw new SQLException("Invalid column Type for getXXX function.");
		}
		catch (Exception e1)
		{
			// Every exception from the try block, including the two SQLExceptions thrown inside
			// it, surfaces with this single message.
			throw new SQLException("Unexpected error from  getXXX function.");
		}
		
	}
	public short getShort(String columnName) throws SQLException 
	{
		return getShort(findColumn(columnName));
	}

	public short getShort(int columnIndex) throws SQLException 
	{
		return new Double(getDouble(columnIndex)).shortValue();
	}

	public byte getByte(String columnName) throws SQLException 
	{
		return getByte(findColumn(columnName));
	}

	public byte getByte(int columnIndex) throws SQLException 
	{
		return new Double(getDouble(columnIndex)).byteValue();
	}
	public boolean getBoolean(String columnName) throws SQLException 
	{
		return getBoolean(findColumn(columnName));
	}
	public boolean getBoolean(int columnIndex) throws SQLException 
	{
		// Nonzero after truncation means true: "2" gives true, while "0.5" truncates to 0 and
		// gives false.
		if ((new Double(getDouble(columnIndex)).intValue())==0)
			return false;
		else
			return true;
	}

	public java.math.BigDecimal getBigDecimal(String columnName, int scale) throws SQLException 
	{
		return getBigDecimal(findColumn(columnName),scale);
	}

	public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException 
	{
		String s;
		s=getString(columnIndex);
		if (s==null)
			return null;

		// Wire code 5 values are parsed straight from their string form, keeping every decimal
		// digit; "2.345" at scale 2 rounds half-down to 2.34, while "2.346" gives 2.35.
		if (columnTypes[columnIndex-1]==5)
		{
			return new BigDecimal(s).setScale(scale,BigDecimal.ROUND_HALF_DOWN);
		}
		
		
		switch (getColumnType(columnIndex))
		{
			case Types.BIT :
			case Types.TINYINT : 
			case Types.BIGINT :
			case Types.LONGVARCHAR : 
			case Types.CHAR : 
			case Types.NUMERIC : 
			case Types.DECIMAL : 
			case Types.INTEGER : 
			case Types.SMALLINT : 
			case Types.FLOAT : 
			case Types.REAL : 
			case Types.DOUBLE : 
			case Types.VARCHAR : 
					try 
					{
						Double d=new Double(s);
						// Other types pass through a double first, so the BigDecimal holds the
						// double's exact binary value before rounding; 0.1 at scale 2 still gives
						// 0.10.
						return new BigDecimal(d.doubleValue()).setScale(scale,BigDecimal.ROUND_HALF_DOWN);
					}
					catch (Exception e)
					{
						throw new SQLException("Invalid field value for getBigDecimal function.");
					}		
		}
		
		throw new SQLException("Invalid column Type for getBigDecimal function.");
	}

	/**
	 * Takes a 0-based index, unlike the public getters, and records the result in wasNull.
	 */
	public boolean isFieldNull(int  columnIndex) throws SQLException 
	{
		// Column index is here from 0
		if(!isValidColumn(columnIndex))
			throw new  SQLException("Error from RecordSet[IsFieldValueNull], not a valid field.");
		 if (rows.elementAt(columnIndex)==null)
		 {
			 wasNull=true;
			 return true;
		}
		else
		{
			wasNull=false;
			return false;
		}
		
	}
				
	/**
	 * Also 0-based; throws rather than returning false when queryType is not 0.
	 */
	public boolean isValidColumn(int columnIndex)throws SQLException 
	{
    		if ( this.queryType == 0 )
			return isValidIndex(columnIndex);
		else
		    	throw new  SQLException("Error from RecordSet,not a selection query.");
				
	}
	/**
	 * Returns false and clears all state once the last packet header has cleared moreRows. The
	 * packet after a last packet starts a new result. It must be of ROW_PACKET_TYPE, or reading
	 * ends.
	 */
	protected boolean advanceRow()
	{
		if(!moreRows)
		{
			reset();
			return false;
		}
		
		try
		{
			// Skip packets up to the last one of the current result; the next one starts a new row
			// header
			do
			{
				// Only a packet flagged as last ends the current result; any other packet is
				// consumed and the loop reads another.
				if ( lastPacket == 1)
				{
					// The reset clears the old metadata before readRowHeader replaces it. Clearing
					// the flag stops the same packet from being taken as a last packet again.
					reset();
					lastPacket=0;
					// Failure to read the packet after a last packet means no further result, so
					// moreRows is forced false.
					if (!readPacket())
					{
						moreRows=false;
						return false;
					}
					
					else if (packetType == ROW_PACKET_TYPE)
					{
						// readRowHeader parses the new metadata and leaves bufferPos on the first
						// row's indicator byte for readRow.
						if (!readRowHeader())
							return false;
						return true;
					}
					else
					{
						moreRows=false;
						return false;
					}
				}
			} while (readPacket());
		}
		catch(Exception e)
		{
			reset();
			moreRows= false;
  		        return false;
		}		
		
		// Reached when readPacket fails before a last packet appears.
		moreRows=false;
  		return false;
	}

	/**
	 * Decodes the metadata block: an unsigned column-count byte, then per column a type byte, a
	 * length byte, six length-prefixed strings (name, label, type name, schema, table, catalog), a
	 * flags byte, and for two types a precision and a scale byte. It builds local arrays and
	 * assigns them to the fields only at the end.
	 */
	private boolean parseMetadata(byte [] rowHeader)
	{
		int i, j;
		int columnCount;
		// Initialize all the values to be in the same order 
		// as in the row Header
		int [] columnTypes;
		int [] columnLengths;
		String [] columnNames;
		String [] typeNames;
		String [] columnLabels;
		String [] schemaNames;
		String [] tableNames;
		String [] catalogNames;
		byte [] columnFlags;
		int [] precisions;
		int [] scales;
		int length;
		
		i=0;
		// Read unsigned, so a count byte of 0xff gives 255 columns.
		columnCount=(rowHeader[i++] & 0xff);
		columnTypes = new int[columnCount];
		columnLengths = new int[columnCount];
		columnNames = new String[columnCount];
		typeNames = new String[columnCount];
		columnLabels = new String[columnCount];
		schemaNames = new String[columnCount];
		tableNames = new String[columnCount];
		catalogNames = new String[columnCount];
		columnFlags = new byte[columnCount];
		precisions = new int[columnCount];
		scales = new int[columnCount];


		for(j=0; j<columnCount; j++)
		{
			columnTypes[j] = rowHeader[i++]; 
			columnLengths[j] = rowHeader[i++]; 
			// A length of zero or less leaves the entry null and consumes no text bytes; text is
			// decoded with the platform default charset.
			length = rowHeader[i++];
			if (length > 0)
			{
				columnNames[j]=new String(rowHeader,i, length);
				i+=length;
		        }
			length = rowHeader[i++];
			if (length > 0)
			{
				columnLabels[j]=new String(rowHeader,i, length);
				i+=length;
		        }
			length = rowHeader[i++];
			if (length > 0)
			{
				typeNames[j]=new String(rowHeader,i, length);
				i+=length;
		        }
		
			length = rowHeader[i++];
			if (length > 0)
			{
				schemaNames[j]=new String(rowHeader,i, length);
				i+=length;
		        }

			length = rowHeader[i++];
			if (length > 0)
			{
				tableNames[j]=new String(rowHeader,i, length);
				i+=length;
		        }
			length = rowHeader[i++];
			if (length > 0)
			{
				catalogNames[j]=new String(rowHeader,i, length);
				i+=length;
		        }

			columnFlags[j] = (rowHeader[i++]); 
			// Only these column types carry precision and scale
			if((columnTypes[j] == 7) ||
			   (columnTypes[j] == 21))
			{
				// Wire code 7 maps to DOUBLE and 21 to FLOAT, whose getPrecision and getScale read
				// these arrays; code 19 also maps to DOUBLE but keeps 0.
				precisions[j] = rowHeader[i++];
				scales[j] = rowHeader[i++]; 
			}

		}
		
		// Replacing every field together keeps all the arrays sized to the same columnCount.
		this.columnCount = columnCount;
		this.columnNames =  columnNames;
		this.schemaNames = schemaNames;
		this.columnTypes = columnTypes;
		this.columnLengths = columnLengths;
		this.typeNames = typeNames;
		this.columnLabels = columnLabels;
		this.tableNames = tableNames;
		this.catalogNames = catalogNames;
		this.columnFlags= columnFlags;
		this.precisions = precisions;
		this.scales = scales;
		// Lets readRow read rows of the new result.
		this.exhausted = false;
		return true;

	}


	/**
	 * Scans from the start of the current packet body for the 0xa0 marker, reads a 2-byte metadata
	 * length and that many metadata bytes, hands them to parseMetadata, then moves to the first
	 * row indicator. Each step may cross into later packets, and a packet that fails to read or is
	 * not of ROW_PACKET_TYPE makes it return false.
	 */
	public boolean readRowHeader() 
	{
		// Find Global Indicator
		int pos=-1;
		int metadataLength;
		byte [] b = new byte[2];
		byte [] rowHeader;
		
		bufferPos=0;
		while (bufferPos<=bodyLength)
		{
			// At the end of the body the next packet is loaded; readPacket sets bufferPos to 0, so
			// the scan goes on at its first byte.
			if (bufferPos==bodyLength)   // new packet
			{
				if (!readPacket())
					return false;
				else 
				{
					if (packetType!=ROW_PACKET_TYPE)
						return false;
				}
			}
			if ((packetBuffer[bufferPos])==(byte)0xa0)
				break;
			else
				bufferPos++;
		}

		// Get meta data length
		bufferPos++;
		// The two length bytes may straddle a packet boundary, so each is read with the boundary
		// check.
		for (int j=0; j<2; j++)
		{
			if (bufferPos==bodyLength)   // new packet
			{
				if (!readPacket())
					return false;
				else 
				{
					if (packetType!=ROW_PACKET_TYPE)
						return false;
				}
			}
			b[j]= packetBuffer[bufferPos++];
		}
		metadataLength = BinaryDecoder.readShort(b);
		// A negative length cannot size the array, so the header is rejected.
		if (metadataLength < 0)
			return false;
		rowHeader=new byte[metadataLength];  
		// Get metadata

		for (int j=0; j<metadataLength; j++)
		{
			if (bufferPos==bodyLength)   // new packet
			{
				if (!readPacket())
					return false;
				else 
				{
					if (packetType!=ROW_PACKET_TYPE)
						return false;
				}
			}
			rowHeader[j]= packetBuffer[bufferPos++];
		}
		// bufferPos now points just past the metadata bytes.
		parseMetadata(rowHeader); 
		
		// Find the start of 1st row  
		
		while (bufferPos==bodyLength || (packetBuffer[bufferPos]!=-47  && packetBuffer[bufferPos]!=-3)) // d1 & fd
		{
			if (bufferPos==bodyLength)   // new packet
			{
				if (!readPacket())
					return false;
				else 
				{
					if (packetType!=ROW_PACKET_TYPE)
						return false;
					// Set to -1 so the increment below lands on 0 and the new packet's first byte
					// is tested.
					bufferPos=-1;
				}
			}
			bufferPos++;
		}
		// bufferPos is left on the 0xd1 or 0xfd byte, which readRow reads as its indicator.
		return true;
	}

	/**
	 * Reads an 8-byte header and then the body into packetBuffer, setting bufferPos to 0. It
	 * returns false when parseHeader rejects the header, the body length falls outside 0 to 512,
	 * the stream ends within the body, or any exception occurs.
	 */
	public boolean readPacket()
	{
		int h;
		int i;
		try 
		{
			for (i=0; i< HEADER_SIZE; i++)
			{
				h=input.read();
				headerBuffer[i] = (byte)h;
			}
			if(parseHeader(headerBuffer) == false)
				return false;
			// The header's length counts the header itself: a length of 520 leaves a 512-byte
			// body, the most packetBuffer holds, while 521 is rejected.
			bodyLength = packetLength - HEADER_SIZE;
			if (bodyLength < 0 || bodyLength > packetBuffer.length)
			{
				DriverManager.println("Invalid packet length from readnext Packet[RecordSet]");
				return false;
			}
			for (i=0; i<bodyLength; i++)
			{
				h=input.read();
				if (h<0)
					return false;
				packetBuffer[i] = (byte)h;
			}

			bufferPos=0;
		}
		catch (Exception e)
		{
			DriverManager.println("Exception from readnext Packet[RecordSet]");
			return false;
		}	
		return true;
	}

	/**
	 * Fills packetType, lastPacket, packetLength, sequence and moreRows from the offsets listed in
	 * the HEADER_SIZE comment; bytes 6 and 7 are not read.
	 */
	private boolean parseHeader(byte [] headerBuffer)
	{

		byte [] b = new byte[2];

		if(headerBuffer.length != HEADER_SIZE)
			return false;

		packetType = headerBuffer[0];
		lastPacket = headerBuffer[1];
		b[0] = headerBuffer[2];
		b[1] = headerBuffer[3];
		packetLength = BinaryDecoder.readShort(b);
		sequence = headerBuffer[4];
		// Only the value 1 sets moreRows; any other byte clears it.
		if(headerBuffer[5] == 1)
			moreRows = true;
		else
			moreRows = false;

		return true;

	}
	public boolean hasMoreRows()
	{
		return moreRows;
	}

	/**
	 * Reads one row at bufferPos: an indicator byte, a null bitmap, then one value per non-null
	 * column in metadata order. Returns false without consuming anything once exhausted, and sets
	 * exhausted when the indicator does not start a row or a value fails to decode.
	 */
	public boolean readRow() throws SQLException 
	{
		if (exhausted)
			return false;
		rows=null;
		// A new Vector for each row, so a Vector taken earlier from rows or passed to setRows
		// keeps its old contents.
		rows = new Vector();
		int i;
		int numColumn = columnCount;
		byte nullIndicator=readByte();
		
		
		if (nullIndicator==-3)   // row rejected
		{
			exhausted=true;
			// Consume the 4-byte code and the byte that follows it
			i=BinaryDecoder.readInt(readBytes(4));
			i=readByte() & 0xff;
			return false;
		}
		else if (nullIndicator!=-47)
		{
			exhausted=true;
			return false;
		}
			
		boolean [] nullColumns=new boolean[numColumn];

		// Get the length of the null bitmap
		int numColumnByte=(numColumn)/8;
		if (numColumn%8!=0)
			numColumnByte++;
		int tmpIndex;
		int n=0;
		byte [] nullBitmap= readBytes(numColumnByte);
		try
		{
			int mask=1;
			// Bitmap bytes are read from last to first, bits from lowest to highest
			for (int k=nullBitmap.length-1; k>-1; k--)
			{
				// With 10 columns and bitmap bytes [b0, b1], columns 1 to 8 take bits 0 to 7 of b1
				// and columns 9 and 10 take bits 0 and 1 of b0; a set bit means NULL.
				mask=1;
				if (n>=numColumn)
					break;
				while (mask<256 && n<numColumn) 
				{
					tmpIndex=mask & 0x000000ff;
					int bit=nullBitmap[k] & tmpIndex;
					mask=tmpIndex*2;
					if (bit==0)
						nullColumns[n]=false;
					else
						nullColumns[n]=true;
					n++;
				}  //end while
			}  //end for

			// A NULL column consumes no body bytes and stores null, so every column keeps its slot
			// in rows.
			for (i=0;i<numColumn;i++)
			{
				if (nullColumns[i]!=true)
				{
					if (!readColumnValue(columnTypes[i],columnLengths[i]))
					{
						exhausted=true;
						return false;
					}
				}
				else
					rows.addElement(null);
			}

		return true;
		}
		catch (Exception e)
		{
			return false;
		}
		
		
	}


	/**
	 * Decodes one value of the given wire type from the body, across packet boundaries, and
	 * appends it to rows. Any exception, such as a failed packet read, makes it return false with
	 * nothing appended for that column.
	 */
	private boolean readColumnValue(int columnType,int fieldLength)
	{
		
		byte [] b;
		String tmpString;
		int strLength;
		try{
		switch (columnType)
			{
	
			// Stored as the string "1" for byte 1 and "0" for any other byte.
			case 1 : //  BOOLEAN
			    	byte tmpBoolean= readByte();
			    	String s;
			    	if (tmpBoolean==(byte)1)
			    		s= new String("1");
			    	else
			    		s= new String("0");
		    		rows.addElement(s);
				break;
			case 3 : //INT
			    	     b=readBytes(4); 
			    	     rows.addElement(new Integer(BinaryDecoder.readInt(b)));
			    	     break;
		   	// Code 5 is also the type isCurrency reports and getBigDecimal parses without a
		   	// double.
		   	case 5 :
			    	BigDecimal db = BinaryDecoder.readBigDecimal(readBytes(8));   // Decimal is always 8 bytes.
		    		rows.addElement(db);
			    	
			    	break;
			case 7 :
			case 19 :
				b=readBytes(8); 
			    	rows.addElement(new Double(BinaryDecoder.readDouble(b)));
			    	break;	
			// Four bytes decoded by BinaryDecoder.readDate, unlike the eight-byte code 23 below.
			case 8 : //TIMESTAMP
		    		Timestamp t = BinaryDecoder.readDate(readBytes(4));
		    		rows.addElement(t);
				break;
			case 10 :
			case 26 :
					// The length byte, read unsigned, counts characters of two bytes each: a
					// length of 5 reads 10 bytes.
					strLength=readByte() & 0xff;
				    	tmpString = ProtocolConnection.decodeString(readBytes(strLength*2));
					rows.addElement(tmpString);
					break;
			// A 4-byte length comes before the raw bytes, which are kept one char a byte
			// (ISO-8859-1).
			case 11 :
			case 17 :
				String a= new String(readBytes(BinaryDecoder.readInt(readBytes(4))), StandardCharsets.ISO_8859_1);
			    	rows.addElement(a);
				break;			
			 case 12 :
		    		// As with codes 11 and 17, a 4-byte length precedes the data, but these bytes
		    		// are decoded by ProtocolConnection.decodeString.
		    		tmpString = ProtocolConnection.decodeString(readBytes(BinaryDecoder.readInt(readBytes(4))));
		    		rows.addElement(tmpString);
		    		break;
			case 15 :
			case 24 :
				// A 1-byte unsigned length, so at most 255 bytes, then raw bytes kept one char per
				// byte.
				strLength=readByte() & 0xff;
			    	tmpString = new String(readBytes(strLength), StandardCharsets.ISO_8859_1);
			    	rows.addElement(tmpString);
				break;
			   case 21 :
				b=readBytes(4); 
			    	rows.addElement(new Float(BinaryDecoder.readFloat(b)));
			        break;	
			case 23 :
				Timestamp time = BinaryDecoder.readTimestamp(readBytes(8));
			    	rows.addElement(time);
				break;	
			 case 25 :
			    	b=readBytes(2);
			    	// The 2-byte value is stored as an Integer, matching getColumnClassName for
			    	// code 25.
			    	rows.addElement(new Integer(BinaryDecoder.readShort(b)));
			    	break;
		    	case 27 :
				Byte tinyInt = new Byte(readByte());
				rows.addElement(tinyInt); 
			      	break;
			   default:
				   // The fieldLength from the metadata gives how many bytes to skip so later
				   // columns stay aligned; the column then reads as a marker string naming the
				   // code.
				   readBytes(fieldLength); // go on reading and discard the unknown types
			    	   rows.addElement(new String(new StringBuffer("Invalid field type.[").append(columnType).append("]").toString()));
			    	   break;	
		}
		}catch(Exception ex){
			return false;
		}
		return true;
	}
			
	/**
	 * Copies length bytes from the body, loading further packets whenever bufferPos reaches
	 * bodyLength. Any failure, a negative length included, becomes an SQLException with one fixed
	 * message.
	 */
	private byte[] readBytes(int length) throws SQLException 
	{
		ByteArrayOutputStream resultBytes;
		int i;
		
		try
		{
			if (length < 0)
				throw new SQLException("Cannot read next packet from getNextBytes");
			// Initial capacity is capped at the buffer size, so a large length is not allocated at
			// once; the stream grows as bytes arrive.
			resultBytes= new ByteArrayOutputStream(Math.min(length, packetBuffer.length));
			for (i=0; i<length; i++)
			{
				if (bufferPos==bodyLength)            // if data at packet boundary get next packet
				{
					if(!readPacket())
						throw new SQLException("Cannot read next packet from getNextBytes");
				}
				resultBytes.write(packetBuffer[bufferPos++]);
			} 
			return resultBytes.toByteArray();
		}
		catch (Exception e)
		{
			throw new SQLException("Cannot read next packet from getNextBytes");
		}
	}

	/**
	 * Single-byte form of readBytes with the same packet-boundary rule.
	 */
	private byte readByte() throws SQLException 
	{
		try
		{
			if (bufferPos==bodyLength)            // if data at packet boundary get next packet
			{
				if(!readPacket())
					throw new SQLException("Cannot read next packet from getNextByte");
			}
			return packetBuffer[bufferPos++];
		}
		catch (Exception e)
		{
			throw new SQLException("Cannot read next packet from getNextByte");
		}
	}

	/**
	 * Matches names case-insensitively and returns the 1-based index of the first match, skipping
	 * columns with no name. No match gives -1, which the getters turn into column index -2 and
	 * reject as invalid.
	 */
	public int findColumn(String columnName)throws SQLException  
	{
		if ( this.queryType == 0 )
		{
			if (columnCount <1)
				throw new  SQLException("Error from RecordSet[findColumn], column count not set.");
			
			if (columnNames.length <1)
				throw new  SQLException("Error from RecordSet[findColumn], empty field name array");
			
			for (int i=0; i<columnCount; i++)
			{
				if(columnNames[i]!=null && columnNames[i].equalsIgnoreCase(columnName))
					return i+1; // adding 1 because the column index starts from 1
			}
			return -1;
		}
		else
		    	throw new  SQLException("Error from RecordSet[findColumn], not a selection query.");
	}
	/**
	 * Each isXxx method takes a 1-based index and converts it to the 0-based form isValidColumn
	 * checks.
	 */
	public boolean isSigned(int columnIndex)throws SQLException  
	{
		columnIndex=columnIndex-1;
		if (!isValidColumn(columnIndex))
			throw new  SQLException("Not a valid query/field");
			
		// Each flag bit answers one of the isXxx methods below: 0x01 signed, 0x02 searchable,
		// 0x04 read-only, 0x08 definitely writable, 0x10 writable, 0x20 case sensitive, 0x40
		// nullable, 0x80 auto-increment.
		if ((columnFlags[columnIndex] & 0x01) != 0)
			return true;
		else
			return false;
	}
	public boolean isSearchable(int columnIndex)throws SQLException  
	{
		columnIndex=columnIndex-1;
		if (!isValidColumn(columnIndex))
			throw new  SQLException("Not a valid query/field");
			
		if ((columnFlags[columnIndex] & 0x02) != 0)
			return true;
		else
			return false;
	}
	public boolean isReadOnly(int columnIndex)throws SQLException  
	{
		columnIndex=columnIndex-1;
		if (!isValidColumn(columnIndex))
			throw new  SQLException("Not a valid query/field");
			
		if ((columnFlags[columnIndex] & 0x04) != 0)
			return true;
		else
			return false;
	}

	public boolean isDefinitelyWritable(int columnIndex)throws SQLException  
	{
		columnIndex=columnIndex-1;
		if (!isValidColumn(columnIndex))
			throw new  SQLException("Not a valid query/field");
			
		if ((columnFlags[columnIndex] & 0x08) != 0)
			return true;
		else
			return false;
	}
	public boolean isWritable(int columnIndex)throws SQLException  
	{
		columnIndex=columnIndex-1;
		if (!isValidColumn(columnIndex))
			throw new  SQLException("Not a valid query/field");
			
		if ((columnFlags[columnIndex] & 0x10) != 0)
			return true;
		else
			return false;
	}

	public boolean isCaseSensitive(int columnIndex)throws SQLException  
	{
		columnIndex=columnIndex-1;
		if (!isValidColumn(columnIndex))
			throw new  SQLException("Not a valid query/field");
			
		if ((columnFlags[columnIndex] & 0x20) != 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns 1 or 0, the values of ResultSetMetaData.columnNullable and columnNoNulls.
	 */
	public int isNullable(int columnIndex)throws SQLException  
	{
		columnIndex=columnIndex-1;
		if (!isValidColumn(columnIndex))
			throw new  SQLException("Not a valid query/field");
			
		if ((columnFlags[columnIndex] & 0x40) != 0)
			return 1;
		else
			return 0;
	}
	
	public boolean isAutoIncrement(int columnIndex)throws SQLException  
	{
		columnIndex=columnIndex-1;
		if (!isValidColumn(columnIndex))
			throw new  SQLException("Not a valid query/field");
			
		if ((columnFlags[columnIndex] & 0x80) != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * True only for wire code 5, the type readColumnValue decodes as an 8-byte BigDecimal.
	 */
	public boolean isCurrency(int columnIndex)throws SQLException 
	{
		columnIndex=columnIndex-1;
		if (!isValidColumn(columnIndex))
			throw new  SQLException("Not a valid query/field");
			
		if (columnTypes[columnIndex]== 5)
			return true;
		
		return false;

	}

	/**
	 * Checks queryType, then the array length, then the index, each with its own SQLException;
	 * getTableName keeps the same order.
	 */
	public String  getSchemaName(int columnIndex)throws SQLException  
	{
		columnIndex=columnIndex-1;	
		if ( this.queryType == 0 )
		{
			
			if (schemaNames.length <1)
				throw new  SQLException("Error from RecordSet[getTableName], empty source table name array.");
			if (!isValidIndex(columnIndex))
				throw new  SQLException("Error from RecordSet[getTableName], invaid column index.");
			return schemaNames[columnIndex];
				
		}
		else
		    	throw new  SQLException("Error from RecordSet[getTableName], not a selection query.");
	}

	public String  getTableName(int columnIndex)throws SQLException  
	{
		columnIndex=columnIndex-1;	
		if ( this.queryType == 0 )
		{
			
			if (tableNames.length <1)
				throw new  SQLException("Error from RecordSet[getTableName], empty source table name array.");
			if (!isValidIndex(columnIndex))
				throw new  SQLException("Error from RecordSet[getTableName], invaid column index.");
			return tableNames[columnIndex];
				
		}
		else
		    	throw new  SQLException("Error from RecordSet[getTableName], not a selection query.");
	}
	/**
	 * Maps wire type codes to java.sql.Types; codes with no case, such as 24, give OTHER, which
	 * the numeric and date getters reject.
	 */
	int  toSqlType(int type)
	{
		switch (type)
		{
			case 1 : 
			case 9 : 
			    	return Types.BIT;    
			case 3 :  
			    	return Types.INTEGER;    
			case 4 : 
				return Types.NUMERIC;
			case 5 : 
				return Types.NUMERIC;    
			case 6 : 
				return Types.REAL;    
			case 7 : 
			case 19 : 
				return Types.DOUBLE;    
			case 8 : 
				return Types.DATE;    
			case 10 :
			case 26 :
				return Types.VARCHAR;
			case 11 : 
				return Types.LONGVARBINARY;    
			case 12 : 
				return Types.LONGVARCHAR;    
			case 15 : 
			case 17 : 
			    	return Types.VARBINARY;
			case 16 : 
				return Types.BIGINT;
			case 18 : 
				return Types.CHAR;
			case 20 : 
				return Types.DECIMAL;
			case 21 : 
				return Types.FLOAT;
			case 22 : 
			case 23 : 
		    		return Types.TIMESTAMP;    
			case 25 :
				return Types.SMALLINT;
			case 27 :
				return Types.TINYINT;
			default : 
				return Types.OTHER;
		}
	
	}
	/**
	 * NUMERIC columns (wire codes 4 and 5) report a fixed scale of 4; FLOAT and DOUBLE report the
	 * metadata scale; all others 0.
	 */
	public int getScale(int columnIndex)throws SQLException 
	
	{
		switch (getColumnType(columnIndex))
		{
			case Types.NUMERIC : 
				return 4; 
			case Types.FLOAT : 
			case Types.DOUBLE : 
				return scales[columnIndex -1]; 
			 
		}
		return 0;
	}
	/**
	 * Fixed precisions by SQL type, except FLOAT and DOUBLE, which use the metadata byte; unlisted
	 * types give 0.
	 */
	public int getPrecision(int columnIndex)throws SQLException 
	{
		
		switch (getColumnType(columnIndex))
		{
			case Types.BIT : 
			case Types.BINARY : 
			case Types.CHAR : 
				return 1; 
			case Types.TINYINT : 
				return 3; 
			case Types.LONGVARBINARY :
			case Types.LONGVARCHAR : 
				return 0;
			case Types.VARBINARY : 
				return 16; 
			case Types.NUMERIC : 
				return 19; 
			case Types.INTEGER : 
				return 10; 
			case Types.SMALLINT : 
				return 5; 
			case Types.FLOAT : 
			case Types.DOUBLE : 
				return precisions[columnIndex -1]; 
			case Types.REAL : 
				return 7; 
 			case Types.VARCHAR : 
				return 255;
			case Types.DATE : 
			case Types.TIMESTAMP : 
				return 19; 
			
		}
	
		return 0;
	}

	/**
	 * Class names follow the wire code rather than the SQL type; codes 11, 12 and 17 and any
	 * unlisted code report java.lang.String.
	 */
	public String  getColumnClassName(int columnIndex)throws SQLException 
	{
		String returnString;
		columnIndex=columnIndex-1;	
		if ( this.queryType == 0 )
		{
			if (columnTypes.length <1)
					throw new  SQLException("Error from RecordSet[getColumnType], empty field type array.");
				if (!isValidIndex(columnIndex))
					throw new  SQLException("Error from RecordSet[getColumnType], invalid column index.");
					
				
		}
		else
		    	throw new  SQLException("Error from RecordSet[getColumnType], not a selection query.");
		    	
		String prefix = "java.lang.";
		switch (columnTypes[columnIndex])
		{
			case  1		: 
			    	returnString = prefix+"Boolean";		    			    	       		
			    	break;
			case  3		: 
			case  4		: 
			    	returnString = prefix + "Integer";
				break;
			case  5       	: 
			    	returnString = "java.math.BigDecimal";
				break;
			case  7		: 
			case  19	: 
			    	returnString =prefix + "Double";		    			    	
			    	break;
			case  8		: return "java.sql.Timestamp";
			case  10		: 
			case  24		: 
			case  26		: 
			    	return "java.lang.String";	
			case  11		: 
			case  12		: 
			case  17		: 
			    	return "java.lang.String";	
			case  21	: 
			    	returnString = prefix + "Float";
				break;
			case  23	: 
		    		return "java.sql.Timestamp";
			case  25		: 
			    	returnString =prefix + "Integer";
				break;
			case  27		: 
			    	returnString =prefix + "Byte";
				break;
			    	
			default : return "java.lang.String";
		
		}		
		return returnString;
	}
	public String  getColumnTypeName(int columnIndex)throws SQLException 
	{
		columnIndex=columnIndex-1;	
		if ( this.queryType == 0 )
		{
			
			if (typeNames.length <1)
				throw new  SQLException("Error from RecordSet[getColumnType], empty field type array.");
			if (!isValidIndex(columnIndex))
				throw new  SQLException("Error from RecordSet[getColumnType], invalid column index.");
				
			return typeNames[columnIndex];
		}
		else
		    	throw new  SQLException("Error from RecordSet[getColumnType], not a selection query.");
		    	
	}
	/**
	 * Validates the 1-based index and returns the mapped SQL type; most typed getters choose their
	 * conversion from it.
	 */
	public int  getColumnType(int columnIndex)throws SQLException 
	{
		columnIndex=columnIndex-1;	
		if ( this.queryType == 0 )
		{
			if (columnTypes.length <1)
				throw new  SQLException("Error from RecordSet[getColumnType], empty field type array.");
			if (!isValidIndex(columnIndex))
				throw new  SQLException("Error from RecordSet[getColumnType], invalid column index.");
				
			return toSqlType(columnTypes[columnIndex]);
		}
		else
		    	throw new  SQLException("Error from RecordSet[getColumnType], not a selection query.");
		    	
	}
	public String getColumnLabel(int columnIndex)throws SQLException 
	{
		columnIndex=columnIndex-1;	
		if ( this.queryType == 0 )
		{
			if (columnLabels.length <1)
				throw new  SQLException("Error from RecordSet[getColumnName], empty field name array.");
			if (!isValidIndex(columnIndex))
				throw new  SQLException("Error from RecordSet[getColumnName], invalid column index.");
				
			return columnLabels[columnIndex];
		}
		else
		    	throw new  SQLException("Error from RecordSet[getColumnName], not a selection query.");
	}

	public String getColumnName(int columnIndex)throws SQLException 
	{
		columnIndex=columnIndex-1;	
		if ( this.queryType == 0 )
		{
			if (columnNames.length <1)
				throw new  SQLException("Error from RecordSet[getColumnName], empty field name array.");
			if (!isValidIndex(columnIndex))
				throw new  SQLException("Error from RecordSet[getColumnName], invalid column index.");
				
			return columnNames[columnIndex];
		}
		else
		    	throw new  SQLException("Error from RecordSet[getColumnName], not a selection query.");
	}

	/**
	 * Fixed widths by SQL type; -1 for BIGINT, NULL, OTHER and any unlisted type.
	 */
	public int getColumnDisplaySize(int columnIndex)throws SQLException 
	{
		switch (getColumnType(columnIndex))
		{
			case Types.BIT		: 
			case Types.BINARY	: 
			case Types.CHAR		: 
				return 1;
			case Types.TINYINT       :
				return 4; 
			case Types.BIGINT       :
				return -1;
			case Types.LONGVARBINARY	: 
			case Types.VARBINARY	: 
			case Types.LONGVARCHAR	: 
			    	return Integer.MAX_VALUE;
			case Types.NULL		: 
			case Types.OTHER		: 
				return -1;			    	       		
			case Types.NUMERIC	: 
			case Types.DECIMAL	: 
			case Types.DOUBLE	: 
			    	return 22;
			case Types.INTEGER	: 
			    	return 11;
			case Types.SMALLINT	: 
			    	return 6;
			case Types.FLOAT	: 
			case Types.REAL		: 
			    	return 13;
 			case Types.VARCHAR	: 
		    		return 255;
			case Types.DATE		: 
			    	return 10;
			case Types.TIME		: 
			    	return 8;
			case Types.TIMESTAMP	: 
		    		return 19; 
			default : break;
		
		
		}
		return -1;
	
	}
		
	public String getCatalogName(int columnIndex)throws SQLException 
	{
		columnIndex=columnIndex-1;	
		if ( this.queryType == 0 )
		{
			if (catalogNames.length <1)
				throw new  SQLException("Error from RecordSet[getCatalogName], empty field catalog name array.");
			if (!isValidIndex(columnIndex))
				throw new  SQLException("Error from RecordSet[getColumnCount], invalid column index.");
				
			return catalogNames[columnIndex];
		}
		else
		    	throw new  SQLException("Error from Access RecordSet[getCatalogName], not a selection query. ");
	}

	
	/**
	 * -1 means no metadata has been parsed since construction or the last reset.
	 */
	public int getColumnCount()throws SQLException 
	{
		if (columnCount==-1)
		    	throw new  SQLException("Error from Access RecordSet[getColumnCount], column count not set.");
		    	
		if ( this.queryType == 0 )
			return columnCount;
		else
		    	throw new  SQLException("Error from Access RecordSet[getColumnCount], not a selection query.");
		    	
	}	
				
	/**
	 * 0-based; with columnCount at -1 no index passes.
	 */
	private boolean isValidIndex(int index) 
	{
		if (index >= this.columnCount || index <0)
			return false;
		else
			return true;
	}

	
	/**
	 * Builds a RecordSet that shares, not copies, the metadata arrays and both packet buffers, and
	 * takes over the packet position. The copy has no input stream, an empty rows Vector, moreRows
	 * false and queryType at its default 0, and reading through either object changes the buffer
	 * contents the other sees.
	 */
	public RecordSet copy() 
	{
		RecordSet newRecordSet = new RecordSet();
		newRecordSet.columnTypes = this.columnTypes; 
		newRecordSet.columnLengths = this.columnLengths;
		newRecordSet.columnNames = this.columnNames;
		newRecordSet.typeNames = this.typeNames;
		newRecordSet.schemaNames = this.schemaNames;
		newRecordSet.columnLabels = this.columnLabels;
		newRecordSet.tableNames = this.tableNames;
		newRecordSet.catalogNames = this.catalogNames;
		newRecordSet.columnFlags= this.columnFlags;
		newRecordSet.precisions = this.precisions;
		newRecordSet.scales = this.scales;
		newRecordSet.wasNull= this.wasNull;
		newRecordSet.lastPacket= this.lastPacket;
		newRecordSet.packetLength= this.packetLength;
		newRecordSet.packetType= this.packetType;
		newRecordSet.sequence= this.sequence;	
		newRecordSet.bodyLength = this.bodyLength;
		newRecordSet.bufferPos = this.bufferPos;	
		newRecordSet.headerBuffer= this.headerBuffer;	
		newRecordSet.packetBuffer= this.packetBuffer;	 
		newRecordSet.exhausted = this.exhausted;
		newRecordSet.columnCount = this.columnCount;
		return newRecordSet;

	}
	/**
	 * Clears metadata, packet position and buffers, and empties rows in place; moreRows, input and
	 * queryType are kept.
	 */
	public void reset()
	{
		this.columnTypes = null; 
		this.columnLengths = null;
		this.columnNames = null;
		this.typeNames = null;
		this.schemaNames = null;
		this.columnLabels = null;
		this.tableNames = null;
		this.catalogNames = null;
		this.columnFlags= null;
		this.precisions = null;
		this.scales = null;
		this.wasNull= false;
		this.lastPacket= -1;
		this.packetLength= -1;
		this.packetType= -1;
		this.sequence= -1;	
		this.bodyLength = -1;
		this.bufferPos = -1;	
		for (int i=0; i<HEADER_SIZE; i++)
			headerBuffer[i]=0;
		
		
		// 512 matches the packetBuffer size set in the constructor.
		for (int i=0; i<512; i++)
			this.packetBuffer[i]=0;
	     	this.exhausted = false;
	     	this.columnCount = -1;
	     	// removeAllElements empties the current Vector itself, so a Vector given through
	     	// setRows is emptied too.
	     	this.rows.removeAllElements();
	}
	
	
	/**
	 * Installs a Vector as the current row; getters read it by 0-based position, so it needs one
	 * entry per column.
	 */
	public void setRows(Vector v)
	{
		rows=v;
	}
			

	 /**
	  * bufferPos and columnCount start at -1, so no packet byte or column index is valid until
	  * readPacket and readRowHeader run.
	  */
	 public RecordSet()
	 {
	 	bufferPos= -1;
	 	headerBuffer = new byte[HEADER_SIZE];
	 	packetBuffer= new byte[512];
	 	exhausted=false;
		moreRows=false;
	 	columnCount=-1;	
		rows= new Vector();
		wasNull = false;
	 }

}
