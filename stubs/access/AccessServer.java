/*
 * Stand-in for the Access database server that the acs.jdbc driver (Test.java) talks to, for tests
 * and for machines without that server. It speaks the driver's packet protocol over TCP on
 * localhost, one thread per connection, and hands the SQL to a real Access engine (UCanAccess).
 * The login's database path names an .mdb file inside the data folder by its file name; a missing
 * file is created and filled from the seed of that name beside this file (IslamicMSS.sql). The
 * default account is Admin with an empty password; a database has a password when a file
 * <name>.pwd beside it holds one.
 */
package access;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.ucanaccess.jdbc.DBReferenceSingleton;
import net.ucanaccess.jdbc.UcanaccessConnection;

public class AccessServer implements Runnable {

	// One engine connection per database stays open, so the engine keeps the database loaded
	// with the procedures of its seed.
	private static final Map<File, Connection> databases = new HashMap<>();

	private final Socket socket;
	private final File dataDir;
	private Connection engine;

	private AccessServer(Socket socket, File dataDir) {
		this.socket = socket;
		this.dataDir = dataDir;
	}

	/** Listens on localhost (port 0 takes a free port) and returns the bound port. */
	public static int start(int port, File dataDir) throws IOException {
		dataDir.mkdirs();
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			try {
				while (true)
					daemon(new AccessServer(server.accept(), dataDir));
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		return server.getLocalPort();
	}

	/** Arguments: port (default 7227) and data folder (default access-data). */
	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 7227, new File(args.length > 1 ? args[1] : "access-data"));
		System.out.println("Access stand-in server listening on localhost:" + port);
		Thread.currentThread().join();
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] login = new byte[1024];
			in.readFully(login);
			out.write(login(login));
			if (engine == null)
				return;
			ByteArrayOutputStream query = new ByteArrayOutputStream();
			byte[] header = new byte[8];
			// Serves requests until the client closes the socket, also after a CLOSE packet.
			while (true) {
				try {
					in.readFully(header);
				} catch (EOFException e) {
					return;
				}
				byte[] body = new byte[((header[2] & 0xff) << 8 | header[3] & 0xff) - 8];
				in.readFully(body);
				if (header[0] == 6) {
					out.write(new byte[] {6, 1, 0, 8, 0, 0, 0, 0});
				} else {
					query.write(body);
					if (header[1] == 1) {
						out.write(answer(new String(query.toByteArray(), StandardCharsets.UTF_16LE).trim(), header[4]));
						query.reset();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (engine != null)
					engine.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	// Checks the account and the database password, and opens the engine on the database.
	private byte[] login(byte[] packet) {
		String user = text(packet, 39, 69), password = text(packet, 70, 100);
		String dbPassword = text(packet, 211, 241), path = text(packet, 242, 464);
		if (!user.equalsIgnoreCase("Admin") || !password.isEmpty())
			return refuse(3029, "Not a valid account name or password.");
		String name = path.substring(Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/')) + 1);
		if (name.isEmpty())
			return refuse(3024, "Could not find file '" + path + "'.");
		String base = name.replaceFirst("\\.[^.]*$", "");
		try {
			File pwd = new File(dataDir, base + ".pwd");
			if (pwd.exists() && !new String(Files.readAllBytes(pwd.toPath())).trim().equals(dbPassword))
				return refuse(3031, "Not a valid password.");
			engine = DriverManager.getConnection(open(new File(dataDir, name).getAbsoluteFile(), base));
		} catch (Exception e) {
			return refuse(3044, String.valueOf(e.getMessage()));
		}
		byte[] answer = new byte[512];
		byte[] start = {2, 1, 2, 0, 0, 0, 0, 0, 1, 0, 0, 0,
			// stored procedures, -, max columns in GROUP BY, in a table, connections, cursor name
			// length, index length, read-only, multiple result sets, multiple transactions, non
			// nullable columns, name lengths of column, procedure, catalog, schema, table, tables
			// in a SELECT, user name length, then the product name
			1, 0, 10, (byte) 255, 64, 64, (byte) 255, 0, 0, 1, 1, 64, 64, 0, 0, 64, 32, 20, 6, 'A', 'C', 'C', 'E', 'S', 'S'};
		System.arraycopy(start, 0, answer, 0, start.length);
		return answer;
	}

	private static String text(byte[] packet, int at, int lengthAt) {
		return new String(packet, at, packet[lengthAt] & 0xff, StandardCharsets.ISO_8859_1);
	}

	private static byte[] refuse(int code, String message) {
		byte[] answer = new byte[512];
		byte[] text = coded(code, message);
		answer[0] = 2;
		answer[1] = 1;
		answer[2] = 2;
		answer[12] = (byte) (text.length - 11);
		System.arraycopy(text, 0, answer, 13, text.length);
		return answer;
	}

	// An 11-digit error code and an ASCII message of at most 255 bytes.
	private static byte[] coded(int code, String message) {
		byte[] text = (String.format("%011d", Math.abs(code)) + message).replaceAll("[^ -~]", "?").getBytes(StandardCharsets.US_ASCII);
		return Arrays.copyOf(text, Math.min(text.length, 11 + 255));
	}

	// Returns the engine's URL of the database, loading the database on its first use: a new one
	// takes the statements of its seed, and the procedures of the seed are declared on every load,
	// as the engine keeps them in memory only. MSysObjects lists the engine's tables (type 1).
	private static synchronized String open(File file, String base) throws Exception {
		String url = "jdbc:ucanaccess://" + file.getPath() + ";newDatabaseVersion=V2000";
		if (databases.containsKey(file))
			return url;
		InputStream in = AccessServer.class.getResourceAsStream(base + ".sql");
		String[] seed = in == null ? new String[0] : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split("(?m);\\s*$");
		if (!file.exists())
			try (Connection creator = DriverManager.getConnection(url + ";immediatelyReleaseResources=true")) {
				for (String sql : seed)
					if (!sql.isBlank() && !procedure(sql))
						creator.createStatement().execute(sql);
			}
		Connection keeper = DriverManager.getConnection(url);
		Statement memory = ((UcanaccessConnection) keeper).getHSQLDBConnection().createStatement();
		memory.execute("SET DATABASE TRANSACTION CONTROL MVCC");
		memory.execute("CREATE VIEW MSysObjects AS SELECT TABLE_NAME AS Name, CASE TYPE WHEN 'TABLE' THEN 1 ELSE 5 END AS Type FROM UCA_METADATA.TABLES");
		for (String sql : seed)
			if (procedure(sql))
				memory.execute(sql);
		databases.put(file, keeper);
		return url;
	}

	private static boolean procedure(String sql) {
		return sql.trim().matches("(?is)CREATE (FUNCTION|PROCEDURE) .*");
	}

	// One complete response: an update count, a result set, or an error.
	private byte[] answer(String sql, int isolationLevel) throws IOException {
		try {
			if (engine.getAutoCommit() != (isolationLevel == 0)) {
				engine.setAutoCommit(isolationLevel == 0);
				if (isolationLevel != 0)
					engine.setTransactionIsolation(isolationLevel);
			}
			String upper = sql.toUpperCase();
			if (upper.equals("COMMIT") || upper.equals("ROLLBACK")) {
				if (upper.equals("COMMIT"))
					engine.commit();
				else
					engine.rollback();
				return count(0);
			}
			String[] parts = sql.split("#", -1);
			DatabaseMetaData md = engine.getMetaData();
			// The driver's metadata commands, answered with the columns the JDBC javadoc names.
			switch (parts.length > 1 ? parts[0].toUpperCase() : "") {
			case "GETCOLUMNS_04":
				return rows(md.getColumns(null, null, parts[1], parts[2].equals("*") ? "%" : parts[2]), 24);
			case "GETPRIMARY_28":
				return rows(md.getPrimaryKeys(null, null, parts[1]), 6);
			case "GETINDEXES_12":
				return rows(md.getIndexInfo(null, null, parts[1], false, true), 13);
			case "GETFOREIGN_27":
				return rows(md.getExportedKeys(null, null, parts[1]), 14);
			case "GETTYPEINF_22":
				return rows(md.getTypeInfo(), 18);
			}
			if (upper.startsWith("EXEC ")) {
				sql = "CALL " + sql.substring(5).trim();
				if (!sql.endsWith(")"))
					sql += "()";
			}
			// The engine takes a write to the file more than 2 s after its last commit, as by a CREATE
			// TABLE, for another program's and reloads the database, losing what open() declared and
			// the open sessions; this server is the only writer of its files.
			File file = ((UcanaccessConnection) engine).getDbIO().getFile();
			file.setLastModified(System.currentTimeMillis());
			DBReferenceSingleton.getInstance().getReference(file).updateLastModified();
			try (Statement statement = engine.createStatement()) {
				byte[] answer = statement.execute(sql) ? rows(statement.getResultSet(), 255) : count(statement.getUpdateCount());
				// The engine can leave the session of a CALL inside a transaction.
				if (engine.getAutoCommit())
					engine.commit();
				return answer;
			}
		} catch (SQLException e) {
			byte[] text = coded(e.getErrorCode(), String.valueOf(e.getMessage()));
			byte[] answer = Arrays.copyOf(new byte[] {8, 1, (byte) ((text.length + 9) >> 8), (byte) (text.length + 9), 0, 0, 0, 0, (byte) (text.length - 11)}, text.length + 9);
			System.arraycopy(text, 0, answer, 9, text.length);
			return answer;
		}
	}

	private static byte[] count(int count) {
		int c = Math.max(count, 0);
		return new byte[] {6, 1, 0, 12, 1, 0, 0, 0, (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c};
	}

	// The result-set stream (A0 metadata, D1 rows, FD end) in packets of at most 512 bytes.
	private static byte[] rows(ResultSet rs, int maxColumns) throws SQLException, IOException {
		ResultSetMetaData md = rs.getMetaData();
		int n = Math.min(md.getColumnCount(), maxColumns);
		int[] types = new int[n];
		ByteArrayOutputStream meta = new ByteArrayOutputStream();
		meta.write(n);
		for (int i = 1; i <= n; i++) {
			int precision = md.getPrecision(i), scale = md.getScale(i);
			switch (md.getColumnType(i)) {
			case Types.BIT: case Types.BOOLEAN:
				types[i - 1] = 1; break;
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
				types[i - 1] = 3; break;
			case Types.DECIMAL: case Types.NUMERIC:
				types[i - 1] = scale <= 4 ? 5 : 7; break;
			case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
				types[i - 1] = 7; break;
			case Types.DATE:
				types[i - 1] = 8; break;
			case Types.TIME: case Types.TIMESTAMP:
				types[i - 1] = 23; break;
			case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
				types[i - 1] = 11; break;
			default:
				types[i - 1] = precision <= 255 ? 10 : 12;
			}
			meta.write(types[i - 1]);
			meta.write(Math.min(precision, 127));
			String label = md.getColumnLabel(i);
			for (String s : new String[] {label, label, md.getColumnTypeName(i), md.getSchemaName(i), md.getTableName(i), md.getCatalogName(i)}) {
				byte[] b = s == null ? new byte[0] : s.replaceAll("[^ -~]", "?").getBytes(StandardCharsets.US_ASCII);
				meta.write(Math.min(b.length, 127));
				meta.write(b, 0, Math.min(b.length, 127));
			}
			meta.write((md.isSigned(i) ? 1 : 0) | (md.isSearchable(i) ? 2 : 0) | (md.isReadOnly(i) ? 4 : 0) | (md.isDefinitelyWritable(i) ? 8 : 0)
				| (md.isWritable(i) ? 16 : 0) | (md.isCaseSensitive(i) ? 32 : 0) | (md.isNullable(i) == ResultSetMetaData.columnNullable ? 64 : 0)
				| (md.isAutoIncrement(i) ? 128 : 0));
			if (types[i - 1] == 7) {
				meta.write(Math.min(precision, 127));
				meta.write(scale);
			}
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(stream);
		data.write(0xA0);
		data.writeShort(meta.size());
		meta.writeTo(data);
		int count = 0;
		for (; rs.next(); count++) {
			ByteArrayOutputStream values = new ByteArrayOutputStream();
			DataOutputStream value = new DataOutputStream(values);
			byte[] nulls = new byte[(n + 7) / 8];
			for (int i = 1; i <= n; i++) {
				if (rs.getObject(i) == null) {
					nulls[nulls.length - 1 - (i - 1) / 8] |= 1 << (i - 1) % 8;
					continue;
				}
				switch (types[i - 1]) {
				case 1: value.write(rs.getBoolean(i) ? 1 : 0); break;
				case 3: value.writeInt(rs.getInt(i)); break;
				case 5: value.writeLong(rs.getBigDecimal(i).setScale(4, java.math.RoundingMode.HALF_UP).unscaledValue().longValue()); break;
				case 7: value.writeDouble(rs.getDouble(i)); break;
				case 8: value.writeInt((int) rs.getDate(i).toLocalDate().toEpochDay()); break;
				case 23:
					LocalDateTime t = rs.getTimestamp(i).toLocalDateTime();
					value.writeInt((int) t.toLocalDate().toEpochDay());
					value.writeInt(t.toLocalTime().toSecondOfDay());
					break;
				case 11:
					Object o = rs.getObject(i);
					byte[] b = o instanceof Blob ? ((Blob) o).getBytes(1, (int) ((Blob) o).length()) : (byte[]) o;
					value.writeInt(b.length);
					value.write(b);
					break;
				case 10:
					String s = rs.getString(i);
					value.write(s.length());
					value.write(s.getBytes(StandardCharsets.UTF_16LE));
					break;
				default:
					byte[] memo = rs.getString(i).getBytes(StandardCharsets.UTF_16LE);
					value.writeInt(memo.length);
					value.write(memo);
				}
			}
			data.write(0xD1);
			data.write(nulls);
			values.writeTo(data);
		}
		data.write(0xFD);
		data.writeInt(count);
		data.write(0);
		rs.close();
		byte[] all = stream.toByteArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int at = 0; at < all.length; at += 504) {
			int size = Math.min(504, all.length - at);
			out.write(new byte[] {5, (byte) (at + size == all.length ? 1 : 0), (byte) ((size + 8) >> 8), (byte) (size + 8), 0, 0, 0, 0});
			out.write(all, at, size);
		}
		return out.toByteArray();
	}
}
