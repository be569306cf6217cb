/*
 * Runs finds, inserts, updates, deletes, row editing and error paths against FmproStandIn, which
 * is started on a free port once for the class and stopped after it. Every test shares one
 * connection, created through ConnectionFactory for the user admin. request parses SQL into an
 * FMPCommand, and select runs one for its result.
 */
package com.quavera.fmpdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import fmpro.FmproStandIn;

/**
 * The fmpdb flows against the XML-database stand-in, through ConnectionFactory as the driver opens
 * them. Records a test adds or changes stay out of the other tests' criteria.
 */
public class FmpFlowsTest {
	private static FmproStandIn server;
	private static ServerConnection connection;

	@BeforeClass
	public static void open() throws Exception {
		server = FmproStandIn.start(0, null);
		connection = ConnectionFactory.getInstance().createConnection(url(), account("s3cret"), 0);
	}

	@AfterClass
	public static void close() {
		server.stop();
	}

	private static String url() {
		// getPort gives the port the server took, since it was started with 0.
		return "http://localhost:" + server.getPort() + "/";
	}

	private static Properties account(String password) {
		Properties properties = new Properties();
		properties.setProperty("user", "admin");
		properties.setProperty("password", password);
		return properties;
	}

	private static FMPCommand request(String sql) throws FMPException {
		FMPCommand command = connection.createRequest();
		command.setQuery(sql);
		return command;
	}

	private static FmpResultSource select(String sql) throws FMPException {
		// executeForResult runs the command and returns its result in one call.
		return request(sql).executeForResult();
	}

	@Test
	public void findWithCriteriaPagesThroughFoundSet() throws Exception {
		FMPCommand find = request("SELECT name FROM Contacts WHERE age > 24 AND age < 55 ORDER BY age DESC");
		// Six records match and a page holds four, so moveToRow must go on past the first page to
		// reach all six.
		find.setPageSize(4);
		FmpResultSource rs = find.executeForResult();
		StringBuilder names = new StringBuilder();
		for (int row = 1; rs.moveToRow(row); row++)
			names.append(rs.getText(1, 1)).append(' ');
		assertEquals("Heidi Carol Frank Alice Grace Bob ", names.toString());
		// The total counts the whole found set, not just one page.
		assertEquals(6, rs.getTotalRowCount());
	}

	@Test
	public void newEditDeleteCountByRecordIdAndByCriteria() throws Exception {
		assertEquals(1, request("INSERT INTO Contacts (name, age, vip) VALUES ('Kim', 60, 'K')").executeUpdate());
		assertEquals(1, request("INSERT INTO Contacts (name, age, vip) VALUES ('Lee', 61, 'K')").executeUpdate());
		assertEquals(1, request("INSERT INTO Contacts (name, age, vip) VALUES ('Max', 62, 'K')").executeUpdate());
		assertEquals(1, request("INSERT INTO Contacts (name, age, vip) VALUES ('Ned', 63, 'K')").executeUpdate());
		// each edit takes its record out of the criteria, in pages smaller than the found set
		FMPCommand update = request("UPDATE Contacts SET age = 70 WHERE vip = 'K' AND age < 70");
		update.setPageSize(1);
		// Page size 1 with four matching records; the count must still be 4.
		assertEquals(4, update.executeUpdate());
		FmpResultSource kim = select("SELECT RECORDID, MODID FROM Contacts WHERE name = 'Kim'");
		assertTrue(kim.moveToRow(1));
		// MODID is 1 after the single update above.
		assertEquals("1", kim.getText(2, 1));
		FMPCommand edit = request("UPDATE Contacts SET age = 71 WHERE RECORDID = ?");
		// RECORDID is read as text and bound as the parameter, so this edit and the delete below
		// select by record id rather than by criteria.
		edit.setField(1, kim.getText(1, 1));
		assertEquals(1, edit.executeUpdate());
		FMPCommand delete = request("DELETE FROM Contacts WHERE RECORDID = ?");
		delete.setField(1, kim.getText(1, 1));
		assertEquals(1, delete.executeUpdate());
		FMPCommand paged = request("DELETE FROM Contacts WHERE vip = 'K'");
		paged.setPageSize(1);
		// Three K records remain after the delete by id, and deleting them in pages of one must
		// still count all three.
		assertEquals(3, paged.executeUpdate());
		FmpResultSource none = select("SELECT name FROM Contacts WHERE vip = 'K'");
		assertFalse(none.moveToRow(1));
		// An empty find gives no row and a total of 0, not an error.
		assertEquals(0, none.getTotalRowCount());
	}

	@Test
	public void updatableRowRefreshesAndInsertsPartRepetitions() throws Exception {
		FmpResultSource rs = select("SELECT name, tags, RECORDID FROM Contacts WHERE name = 'Bob'");
		assertTrue(rs.moveToRow(1));
		// The change is not sent: refreshRow rereads the record, so the stored name comes back.
		rs.setText(1, 1, "Changed");
		rs.refreshRow();
		assertEquals("Bob", rs.getText(1, 1));
		assertEquals("2", rs.getText(3, 1));
		// After beginRows, setText fills the new row and insertRow adds it.
		rs.beginRows();
		rs.setText(1, 1, "Mia");
		rs.setText(2, 1, "work");
		rs.insertRow();
		FmpResultSource mia = select("SELECT tags FROM Contacts WHERE name = 'Mia'");
		assertTrue(mia.moveToRow(1));
		// tags has three repetitions. Only the first was set, so the other two read as null.
		assertArrayEquals(new String[] {"work", null, null}, mia.getValues(1));
	}

	@Test
	public void serverErrorsBecomeFMPException() throws Exception {
		try {
			request("UPDATE Contacts SET age = 1 WHERE RECORDID = 999").executeUpdate();
			fail();
		} catch (FMPException e) {
			// The server's error code and text are joined into the message as [code] text.
			assertEquals("[101] Record is missing", e.getMessage());
		}
		try {
			// The request text is given as it is rather than as SQL; the unknown layout ends with
			// error code 3.
			select("-db=Contacts&-format=-fmp_xml&-view=&-lay=Nope");
			fail();
		} catch (FMPException e) {
			assertEquals(3, e.getErrorCode());
		}
	}
}
