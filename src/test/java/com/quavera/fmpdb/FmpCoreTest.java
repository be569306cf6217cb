/*
 * Tests the com.quavera.fmpdb request layer with no server. An anonymous HttpConnection skips the
 * open check, stores each query string in sent, and answers with the reply field as UTF-8 bytes.
 * reply builds an FMPXMLRESULT document from an error code, FIELD elements and ROW elements, so
 * each test can compare the exact request text and read the parsed values back.
 */
package com.quavera.fmpdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * SQL to request text and XML reply to result set, through RecordRequest, with a connection that
 * records the request and answers with a fixed reply instead of posting it.
 */
public class FmpCoreTest {
	/**
	 * Holds the most recent request text, written by openStream and read by the assertions.
	 */
	private String sent;
	private String reply;

	private FMPCommand request(String sql, String reply) throws FMPException {
		// Kept in a field because the anonymous connection reads it when the request is sent, not
		// when the request is built.
		this.reply = reply;
		HttpConnection connection = new HttpConnection() {
			protected void checkOpen() {
			}

			public String getUrl() {
				return "http://localhost/";
			}

			public InputStream openStream(String query) {
				sent = query;
				return new ByteArrayInputStream(FmpCoreTest.this.reply.getBytes(StandardCharsets.UTF_8));
			}
		};
		// setQuery parses the SQL at this point, so a parse failure throws here, before any reply
		// is needed; that is why the parse test can pass a null reply.
		FMPCommand command = connection.createRequest();
		command.setQuery(sql);
		return command;
	}

	/**
	 * FOUND is 1 when rows is non-empty and 0 otherwise; it does not count the rows themselves.
	 */
	private static String reply(String error, String fields, String rows) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<FMPXMLRESULT><ERRORCODE>" + error + "</ERRORCODE>\n"
				+ "<DATABASE DATEFORMAT=\"MM/dd/yyyy\" LAYOUT=\"Main\" NAME=\"Contacts\" TIMEFORMAT=\"HH:mm:ss\"/>\n"
				+ "<METADATA>" + fields + "</METADATA>\n<RESULTSET FOUND=\"" + (rows.isEmpty() ? 0 : 1) + "\">" + rows
				+ "</RESULTSET></FMPXMLRESULT>";
	}

	@Test
	public void sqlBecomesRequestText() throws Exception {
		String row = "<ROW RECORDID=\"4\" MODID=\"0\"><COL><DATA>Dave</DATA></COL></ROW>";
		String field = "<FIELD EMPTYOK=\"NO\" MAXREPEAT=\"1\" NAME=\"First Name\" TYPE=\"TEXT\"/>";

		request("SELECT \"First Name\", recordid FROM Contacts LAYOUT Web WHERE city = 'Paris' AND age >= 21"
				+ " ORDER BY \"First Name\" DESC", reply("0", field, row)).execute();
		// Quoted names lose their quotes, and their spaces become +. recordid adds no -field. Each
		// condition gives its own -op: = 'Paris' becomes bw with the value ==Paris, encoded as
		// %3D%3D, and >= becomes gte. ORDER BY gives -sortfield and -sortorder=descend, and a find
		// ends with -max=all and -skip=0.
		assertEquals("-db=Contacts&-lay=Web&-field=First+Name&-lop=AND&-op=bw&city=%3D%3DParis&-op=gte&age=21"
				+ "&-sortfield=First+Name&-sortorder=descend&-format=-fmp_xml&-find=&-max=all&-skip=0", sent);

		FMPCommand insert = request("INSERT INTO Contacts LAYOUT Main (name, \"Orders::Qty\", note) VALUES ('Bob', ?, NULL)",
				reply("0", field, row));
		// The ? is bound after parsing, as field 1 in the order of the ? marks.
		insert.setField(1, "3");
		assertEquals(1, insert.executeUpdate());
		// Orders::Qty gets .0 appended and its colons encoded as %3A. NULL becomes an empty value,
		// and -new= marks the insert.
		assertEquals("-db=Contacts&-lay=Main&name=Bob&Orders%3A%3AQty.0=3&note=&-format=-fmp_xml&-new=", sent);

		request("{CALL Recalc(Contacts, Short)}", reply("0", "", "")).execute();
		// The call's two arguments become -db and -lay, the procedure name becomes -script, and
		// the request ends like a find.
		assertEquals("-db=Contacts&-format=-fmp_xml&-lay=Short&-script=Recalc&-find=&-max=all&-skip=0", sent);
	}

	@Test
	public void unparsableSqlIsInvalidCommand() throws Exception {
		try {
			request("SELECT a FROM t garbage", null);
			fail();
		} catch (FMPException e) {
			// Trailing text after the table name fails the parse with error code 5.
			assertEquals(5, e.getErrorCode());
		}
	}

	@Test
	public void xmlReplyFillsRecordSet() throws Exception {
		// There are three columns: name, tags with MAXREPEAT 3, and RECORDID, which has no FIELD
		// element.
		FMPCommand select = request("SELECT name, tags, RECORDID FROM Contacts", reply("0",
				"<FIELD EMPTYOK=\"NO\" MAXREPEAT=\"1\" NAME=\"name\" TYPE=\"TEXT\"/>"
						+ "<FIELD EMPTYOK=\"YES\" MAXREPEAT=\"3\" NAME=\"tags\" TYPE=\"TEXT\"/>",
				"<ROW RECORDID=\"7\" MODID=\"2\"><COL><DATA>Tom &amp; Jerry</DATA></COL>"
						+ "<COL><DATA>a</DATA><DATA>b &lt;c&gt;</DATA><DATA></DATA></COL></ROW>"));
		select.execute();
		FmpResultSource rs = select.getResult();
		assertTrue(rs.moveToRow(1));
		// XML entities are decoded, so &amp; gives & and &lt; and &gt; give the angle brackets.
		assertEquals("Tom & Jerry", rs.getText(1, 1));
		assertEquals("a", rs.getText(2, 1));
		assertEquals("b <c>", rs.getText(2, 2));
		// An empty DATA element reads as null and not as an empty string.
		assertNull(rs.getText(2, 3));
		// Column 3 reads the ROW's RECORDID attribute as text. getRecordId and getModId give the
		// RECORDID and MODID attributes as numbers.
		assertEquals("7", rs.getText(3, 1));
		assertEquals(7, rs.getRecordId());
		assertEquals(2, rs.getModId());
		FieldMetaData meta = rs.getMetadata();
		assertEquals(3, meta.getFieldMaxRepeat(2));
		// Table and layout come from the DATABASE element's NAME and LAYOUT attributes, and the
		// formats from its DATEFORMAT and TIMEFORMAT.
		assertEquals("Contacts", meta.getTableName(1));
		assertEquals("Main", meta.getLayoutName());
		assertEquals("MM/dd/yyyy", meta.getDateFormat());
		assertEquals("HH:mm:ss", meta.getTimeFormat());
	}
}
