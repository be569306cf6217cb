/*
 * Reads rows of TITLES through the acs.jdbc result set: every getter by index and by name, values
 * whose transferred form needs decoding, and the column metadata. The assertions rely on fixed
 * positions in the table: 1 is ID, 4 NOTES, 5 PRICE, 6 RATING, 7 ACQUIRED, and 9 SCAN.
 */
package acs.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

public class ResultSetTest extends AccessStandIn {

	@Test
	public void gettersReadEveryColumnTypeByIndexAndName() throws Exception {
		Statement st = connect().createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		ResultSet rs = st.executeQuery("select * from TITLES where ID = 1 or ID = 4 order by ID");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		// Names are matched without regard to case: author finds AUTHOR, just as scan finds column
		// 9 below.
		assertEquals("Ibn Sina", rs.getString("author"));
		assertEquals("Medicine, five books", rs.getString(4));
		// BigDecimal.equals compares the scale too, so PRICE must arrive with four decimals, as
		// 1250.5000 and not 1250.5.
		assertEquals(new BigDecimal("1250.5000"), rs.getBigDecimal("PRICE"));
		assertEquals(4.5, rs.getDouble("RATING"), 0);
		assertEquals(Timestamp.valueOf("1998-03-14 10:30:00"), rs.getTimestamp(7));
		// Column 7 is read twice: by index as a timestamp, and by name as a date that keeps only
		// the day.
		assertEquals("1998-03-14", rs.getDate("ACQUIRED").toString());
		assertTrue(rs.getBoolean("ONLOAN"));
		assertArrayEquals("GIF89a".getBytes(), rs.getBytes("SCAN"));
		// wasNull reflects only the most recent getter, here the non-null SCAN.
		assertFalse(rs.wasNull());
		assertEquals(9, rs.findColumn("scan"));
		assertTrue(rs.next());
		assertNull(rs.getString("NOTES"));
		assertTrue(rs.wasNull());
		// The second row's SCAN is null, so getBytes gives null and not an empty array.
		assertNull(rs.getBytes(9));
		assertFalse(rs.next());
	}

	@Test
	public void negativeIntsLeapYearDecembersAndHighBytesDecode() throws Exception {
		// Each literal targets a decoding edge: a negated ID, a date before 1970, two December
		// dates in leap years read one after the other, and binary values holding the bytes 0x00,
		// 0x80 and 0xFF.
		ResultSet rs = connect().createStatement().executeQuery("select -ID, #1969-07-20#, #2020-12-30#, #1976-12-01#, X'000180FF41', X'7F41' as SENT from TITLES where ID = 1");
		assertTrue(rs.next());
		assertEquals(-1, rs.getInt(1));
		assertEquals("1969-07-20", rs.getDate(2).toString());
		// a leap-year December decoded after another one
		assertEquals("2020-12-30", rs.getDate(3).toString());
		assertEquals("1976-12-01", rs.getDate(4).toString());
		// In Java, (byte) 0x80 is -128 and (byte) 0xFF is -1, so these high bytes must come back
		// as negative bytes with their bits unchanged.
		byte[] bytes = {0, 1, (byte) 0x80, (byte) 0xFF, 'A'};
		assertArrayEquals(bytes, rs.getBytes(5));
		// The stream must yield the same five bytes as getBytes.
		assertArrayEquals(bytes, rs.getBinaryStream(5).readAllBytes());
		// a zero byte, sent as 127, by column name too
		assertArrayEquals(new byte[] {0, 'A'}, rs.getBytes("SENT"));
	}

	@Test
	public void metaDataDescribesTheColumns() throws Exception {
		ResultSetMetaData md = connect().createStatement().executeQuery("select * from TITLES where ID = 1").getMetaData();
		assertEquals(9, md.getColumnCount());
		assertEquals("ID", md.getColumnName(1));
		assertEquals(Types.INTEGER, md.getColumnType(1));
		assertEquals(Types.VARCHAR, md.getColumnType(2));
		assertEquals(Types.LONGVARCHAR, md.getColumnType(4));
		// PRICE is reported as a currency column, and RATING maps to Double.
		assertTrue(md.isCurrency(5));
		assertEquals("java.lang.Double", md.getColumnClassName(6));
		assertEquals(Types.TIMESTAMP, md.getColumnType(7));
		assertEquals("TITLES", md.getTableName(2));
		// Column 2 is declared not null, while NOTES, column 4, allows nulls.
		assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(2));
		assertEquals(ResultSetMetaData.columnNullable, md.isNullable(4));
	}
}
