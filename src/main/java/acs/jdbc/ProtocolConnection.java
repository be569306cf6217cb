/*
 * Implements the client side of a packet protocol over a TCP socket for a JDBC driver. connect
 * writes a fixed-layout login and reads the reply; executeQuery and sendStatement then send SQL as
 * two-byte-per-character query packets and read one reply packet. Every packet starts with an
 * eight-byte header, which parseHeader splits into fields shared by the read methods, and packets
 * sent are at most 512 bytes. A reply is an error, thrown as SQLException, or an update count, or
 * the first row packet, whose header, buffers and stream are handed to a RecordSet for further
 * reading. A socket timeout drops the connection and logs in again with the stored parameters.
 */
package acs.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Timestamp;
import java.util.Vector;

class ProtocolConnection
{
	/* State and Status Variables */
	
	int isolationLevel;
	/**
	 * When true, byte 4 of every query packet is 0; when false it carries isolationLevel instead.
	 */
	boolean autoCommit;
	/**
	 * Set by timedOut to true when a reconnect happened while autoCommit was off, since the new
	 * login is a new session.
	 */
	boolean transactionLost;
	/**
	 * True only when the last parsed header was of RecordSet.ROW_PACKET_TYPE with byte 5 equal to
	 * 1; copied into the RecordSet.
	 */
	private boolean moreRows;
	private boolean closedFlag;
	
	/**
	 * headerBuffer holds the eight header bytes and packetBuffer the body of the packet last read;
	 * readResponse hands these same arrays to the RecordSet, so later packet reads overwrite what
	 * it sees.
	 */
	private byte packetBuffer[],headerBuffer[];
	/**
	 * Index of the next unread byte in packetBuffer; readNextPacket sets it to 0.
	 */
	private int readOffset; 
	/**
	 * Fields of the header last parsed by parseHeader; packetBodyLength is packetLength minus the
	 * eight header bytes.
	 */
	private int packetBodyLength,packetStatus,packetType,packetLength,lastPacket;
	/**
	 * parseField appends one decoded value per field, in field order.
	 */
	Vector rowValues;
	/**
	 * Result state of the current statement; resetState replaces it with a fresh RecordSet before
	 * each statement.
	 */
	private RecordSet state;
	
	/**
	 * Holds bytes 12 to 511 of a successful login reply, exactly 500 bytes, and is passed on to
	 * the metadata object.
	 */
	protected byte loginData[];
	/**
	 * -1 means no count; set from the first four body bytes of a reply whose status byte is
	 * nonzero.
	 */
	private int updateCount = -1;

	/**
	 * The login values below are kept after connect so that timedOut can log in again with the
	 * same ones; sendLoginPacket writes each into its fixed slot.
	 */
	protected String mdwPath;
	protected int programMinorVersion;
	protected int programMajorVersion;
	protected int protocolMinorVersion;
	protected int protocolMajorVersion;
	protected String dbLibraryName;
	protected String serverName;
	protected String application;
	protected String hostProcessName;
	protected String databaseLanguage;
	protected String userPassword;
	protected String userName;
	protected String databasePassword;
	protected String dbPath;
	protected int portNumber;
	protected String hostName;
	protected boolean connected;
	
	/* Connection Streams */
	
	OutputStream outputStream;
	/**
	 * Both streams come from the socket in connect, or from the caller in connectWithStreams.
	 */
	InputStream inputStream;
	
	/* Connection Socket */
	
	Socket socket;

	/* Constants */
	
	static final int
		HEADER_SIZE =  8,		
		PACKET_CLOSE = 6,		//Marks the end of communication.
		PACKET_ERROR =  8,		//The packet is an error message, no further processing required.
		PACKET_RESULT_ROW =  7,
		PACKET_STATUS_DONE =6,
		PACKET_RESULT_END = 5,
		PACKET_QUERY =      4,	
		PACKET_FIELD =      3,
		PACKET_LOGIN_RESPONSE = 2,
		PACKET_LOGIN =     1,
		HEADER_LENGTH = 8,
		PACKET_SIZE = 512;

	/**
	 * Sends an eight-byte close packet: type 6, last-packet flag 1 and length 0x0008 in bytes 2
	 * and 3, then skips an eight-byte reply. An IOException is caught and turned into false, so
	 * disconnect goes on to close the socket either way.
	 */
	private boolean sendClose()throws IOException
	{
		try{
			byte buffer[];
			buffer = new byte[HEADER_SIZE];
			buffer[0]= PACKET_CLOSE;  /* type */
			buffer[1] = (byte)1;           /* last packet */
			buffer[2] = buffer[3] = (byte)0;
			buffer[3] = (byte)HEADER_SIZE;
			outputStream.write(buffer);
			inputStream.skip(HEADER_SIZE);  //Skip the Close response from the server.	
			return true;
		}
		
		catch(IOException ioEx){
			
			Driver.logMessage("Error from function sending Close Packet");
			return false;
		}
	}
	
		/**
		 * Sleeps for the given milliseconds and swallows any exception, interruption included, so
		 * callers never see one.
		 */
		public static void pause(long milliSec)
		{
			try{
				Thread.sleep(milliSec);
			}
			catch(Exception ex)
			{
		
			}
		}
	
	/**
	 * Sets the socket read timeout in seconds; 0 means no timeout under Socket.setSoTimeout.
	 * Negative values are rejected before the socket is touched. Once set, a blocked read throws
	 * SocketTimeoutException, which the reply readers pass to timedOut.
	 */
	void setTimeout(int seconds)throws SQLException
	{
		if(seconds < 0)
		{
			throw new SQLException("Illegal Timeout");
					
		}	
		
		try{
			socket.setSoTimeout(seconds * 1000);
		}
		catch(SocketException sockEx)
		{
			throw new SQLException();
		}
	}
	
	
	
	
	/**
	 * Joins byte pairs into characters, low byte first, so 0x41 0x00 becomes 'A'; the input holds
	 * two bytes per character and so has an even length. It is the inverse of encodeString.
	 */
	public static String decodeString(byte[] source)
	{
		StringBuffer returnBuffer = new StringBuffer(PACKET_SIZE);
		int sourceLength = source.length;
		
		for(int i = 0; i < sourceLength; i+=2)
		{
			returnBuffer.append((char)(((source[i]&0x00FF))+ (((source[i+1]&0x00FF))<<8)));
		}
		
		return returnBuffer.toString();
	}
	
	
	/**
	 * Splits each character into its low then its high byte, so "Ab" gives 0x41 0x00 0x62 0x00.
	 */
	private  static byte[] encodeString(String query)
	{
		char[] data = query.toCharArray();
		byte bResult[] = new byte[2*data.length];
		
		for(int i=0; i< data.length; i++) 
		{        
			bResult[2*i]   = (byte)data[i];
			bResult[2*i+1] = (byte)(data[i]>>8);
		}
		
		return bResult;
	}
	
	//Sends the query in pieces of at most one packet each.
	private boolean sendQuery(String query)
	{
		// Each piece has an eight-byte header and up to 504 data bytes. A 300-character query is
		// 600 bytes: the first piece is a full 512-byte packet, flag 0, length 0x0200, carrying
		// 504 bytes; the second carries the other 96 in a 104-byte packet with flag 1 and length
		// 0x0068. An IOException gives false, possibly after some pieces were already written.
		int i, index;
	    int tuple_length;
		int size;
		byte pieceBuffer[], dataBuffer[];
		int iSentPieceLength;
		
		try{
			//Size of the query in bytes, two per character
			size = query.length() * 2;
			tuple_length = size + 8;
			
			dataBuffer = encodeString(query);

			// An empty query writes nothing and returns true; executeQuery and sendStatement
			// reject blank queries before this point.
			for(i=0; i < size;)
			{
        
				// More remains than fits after one header, so this piece is a full 512-byte
				// packet, not the last, with its length written as 0x02 0x00.
				if((size - i) > PACKET_SIZE - HEADER_LENGTH)
				{
	            	pieceBuffer = new byte[PACKET_SIZE];
		            pieceBuffer[1] = 0;
					pieceBuffer[2] = 2;
	            	pieceBuffer[3] = 0;
				}
				else
				{
		            // Final piece: its length counts the header too and goes high byte first into
		            // bytes 2 and 3.
		            iSentPieceLength = size - i;
		            tuple_length = iSentPieceLength + 8;
	            	pieceBuffer = new byte[iSentPieceLength + 8];
		            pieceBuffer[1] = 1;
		            pieceBuffer[2] = (byte) ((tuple_length >> 8)&0xFF);
					pieceBuffer[3] = (byte) (tuple_length & 0xFF);
				}

				pieceBuffer[0] = PACKET_QUERY;
				// Byte 4 gives the server the transaction mode: 0 under autoCommit, else the JDBC
				// isolation level, such as 2 for TRANSACTION_READ_COMMITTED.
				if(autoCommit)
					pieceBuffer[4] = 0;
				else
					pieceBuffer[4] = (byte) isolationLevel;

				for(index = 5; index < 8; index++)
					pieceBuffer[index] = 0;
				
				// Copies from body offset 8 until the packet is full or the query ends; i carries
				// over, so the next piece starts where this one stopped.
				for( ; index < PACKET_SIZE  && i < size; i++, index++)
					pieceBuffer[index] = dataBuffer[i];

				outputStream.write(pieceBuffer);
			}
				
			return true;
		}
		catch(IOException ioEx)
		{
			Driver.logMessage("Error creating query packet");
			return false;
		}
	}	
	
	//Copies the packet bodies of source into dest, skipping the header at the start of every packet.
	private int copyPayload( byte source[], byte dest[] )
	{
		// Every source offset that is a multiple of 512 starts a header, so eight bytes are
		// skipped there: a 1024-byte source gives 504 + 504 = 1008 bytes. dest must hold that
		// many, and the count copied is returned.
		int sourcec, destc;
		int sourceLen = source.length;
		
		for( sourcec = 0, destc = 0; sourcec < sourceLen;  )
		{
			if( sourcec%PACKET_SIZE == 0)
				sourcec += HEADER_LENGTH;

			if(sourcec >= sourceLen)
				break;

			dest[destc] = source[sourcec];
			sourcec++;
			destc++;
		}

		return destc;
	}

	public int getUpdateCount()
	{	
		return updateCount;
	}
		
	/**
	 * Decodes the count from the first four body bytes with BinaryDecoder.readInt and returns
	 * true.
	 */
	private boolean readUpdateCount(byte dataArray[],int datalength)
	{
		byte countBytes[] = new byte[4];
		for(int i=0;i < 4;i++)
			countBytes[i] = dataArray[i];

		updateCount = BinaryDecoder.readInt(countBytes);
		return true;
	}

	/**
	 * Reads one reply packet after a query: the header, then exactly packetBodyLength body bytes,
	 * into the shared buffers. An error packet throws SQLException, which the catch blocks below
	 * leave alone because it is not an IOException. A nonzero status byte means an update count;
	 * anything else is a result set handed to state. A lost connection or other IO failure gives
	 * false.
	 */
	private synchronized boolean readResponse(JdbcStatement con)throws SQLException
	{
		
		try{
			try{
				// Waits 15 ms before reading; Thread.sleep is static and acts on the current
				// thread.
				Thread.currentThread().sleep(15);
			}
			catch(Exception e)
			{
			}
			
			// Each read blocks until a byte arrives or the socket timeout expires.
			for(int i=0;(i<HEADER_SIZE);i++)
				headerBuffer[i]=(byte)inputStream.read();
	
			if(!parseHeader(headerBuffer))
			{
				Driver.logMessage("Error processing query header");
				return false;
			}
			// The length includes the header, so a 104-byte packet has 96 body bytes; the body
			// must fit the 512-byte packetBuffer.
			packetBodyLength = packetLength - HEADER_SIZE;
	
			for(int i=0;i < packetBodyLength ;i++)
				packetBuffer[i]=(byte)inputStream.read();

			// Error body layout: bytes 1 to 11 hold the code as text. If they parse as an integer,
			// that becomes the vendor code and the message starts at offset 12 with its length in
			// byte 0. Otherwise the code stays 0 and the message runs from offset 1 for byte 12
			// plus 12 bytes.
			if(packetType == PACKET_ERROR)
			{			
				/* To Check if error code is numeric or Text */
				String errorCodeString = new String(packetBuffer,1,11);
				int errorCode =0;
				try {
					errorCode = Integer.parseInt(errorCodeString );
				} catch (NumberFormatException e) {
					throw new SQLException(new String(packetBuffer,1,
						(packetBuffer[12]&0x00FF)+12),null,errorCode);
				}
				
				throw new SQLException( new String(packetBuffer,12,packetBuffer[0]&0x00FF),null,errorCode);
			}
			
			else if(packetStatus != 0)
			{
				/* The packet carries an update count. */
				if(!readUpdateCount(packetBuffer,packetBodyLength))
				{
					Driver.logMessage("Error processing query response packet");
					return false;
				}
				else
					return true;
			}

			// The RecordSet reads rows from here on: it gets the parsed header, these same buffer
			// arrays and the stream, and bufferPos takes readOffset as it stands before
			// readRowHeader starts on the row data.
			state.lastPacket	= lastPacket;
			state.packetLength	= packetLength;
			state.packetType	= packetType;
			state.sequence		= packetStatus;
			state.bodyLength	= packetBodyLength;
			state.moreRows		= moreRows;
			state.bufferPos		= readOffset;
			state.headerBuffer	= headerBuffer;
			state.packetBuffer	= packetBuffer;
			state.input			= inputStream;
			state.readRowHeader();

			return true;
		}
		catch(SocketTimeoutException timeoutEx)
		{
			// Catches a read past the socket timeout: timedOut reconnects and returns the
			// SQLTimeoutException thrown here. It must come before the IOException catch, as
			// SocketTimeoutException is a subclass of it.
			throw timedOut(timeoutEx);
		}
		catch(SocketException sockEx)
		{
			// disconnect still tries a close packet over the broken socket; sendClose swallows
			// that failure and the socket is closed.
			Driver.logMessage("Connection to the server lost!!");
			disconnect();
			return false;
		}
		catch(IOException ioEx)
		{
			return false;	
		}
	}	        
	
	/**
	 * Same steps as readResponse without the 15 ms wait; used by sendStatement, and it also logs
	 * other IO failures.
	 */
	private synchronized boolean readQueryResponse()throws SQLException
	{
		
		try{
			for(int i=0;(i<HEADER_SIZE);i++)
				headerBuffer[i]=(byte)inputStream.read();
	
			if(!parseHeader(headerBuffer))
			{
				Driver.logMessage("Error processing query header");
				return false;
			}
			packetBodyLength = packetLength - HEADER_SIZE;
	
			for(int i=0;i < packetBodyLength ;i++)
				packetBuffer[i]=(byte)inputStream.read();

			if(packetType == PACKET_ERROR)
			{			
				/* To Check if error code is numeric or Text */
				String errorCodeString = new String(packetBuffer,1,11);
				int errorCode =0;
				try {
					errorCode = Integer.parseInt(errorCodeString );
				} catch (NumberFormatException e) {
					throw new SQLException(new String(packetBuffer,1,
						(packetBuffer[12]&0x00FF)+12),null,errorCode);
				}
				
				throw new SQLException( new String(packetBuffer,12,packetBuffer[0]&0x00FF),null,errorCode);
			}
			
			else if(packetStatus != 0)
			{
				/* The packet carries an update count. */
				if(!readUpdateCount(packetBuffer,packetBodyLength))
				{
					Driver.logMessage("Error processing query response packet");
					return false;
				}
				else
					return true;
			}

			
			state.lastPacket	= lastPacket;
			state.packetLength	= packetLength;
			state.packetType	= packetType;
			state.sequence		= packetStatus;
			state.bodyLength	= packetBodyLength;
			state.moreRows		= moreRows;
			state.bufferPos		= readOffset;
			state.headerBuffer	= headerBuffer;
			state.packetBuffer	= packetBuffer;
			state.input			= inputStream;
			state.readRowHeader();

			return true;
		}
		catch(SocketTimeoutException timeoutEx)
		{
			throw timedOut(timeoutEx);
		}
		catch(SocketException sockEx)
		{
			Driver.logMessage("Connection to the server lost!!");
			disconnect();
			return false;
			
		}
		catch(IOException ioEx)
		{
			Driver.logMessage("Error from Protocol");
			return false;	
		}
	}	        

	/**
	 * Splits the header into the shared fields: type at 0, last-packet flag at 1, length at 2 and
	 * 3 through BinaryDecoder.readShort, status at 4 and, for row packets, the more-rows flag at
	 * 5. The bytes are signed, so a value above 127 arrives negative. Only an array not eight long
	 * gives false.
	 */
	private boolean parseHeader(byte[] header)
	{
		if(header.length != HEADER_SIZE)
		return false;
			
		else 
		{
			packetType = header[0];
			lastPacket = header[1];
			
			byte[] bLength = new byte[2];
			bLength[0] = header[2];
			bLength[1] = header[3];
			
			packetLength = BinaryDecoder.readShort(bLength);
			
			packetStatus = header[4];
			// Cleared on every header so a flag from an earlier row packet never carries over.
			moreRows      = false;
			
			if(packetType == RecordSet.ROW_PACKET_TYPE)
				if(header[5] == 1)
					moreRows    = true;
		}
		return true;
	}

	/**
	 * Loads the next packet into the shared buffers and rewinds readOffset to 0, which lets the
	 * byte readers below continue across packet boundaries. Any exception, a timeout included,
	 * gives false rather than an SQLException.
	 */
	public boolean readNextPacket()
	{
		try
		{
			for(int iIndex = 0; iIndex < HEADER_SIZE; iIndex++)
				headerBuffer[iIndex] = (byte) inputStream.read();
	
			if(!parseHeader(headerBuffer))
			{	
				return false;
			}
			
			packetBodyLength = packetLength - HEADER_SIZE;
			
			for(int iIndex = 0; iIndex < packetBodyLength ;iIndex++)
				packetBuffer[iIndex] = (byte)inputStream.read();
	
			readOffset = 0;
			
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
	}

	/**
	 * Returns exactly request bytes, loading a new packet whenever the current body is used up, so
	 * a field may span packets. With readOffset 500 in a 504-byte body, a request of 10 takes 4
	 * bytes, reads a packet, then takes 6 more. Every failure, a negative request included, ends
	 * as an SQLException with the same message.
	 */
	private byte[] getNextBytes(int request)throws SQLException
	{
		if(request < 0)
			throw new SQLException("Cannot read next packet from getNextBytes");
		try{
  		    // Initial capacity is capped at one packet; larger requests let the stream grow.
  		    ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(request, PACKET_SIZE));
			for(int i=0;i < request;i++)
  			{
				if(readOffset == packetBodyLength)
  					if(!readNextPacket())
              					throw new SQLException("Cannot read next packet from getNextBytes");
				buf.write(packetBuffer[readOffset++]);
  			}
			return buf.toByteArray();
		}
		catch(Exception ex)
		{
              		throw new SQLException("Cannot read next packet from getNextBytes");
		}
	}
	
	/**
	 * Single-byte form of getNextBytes, with the same refill rule and the same turning of every
	 * failure into SQLException.
	 */
	private byte getNextByte()throws SQLException
	{
		try{
			if(readOffset == packetBodyLength)
  				if(!readNextPacket())
          				throw new SQLException("Cannot read next packet from getNextByte");
			
			return packetBuffer[readOffset++];
		}
		catch(Exception ex)
		{
        	      throw new SQLException("Cannot read next packet from getNextByte");
		}
	}
	
	/**
	 * Text is trimmed first, so blank or whitespace-only text counts as no query; a null query
	 * throws NullPointerException.
	 */
	private boolean isQueryPresent(String query)
	{
		
		if(query.trim().compareTo("") == 0)
			return false; 		// command length is 0, i.e. command not given.
		
		return true;
	
	}	
	
	
	/**
	 * Runs one query and reads the first reply into state or updateCount. resetState runs before
	 * the checks, so the previous result and unread bytes are gone whatever happens next; before
	 * any connect it fails on the null stream, yet the new RecordSet is already in place. The
	 * query is trimmed before sending. Server errors arrive as SQLException; other failures are
	 * logged and give false.
	 */
	public synchronized boolean executeQuery(String query,JdbcStatement con) throws SQLException
	{
		
		resetState();
		
		if(!connected)
		{
			Driver.logMessage("Not connected to any database");
			return false;
		}
		
		else if(!isQueryPresent(query))
		{
			Driver.logMessage("Query not entered Properly");
			return false;
		}
						
		else if(sendQuery(query.trim()))
		{
			if(!readResponse(con))
			{
					Driver.logMessage("Error recieving Response packet");
					return false;
			}
			return true;
		}
		Driver.logMessage("Error creating qry packet");
		return false;	
	}

	/**
	 * Like executeQuery, but first calls reset on the old RecordSet and sets its input to null so
	 * it no longer holds the stream, then reads the reply with readQueryResponse.
	 */
	public synchronized boolean sendStatement(String query) throws SQLException
	{
		state.reset();
		state.input = null;
		updateCount = -1;
		resetState();
		
		if(!connected)
		{
			Driver.logMessage("Not connected to any database");
			return false;
		}
		
		else if(!isQueryPresent(query))
		{
			Driver.logMessage("Query not entered Properly");
			return false;
		}
						
		else if(sendQuery(query.trim()))
		{
			if(!readQueryResponse())
			{
					Driver.logMessage("Error recieving Response packet");
					return false;
			}
			return true;
		}
		Driver.logMessage("Error creating qry packet");
		return false;	
	}
	
	/**
	 * Reads one field of the given type code and appends exactly one value to rowValues, keeping
	 * values in field order. Fixed-size types take 1, 2, 4 or 8 bytes; char and varchar carry a
	 * one-byte length, so at most 255 bytes, and text and image a four-byte length. Any exception
	 * gives false, possibly after some of the field's bytes were consumed and with no value added.
	 */
	private boolean parseField(int fieldType, int allocLength)
	{
		try{
		int fieldLength=0;
		byte recordBuff[];
		Object dataObj = new Object();
	
		switch(fieldType)
		{
			case 3:		/* int */
			{
				recordBuff = getNextBytes(4);
				
				dataObj = new Integer(BinaryDecoder.readInt(recordBuff));
				rowValues.addElement(dataObj);
			}
	
			break;

			// Type 5 is read as an eight-byte double, like type 7.
			case 5:		/* dword */
			{
				recordBuff = getNextBytes(8);
				
				dataObj = new Double(BinaryDecoder.readDouble(recordBuff));
				rowValues.addElement(dataObj);
			}
			break;
		
			case 1:		/* boolean */
			{
				recordBuff = new byte[1];
				recordBuff[0]  = getNextByte();
				// Only the byte value 1 is true; every other value is false.
				if(recordBuff[0]==1)
				{
					dataObj = new Boolean(true);
				}	
				else
				{
					dataObj = new Boolean(false);
				}
				rowValues.addElement(dataObj);
			}	
			
			break;
	
			case 21:	/* float */
			{	
				recordBuff = getNextBytes(4);
				
				dataObj = new Float(BinaryDecoder.readFloat(recordBuff));
				rowValues.addElement(dataObj);
			}		
			break;

			case 7:		/* double */
			{	
				recordBuff = getNextBytes(8);
				
				dataObj = new Double(BinaryDecoder.readDouble(recordBuff));
				rowValues.addElement(dataObj);
			}		
			break;

			// A length byte of 5 is followed by five bytes, decoded with the platform default
			// charset.
			case 10:	/* char */
				case 24:	/* varchar */
				{
					//One length byte followed by the characters
					recordBuff = getNextBytes(getNextByte()&(0x00FF));
					dataObj = new String(recordBuff);
					rowValues.addElement(dataObj);
				}
				break;
				
			case 11:	/* text */
				case 12:	/* image */
				{
				//A four byte length followed by the data
				int lengthOfLength;
				// A decoded length n reads n more bytes; a negative n makes getNextBytes throw,
				// failing the field. Image data also comes back as a String.
				recordBuff = getNextBytes(4);
				lengthOfLength = BinaryDecoder.readInt(recordBuff);
				recordBuff = getNextBytes(lengthOfLength);
					dataObj = new String(recordBuff);
					rowValues.addElement(dataObj);
				}
				break;
				
			case 25:	/* short */
			{
				recordBuff = getNextBytes(2);
			
				// The two-byte value is widened to an Integer, not a Short.
				dataObj = new Integer(BinaryDecoder.readShort(recordBuff));
				rowValues.addElement(dataObj);		
			}
			break;

			case 27:	/* byte */
			{
				dataObj = new Byte(getNextByte());
				rowValues.addElement(dataObj);		
			}
			break;

			case 23:	/* timestamp */
			{
				recordBuff = getNextBytes(8);
				java.sql.Timestamp timeStamp = BinaryDecoder.readTimestamp(recordBuff);
				
				rowValues.addElement(timeStamp);
			}	

			break;

			// Unknown types still consume allocLength bytes so the next field starts at its own
			// first byte, and a placeholder such as "Invalid field type.[99]" keeps the value
			// count per row.
			default:
			//Skip the allocLength bytes of the unknown field
			 	recordBuff = getNextBytes(allocLength);
			 	dataObj = new String(new StringBuffer("Invalid field type.[").append(fieldType).append("]").toString());
				rowValues.addElement(dataObj);
				break;
			}
		}
		catch(Exception ex)
		{
			return false;
		}			
		return true;
	}
	

	/**
	 * Returns the vector itself, so later parseField calls add to what the caller holds.
	 */
	protected Vector getRowValues()
	{
		return rowValues;	
	}
	
	public boolean sendUpdate(String query) throws SQLException
	{
		// The old RecordSet is reset and loses its stream before resetState below replaces it.
		state.reset();
		state.input = null;
		updateCount = -1;
			
		// resetState is evaluated first and always runs; this branch is taken only when it fails
		// and there is no connection.
		if(!resetState() && !connected)
		{
			Driver.logMessage("Not connected to any database");
			return false;
		}
		
		else if(!isQueryNonEmpty(query))
		{
			Driver.logMessage("Query not entered Properly");
			return false;
		}
		Driver.logMessage("Error creating qry packet");
		return false;	
		
	}

	/**
	 * Unlike isQueryPresent this does not trim, so a string of spaces counts as non-empty.
	 */
	private boolean isQueryNonEmpty(String query)
	{
		if(query.compareTo("") == 0)
			return false; 		// command length is 0, i.e. command not given.
	
		return true;
	}

	/**
	 * Builds one 512-byte packet of type 11, marked last, with length 0x0200; byte 8 holds the
	 * command length and the command bytes start at 9. For "SHOW" byte 8 is 4 and bytes 9 to 12
	 * hold the text. The length is capped at 255 so it fits one byte; the rest stays zero. Any
	 * exception gives false.
	 */
	private boolean sendCommand(String command)
	{
		try{
			byte buffer[] = new byte[PACKET_SIZE];
			byte cmdData[];
			int iCmdLen = command.length();
			
			if(iCmdLen > 255)
				iCmdLen = 255;
			
			buffer[0]=11;		/* Packet type */
			buffer[1]=1;	/* last packet */
			buffer[2]= PACKET_SIZE/256;		/* length i.e. PACKET_SIZE = 512.*/
			buffer[3]=0;
			cmdData	= command.getBytes();
				
			int i, index;
			
			for(i = 4; i < HEADER_LENGTH; i++)
				buffer[i] = 0;
				
			//Copy the command size
			buffer[i] = (byte) iCmdLen;
	
			for(index = 0; index < iCmdLen; index++)
				buffer[index+i+1] = cmdData[index];
	
			outputStream.write(buffer);
			return true;
			
		}catch(Exception ex){
			return false;
		}
		
	}

	/**
	 * Starts a fresh RecordSet, clears updateCount and discards bytes the stream reports as
	 * readable without blocking, so leftovers of an earlier reply are not read as the next header.
	 * An exception, such as a null stream before any connect, gives false after the new RecordSet
	 * is already in place.
	 */
	private boolean resetState()
	{
		try{	
			state = null;
			state = new RecordSet();
			updateCount = -1;

			while(inputStream.available() != 0)
				inputStream.read();
		
			return true;
			
		}catch(Exception ex){
			return false;
		}
	}

	/**
	 * Metadata needs a connection; it gets this connection and the 500 login bytes saved by
	 * readLoginResponse.
	 */
	public DatabaseMetaData getMetaData()throws SQLException
	{
		if(!connected)
		{
			throw new SQLException("Invalid function call, connection not yet established with the database");
			
		}
		
		else
		{
			return new AccessDatabaseMetaData(this,loginData);
		}
	
	}

	/**
	 * Reads the fixed 512-byte login reply. Byte 0 is the packet type and byte 8 the status: 1
	 * means success, and bytes 12 to 511 fill loginData; 0 means failure, thrown as SQLException.
	 * Another status, an error packet or an IO failure logs and returns false.
	 */
	private boolean readLoginResponse()throws SQLException
	{
		boolean LoginFlag= false;
		try{
			int iResponseSize = PACKET_SIZE,i;
			byte []arrLoginResponse = new byte[iResponseSize];
			
			try{
				for(i =0; i < iResponseSize; i++)
				{
					arrLoginResponse[i] = (byte)inputStream.read();
				}	
			}
			
			catch(SocketException sockEx)
			{
				// When called from connect, connected is still false, so disconnect returns at
				// once; connect's finally block closes the socket.
				Driver.logMessage("Connection with the server lost.");
				disconnect();
				return false;
				
			}
			
			if(arrLoginResponse[0]== PACKET_LOGIN_RESPONSE)/* login response packet */
			{
				if(arrLoginResponse[8] == 0)  /* connected unsuccessfully */
				{	
					i=0;
					
					// Failure layout: bytes 13 to 23 hold the code as text. If it parses, the
					// message starts at 24; otherwise the code is 0 and the message starts at 13.
					// Either way byte 12 gives the message length.
					String errorCodeString = new String(arrLoginResponse,13,11);
					int errorCode =0;
					
					try {
							errorCode = Integer.parseInt(errorCodeString );
						} catch (NumberFormatException e) {
							throw new SQLException(new String(arrLoginResponse,13,
					(arrLoginResponse[12]&0x00FF)),null,errorCode);

				}
					
				throw new SQLException(new String(arrLoginResponse,24,(arrLoginResponse[12]&0x00FF)), null,errorCode);
				        
				}
				else if(arrLoginResponse[8]==1) /* connected */
				{
					LoginFlag = true;
					int j = 0;
					
					for(i = 12; i <PACKET_SIZE; i++)
			 		{ 	
						loginData[j++] = arrLoginResponse[i];
					}
					return LoginFlag;
				}
				
				else
				{  
					LoginFlag = false;
					Driver.logMessage("Login failure, unknown status returned ["+(arrLoginResponse[8]&0x00FF)+"]");
				
				}
			}  
				
			else if(arrLoginResponse[0]== PACKET_ERROR)
			{   
				LoginFlag = false;
				Driver.logMessage("Login failure (error packet received) , due to ....");
			}
		}
			
		catch(IOException ioEx)
		{
			LoginFlag = false;
			Driver.logMessage("Unexpeted error from getLoginResponsePacket().");
		}
	
		/* finished processing login response packet */
		return LoginFlag;
		
	}	
	
	/* Sends the login as two packets of 512 bytes. The first carries host name, user name,
	   user password, host process name, application, server name, database password,
	   database path, protocol versions, library name, program versions and the start of
	   the database language; the second carries the rest of the language and the mdw path.
	*/

	private boolean sendLoginPacket()throws IOException
	{
		try{
			
			// Each text field takes a zero-padded slot followed by a one-byte length. The first
			// packet holds host name at 8 to 37 with its length at 38, user name 39 to 68 and 69,
			// user password 70 to 99 and 100, host process name 101 to 130 and 131, zeros to 147,
			// application 148 to 177 and 178, server name 179 to 208 and 209, one zero, database
			// password 211 to 240 and 241, and database path 242 to 463 with its length at 464.
			int i, index,j;
			byte pBuffer1[] = new byte[PACKET_SIZE];
			byte pBuffer2[] = new byte[PACKET_SIZE];
			byte pBuffer[] = new byte[2 * PACKET_SIZE];

			pBuffer1[0]= (byte)PACKET_LOGIN;		/* Packet type */
			pBuffer1[1]= 0;	/* not the last packet */
			pBuffer1[2]= PACKET_SIZE/256;		/* length i.e. PACKET_SIZE = 512.*/
			pBuffer1[3]=0;
			for(i = 4; i < HEADER_LENGTH; i++)
				pBuffer1[i] = 0;
													
			int hostNameLen = hostName.length();
			byte paramValue[] = hostName.getBytes();
			
			for(index = 0; index < hostNameLen; index++,i++)
				pBuffer1[i] = paramValue[index];
					
			for(;index < 30;index++,i++)
				pBuffer1[i] = 0;
				
			pBuffer1[i++] = (byte)hostNameLen;

			int userNameLen = userName.length();
			paramValue = userName.getBytes();
			
			for(index = 0; index < userNameLen; index++,i++)
				pBuffer1[i] = paramValue[index];
			
			for(;index < 30;index++,i++)
				pBuffer1[i] = 0;
									
			pBuffer1[i++] = (byte) userNameLen;		

			
			int userPasswordLen = userPassword.length();
			paramValue = userPassword.getBytes();
			
			for(index = 0; index < userPasswordLen; index++,i++)
				pBuffer1[i] = paramValue[index];
			
			for(;index < 30;index++,i++)
				pBuffer1[i] = 0;
	
			pBuffer1[i++] = (byte) userPasswordLen;

			int hostProcessNameLen = hostProcessName.length();
			paramValue = hostProcessName.getBytes();
			
			for(index = 0; index < hostProcessNameLen; index++,i++)
				pBuffer1[i] = paramValue[index];
			
			
			for(;index < 30;index++,i++)
				pBuffer1[i] = 0;
				
			pBuffer1[i++] =  (byte)hostProcessNameLen;
	

			for(;i< 148;i++)
				pBuffer1[i] = 0;
				
			int applicationLen = application.length();
			paramValue = application.getBytes();
			
			for(index = 0; index < applicationLen; index++,i++)
				pBuffer1[i] = paramValue[index];
				
			
			for(;index < 30;index++,i++)
				pBuffer1[i] = 0;

			pBuffer1[i++] =  (byte)applicationLen;
				
			int serverNameLen = serverName.length();
			paramValue = serverName.getBytes();	
	
			for(index = 0; index < serverNameLen; index++,i++)
				pBuffer1[i] = paramValue[index];
				
			for(;index < 30;index++,i++)
				pBuffer1[i] =  0;
		
			pBuffer1[i++] = (byte)serverNameLen;

			for(;i < 211;i++)
				pBuffer1[i] =  0;
				
			int databasePasswordLength = databasePassword.length(); /* Length of database password */
			paramValue = databasePassword.getBytes();
			
			for(index = 0; index < databasePasswordLength; index++,i++)
				pBuffer1[i] = paramValue[index];
		
			for(;index < 30; index++,i++)
				pBuffer1[i] = 0;

			pBuffer1[i++] = (byte) databasePasswordLength;

			int dbPathLen = dbPath.length();
			paramValue = dbPath.getBytes();
			
			for(index = 0; index < dbPathLen; index++,i++)
				pBuffer1[i] = paramValue[index];
			
			for(;index < 222;index++,i++)
				pBuffer1[i] = 0;
			
			pBuffer1[i++] = (byte) dbPathLen;
				
			// Byte 465 is the database password length plus 2, or 2 when empty, so "abc" gives 5.
			if(databasePassword.compareTo("") == 0)
				pBuffer1[i++] = 2;
			else
				pBuffer1[i++] = (byte)(databasePassword.length() +2);

			// Versions go high byte first, two bytes each: protocol at 466 to 469; the library
			// name then fills 470 to 499 with its length at 500, and the program versions 501 to
			// 504.
			pBuffer1[i++] =  (byte)((protocolMajorVersion >> 8) & 0xFF);
			pBuffer1[i++] = (byte)(protocolMajorVersion & 0xFF);
			pBuffer1[i++] = (byte)((protocolMinorVersion >> 8) & 0xFF);
			pBuffer1[i++] = (byte)(protocolMinorVersion & 0xFF);

			
					
			
			int dbLibraryNameLength = dbLibraryName.length();
			paramValue = dbLibraryName.getBytes();
			
			for(index = 0; index < dbLibraryNameLength; index++,i++)
				pBuffer1[i] = paramValue[index];
				
			for(;index < 30 ;index++,i++)
				pBuffer1[i] = 0;
				
			
			pBuffer1[i++] = (byte)dbLibraryNameLength;

			
			pBuffer1[i++] =  (byte)((programMajorVersion >> 8) & 0xFF);

			
			pBuffer1[i++] = (byte)(programMajorVersion & 0xFF);
			
			pBuffer1[i++] = (byte)((programMinorVersion >> 8) & 0xFF);

			
			pBuffer1[i++] = (byte)(programMinorVersion & 0xFF);

			// i is already 505 here, past 488, so this loop adds nothing; the language starts at
			// 505 and only its first 7 bytes fit this packet.
			while(i < PACKET_SIZE - 24)
				pBuffer1[i++] = 0;
					

			int databaseLanguageLength = databaseLanguage.length();		
			paramValue = databaseLanguage.getBytes();
			
			for(j=0; i<PACKET_SIZE && j < databaseLanguageLength; j++,i++)
				pBuffer1[i] = paramValue[j];
				
		
			int iCount = 0;
			// The second packet is marked last and also declares length 512.
			pBuffer2[iCount++] = (byte) PACKET_LOGIN;	//packet Type
			pBuffer2[iCount++] = (byte) 1;	//status Bit (Last Part of Record)
			pBuffer2[iCount++] = (byte) (PACKET_SIZE/256);	//Record Length High byte.
			pBuffer2[iCount++] = 0;// Record Length lower byte.
		
			for(iCount=4; iCount < HEADER_LENGTH; iCount++)
				pBuffer2[iCount] = 0;
			
			//Rest of the database language that did not fit into the first packet
			for(;j < databaseLanguageLength; j++, iCount++)
				pBuffer2[iCount] = paramValue[j];
			
			// The remaining language bytes follow the header from offset 8. Its length byte lands
			// at 14 when at most 6 bytes spill over, that is for up to 13 bytes in all, and right
			// after the spill-over otherwise.
			for(;iCount < 14; iCount++)
				pBuffer2[iCount] = 0;
			pBuffer2[iCount++] = (byte) databaseLanguageLength;
				
			for(;iCount < 72; iCount++){
				pBuffer2[iCount] = 0;
			}

			// The mdw path fills a 256-byte slot from 72 to 327 with its length at 328;
			// validateParameters caps it at 255 so it fits.
			int mdwPathLen = mdwPath.length();
			paramValue = mdwPath.getBytes();
			
			for(j = 0; j < mdwPathLen; j++,iCount++)
				pBuffer2[iCount] = paramValue[j];
			
			for(;iCount < 72 +256; iCount++)
				pBuffer2[iCount] =  0;
		
			pBuffer2[iCount++] =  (byte) mdwPathLen ;
			
			while(iCount < PACKET_SIZE){
				pBuffer2[iCount++] = 0;
			}
	
			int iii = 0;
			for(iii = 0; iii < PACKET_SIZE;iii++)
				pBuffer[iii] = pBuffer1[iii];
				
			for(iii = 0; iii < PACKET_SIZE;iii++)
				pBuffer[iii+PACKET_SIZE] = pBuffer2[iii];


			// Both packets go out in one 1024-byte write.
			outputStream.write(pBuffer);
			return true;			
		}
		
		catch(IOException ioEx){
			
			Driver.logMessage("Error from function sending Login Packet");
			return false;
		}
	}

	/**
	 * Adopts the given streams without opening a socket, validating the parameters or exchanging a
	 * login, and marks the connection as connected.
	 */
	public boolean connectWithStreams(
								String hostName ,
								int portNumber ,
								String dbPath ,
								String mdwPath,
								String databasePassword ,
								String userName ,
								String userPassword ,
								String databaseLanguage ,
								String hostProcessName ,
								String application ,
								String serverName ,
								String dbLibraryName ,
								int protocolMajorVersion ,
								int protocolMinorVersion,
								int programMajorVersion,
								int programMinorVersion,
								InputStream istream, 
								OutputStream ostream)throws SQLException 
	{
		try {
			boolean flag = true;
			
			this.hostName 				= hostName;
			this.portNumber 			= portNumber;
			this.dbPath 				= dbPath;
			this.mdwPath 				= mdwPath;
			this.databasePassword 		= databasePassword;
			this.userName 				= userName;
			this.userPassword 			= userPassword;
			this.databaseLanguage 		= databaseLanguage;
			this.hostProcessName 		= hostProcessName;
			this.application 			= application;
			this.serverName 			= serverName;
			this.dbLibraryName 			= dbLibraryName;
			this.protocolMajorVersion 	= protocolMajorVersion;
			this.protocolMinorVersion 	= protocolMinorVersion;	
			this.programMajorVersion 	= programMajorVersion;
			this.programMinorVersion 	= programMinorVersion;
			inputStream 				= istream;
			outputStream 				= ostream;
			
			connected = true;
			return true;
		} catch (Exception ex) {
			return false;
		}		
		
	}
	
/*connect function */

	public boolean connect(
			String hostName ,
			int portNumber ,
			String dbPath ,
			String mdwPath,
			String databasePassword ,
			String userName ,
			String userPassword ,
			String databaseLanguage ,
			String hostProcessName ,
			String application ,
			String serverName ,
			String dbLibraryName ,
			int protocolMajorVersion ,
			int protocolMinorVersion,
			int programMajorVersion,
			int programMinorVersion) throws SQLException
{
  
	/* If a connection is already open, it is closed before the new one is established. */
	try {
	   	if(connected)
	       	disconnect();

	   	this.hostName = hostName;
	   	this.portNumber = portNumber;
	   	this.dbPath 	= dbPath;
	   	this.mdwPath = mdwPath;
	   	this.databasePassword = databasePassword;
	   	this.userName = userName;
	   	this.userPassword = userPassword;
	   	this.databaseLanguage = databaseLanguage;
	   	this.hostProcessName = hostProcessName;
	   	this.application = application;
	   	this.serverName = serverName;
	   	this.dbLibraryName = dbLibraryName;
	   	this.protocolMajorVersion = protocolMajorVersion;
	   	this.protocolMinorVersion = protocolMinorVersion;
	   	this.programMajorVersion = programMajorVersion;
	   	this.programMinorVersion = programMinorVersion;

		   // A value too long for its login slot throws SQLException here, before any socket is
		   // opened.
		   validateParameters();

		   // An unknown host or refused connection throws an IOException, which ends in the
		   // "Server not ready" branch.
		   socket = new Socket(this.hostName, this.portNumber);
		   
		   inputStream 	= socket.getInputStream();
		   outputStream = socket.getOutputStream();
	
		   // The login packet must be written before the 512-byte reply is read, and connected is
		   // set only after a success status, so the finally block closes the socket on every
		   // other outcome, an SQLException from a failed login included.
		   if(sendLoginPacket())
		   {
		       if(readLoginResponse())
		        		{
		           	connected = true;
		           	return true;
		       	}
		       	else
		    {
		    	// connected is still false, so disconnect returns without closing; the finally
		    	// block does it.
		    	disconnect();
		       	return false;
		    }
		   }
		   else
		   {
		       	Driver.logMessage("Error creating login packet..");
		       	return false;
		   }
		} 
	catch(IOException ioEx)
	   	{
		      	System.out.println("Server not ready.");
		      	Driver.logMessage(" Server not ready.");
		      	return false;
	   	}
	finally
	   	{
		      	//A login that fails, also by an SQLException, leaves no socket open.
		      	if(!connected && socket != null)
		      		try{ socket.close(); } catch(IOException closeEx) {}
	   	}
}	
	
/**
 * Checks each login value against its slot in sendLoginPacket: host name 1 to 30 characters,
 * database path up to 222, mdw path up to 255, other text up to 30, a positive port, positive
 * major versions and non-negative minor ones. The first failing check throws; a null value throws
 * NullPointerException.
 */
public void validateParameters()throws SQLException
{

		if(hostName.length() == 0 || hostName.length() > 30)
		throw new SQLException("Invalid Host name.");
		
    	else if(portNumber <= 0 || portNumber > Integer.MAX_VALUE)
    	throw new SQLException("Invalid Portnumber.");
    
		else if(dbPath.length() > 222)
    	throw new SQLException("Invalid DBPath.");
    
		else if(mdwPath.length() > 255)
    	throw new SQLException("Invalid MdwPath.");
    
		else if(databasePassword.length() > 30)
    	throw new SQLException("Invald Database Password.");
    
		else if(userName.length() >  30)
    	throw new SQLException("Invalid user name.");
    
		else if(userPassword.length() > 30)
    	throw new SQLException("Invalid User Password.");
    
		else if(databaseLanguage.length() > 30)
    	throw new SQLException("Invalid Database Language.");
    
		else if(hostProcessName.length() > 30)
    	throw new SQLException("Invalid HostProcessName.");
    
		else if(application.length() > 30)
    	throw new SQLException("Invalid Application.");
    
		else if(serverName.length() > 30)
    	throw new SQLException("Invalid ServerName.");
    
		else if(dbLibraryName.length() > 30)
    	throw new SQLException("Invalid DBLibraryName.");
    
    	else if(protocolMajorVersion <= 0 || protocolMajorVersion > Integer.MAX_VALUE)
    	throw new SQLException("Invalid ProtocolMajorVersion ");
    
    	else if(protocolMinorVersion < 0 || protocolMinorVersion > Integer.MAX_VALUE)
    	throw new SQLException("Invalid ProtocolMinorVersion");
    
    	else if(programMajorVersion <= 0 || programMajorVersion > Integer.MAX_VALUE)
    	throw new SQLException("Invalid intProgramMajorVer");
    
		else if(programMinorVersion  < 0 || programMinorVersion > Integer.MAX_VALUE)
    	throw new SQLException("Invalid ProgramMinorVer");
	
	}

	/** Function to disconnect from the remote host. 
	 *  Function returns false if unable to disconnect for whatever reason, else true.
	 */
	
	public boolean disconnect()
	{
		// Already disconnected counts as success.
		if(!connected){
			return true;
		}
		else{
			try{
				// sendClose catches its own IOException, so one here comes from closing the
				// socket; connected then stays true and false is returned.
				sendClose();
				socket.close();
				connected = false;
				return true;
			}
			catch(IOException ioEx){
				return false;
			}	
		}
	}
	
	//Drops the socket of a query past its timeout, with its late answer, and logs in afresh.
	private SQLException timedOut(SocketTimeoutException timeoutEx)
	{
		// Keeps the old read timeout so the new socket gets the same one. connected is cleared
		// before connect, so connect does not try a close packet over the closed socket. The
		// SQLTimeoutException is returned for the caller to throw whether or not the new login
		// worked; if it failed, connected stays false and later queries return false.
		try{
			int timeout = socket.getSoTimeout();
			socket.close();
			connected = false;
			// The new login below is a new session: an open transaction is gone, and COMMIT says so.
			transactionLost = !autoCommit;
			if(connect(hostName, portNumber, dbPath, mdwPath, databasePassword, userName, userPassword, databaseLanguage,
					hostProcessName, application, serverName, dbLibraryName, protocolMajorVersion, protocolMinorVersion,
					programMajorVersion, programMinorVersion))
				socket.setSoTimeout(timeout);
		}
		catch(Exception ex)
		{
			Driver.logMessage("Connection to the server lost!!");
		}
		return new SQLTimeoutException("Query timed out", timeoutEx);
	}

	public boolean isConnected()
	{
		return connected;
	}

	public void finalize()
	{
		// Closes an open connection when the object is collected; disconnect does nothing unless
		// connected.
		if (socket != null) disconnect();
	}

	public ProtocolConnection()
	{
		// loginData matches the 500 bytes copied from a login reply. readOffset and
		// packetBodyLength both start at -1, so they are equal and the first getNextByte or
		// getNextBytes loads a packet.
		loginData = new byte[500];
		packetBodyLength=-1;
		readOffset=-1;
		
		headerBuffer = new byte[HEADER_SIZE];
		packetBuffer=new byte[PACKET_SIZE];
		closedFlag=moreRows=false;
		// New connections start in auto-commit mode, so query packets carry 0 in byte 4 until
		// autoCommit is cleared.
		autoCommit=true;
		isolationLevel=Connection.TRANSACTION_READ_COMMITTED;
		connected = false;
		state = new RecordSet();
	}

	public RecordSet getState()
	{
		// Each statement replaces the RecordSet, so a reference kept from an earlier call does not
		// see later results.
		return state;	
	}
}
