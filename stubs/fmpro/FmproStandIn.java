/*
 * Stand-in for the XML web-publishing database server that the fmpdb client (com.quavera.fmpdb)
 * posts to. It is not that product: a small HTTP server on localhost, written from the client's
 * code, that answers POST /fmpro with the XML replies the client reads. Its databases,
 * fields, layouts, value lists, scripts, accounts and records come from a plain seed file
 * (standin-seed.txt beside it) and live in memory while it runs.
 *
 * In tests: FmproStandIn server = FmproStandIn.start(0, null); ... server.getPort() ... server.stop();
 * From the command line: main(port [seed file]).
 */
package fmpro;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FmproStandIn implements HttpHandler {
    /** The seed file read when none is given, relative to the project directory. */
    public static final String SEED = "stubs/fmpro/standin-seed.txt";
    private static final List<String> ACTIONS = Arrays.asList("-find", "-findall", "-new", "-edit", "-delete",
            "-view", "-dbnames", "-layoutnames", "-scriptnames", "-productinfo", "-dbopen", "-dbclose", "-img");

    static class Named {
        String name;
    }

    static class Field extends Named {
        String type;
        boolean emptyOk;
        int maxRepeat;
    }

    static class Layout extends Named {
        List<Field> fields = new ArrayList<>();
        List<String[]> styles = new ArrayList<>(); // per field: style, value list name
    }

    static class Script extends Named {
        int pause; // seconds
    }

    static class ValueList extends Named {
        List<String> values = new ArrayList<>();
    }

    static class Account extends Named {
        String password;
    }

    static class Record {
        int id;
        int modId;
        Map<Field, String[]> values = new HashMap<>();
    }

    static class Database extends Named {
        String dateFormat;
        String timeFormat;
        String password;
        boolean open;
        List<Field> fields = new ArrayList<>();
        Layout all = new Layout(); // the default layout: every field
        List<Layout> layouts = new ArrayList<>();
        List<ValueList> valueLists = new ArrayList<>();
        List<Script> scripts = new ArrayList<>();
        List<Record> records = new ArrayList<>();
        int nextId = 1;
    }

    /** What one FMPXMLRESULT reply holds. */
    static class Reply {
        int code;
        Database db;
        String layout = "";
        List<Field> fields = new ArrayList<>();
        List<Record> rows = new ArrayList<>();
        int found;
    }

    static class Failure extends Exception {
        final int code;

        Failure(int code) {
            super("error " + code);
            this.code = code;
        }
    }

    private final List<String[]> product = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<Database> databases = new ArrayList<>();
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final HttpServer server;

    /** Starts a server on localhost; port 0 takes a free port, a null seed reads SEED. */
    public static FmproStandIn start(int port, String seed) throws IOException {
        return new FmproStandIn(port, Files.readAllLines(Paths.get(seed == null ? SEED : seed), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        FmproStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
        System.out.println("XML-database stand-in listening on http://localhost:" + s.getPort() + "/fmpro");
        Thread.currentThread().join();
    }

    private FmproStandIn(int port, List<String> seed) throws IOException {
        load(seed);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/fmpro", this);
        server.setExecutor(threads);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    // ---- seed file

    private void load(List<String> lines) {
        Database db = null;
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] c = line.split("\\|", -1);
            try {
                if (c[0].equals("product")) {
                    product.add(new String[] {c[1], c[2]});
                } else if (c[0].equals("account")) {
                    Account a = new Account();
                    a.name = c[1];
                    a.password = c[2];
                    accounts.add(a);
                } else if (c[0].equals("database")) {
                    db = new Database();
                    db.name = c[1];
                    db.dateFormat = c[2];
                    db.timeFormat = c[3];
                    db.open = c[4].equals("open");
                    db.password = c[5];
                    db.all.name = "";
                    databases.add(db);
                } else if (c[0].equals("field")) {
                    Field f = field(c[1], c[2], c[3].equals("YES"), Integer.parseInt(c[4]));
                    db.fields.add(f);
                    db.all.fields.add(f);
                    db.all.styles.add(new String[] {"EDITTEXT", ""});
                } else if (c[0].equals("valuelist")) {
                    ValueList v = new ValueList();
                    v.name = c[1];
                    v.values.addAll(Arrays.asList(c).subList(2, c.length));
                    db.valueLists.add(v);
                } else if (c[0].equals("script")) {
                    Script s = new Script();
                    s.name = c[1];
                    s.pause = c.length > 2 ? Integer.parseInt(c[2]) : 0;
                    db.scripts.add(s);
                } else if (c[0].equals("layout")) {
                    Layout l = new Layout();
                    l.name = c[1];
                    for (int i = 2; i < c.length; i++) {
                        String[] s = c[i].split(";", -1);
                        l.fields.add(field(db.all, s[0]));
                        l.styles.add(new String[] {s.length > 1 ? s[1] : "EDITTEXT", s.length > 2 ? s[2] : ""});
                    }
                    db.layouts.add(l);
                } else if (c[0].equals("record")) {
                    List<String[]> values = new ArrayList<>();
                    for (int i = 1; i < c.length; i++) {
                        int e = c[i].indexOf('=');
                        values.add(new String[] {c[i].substring(0, e), c[i].substring(e + 1)});
                    }
                    Record r = newRecord(db);
                    setValues(db, db.all, r, values, true);
                    r.id = db.nextId++;
                    db.records.add(r);
                } else {
                    throw new IllegalArgumentException(line);
                }
            } catch (Failure x) {
                throw new IllegalArgumentException("seed line gives error " + x.code + ": " + line);
            }
        }
    }

    // ---- HTTP

    public void handle(HttpExchange exchange) throws IOException {
        try {
            List<String[]> params = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int status = 200;
            String type = "text/xml; charset=utf-8";
            byte[] body;
            if (!exchange.getRequestMethod().equals("POST")) {
                status = 405;
                body = "POST only".getBytes(StandardCharsets.UTF_8);
            } else if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"fmpro\"");
                body = "wrong user name or password".getBytes(StandardCharsets.UTF_8);
            } else if (value(params, "-img") != null) {
                type = "application/octet-stream";
                body = container(params);
                if (body == null) {
                    status = 404;
                    body = "no such container value".getBytes(StandardCharsets.UTF_8);
                }
            } else {
                // a script's pause runs outside the lock, so other requests go on meanwhile
                Thread.sleep(1000L * pause(params));
                body = answer(params).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        } catch (InterruptedException x) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    /** Form-decodes the body, keeping order and duplicates; a name without '=' has the value "". */
    static List<String[]> decode(String body) {
        List<String[]> params = new ArrayList<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int e = pair.indexOf('=');
            String name = e < 0 ? pair : pair.substring(0, e);
            String value = e < 0 ? "" : pair.substring(e + 1);
            params.add(new String[] {URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8)});
        }
        return params;
    }

    /** Basic credentials must match an account; ":password" matches any account with that password. */
    private synchronized boolean authorized(String header) {
        String user = "";
        String password = "";
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String s = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                int c = s.indexOf(':');
                user = c < 0 ? s : s.substring(0, c);
                password = c < 0 ? "" : s.substring(c + 1);
            } catch (IllegalArgumentException x) {
                return false;
            }
        }
        for (Account a : accounts) {
            if ((user.isEmpty() || a.name.equalsIgnoreCase(user)) && a.password.equals(password)) {
                return true;
            }
        }
        return false;
    }

    // ---- requests

    private synchronized int pause(List<String[]> params) {
        Database db = named(databases, value(params, "-db"));
        Script s = db == null ? null : named(db.scripts, value(params, "-script"));
        return s == null ? 0 : s.pause;
    }

    private synchronized String answer(List<String[]> params) {
        String action = null;
        for (String[] p : params) {
            if (ACTIONS.contains(p[0].toLowerCase())) {
                action = p[0].toLowerCase();
                break;
            }
        }
        if ("-view".equals(action)) {
            return view(params);
        }
        Reply r = new Reply();
        try {
            if (action == null) {
                throw new Failure(4);
            } else if (action.equals("-productinfo")) {
                Record row = new Record();
                row.id = 1;
                for (String[] p : product) {
                    Field f = field(p[0], p[1].matches("-?\\d+") ? "NUMBER" : "TEXT", false, 1);
                    r.fields.add(f);
                    row.values.put(f, new String[] {p[1]});
                }
                r.rows.add(row);
            } else if (action.equals("-dbnames")) {
                List<Database> open = new ArrayList<>();
                for (Database d : databases) {
                    if (d.open) {
                        open.add(d);
                    }
                }
                list(r, "DATABASE_NAME", open);
            } else if (action.equals("-layoutnames")) {
                r.db = database(params);
                list(r, "LAYOUT_NAME", r.db.layouts);
            } else if (action.equals("-scriptnames")) {
                r.db = database(params);
                list(r, "SCRIPT_NAME", r.db.scripts);
            } else if (action.equals("-dbopen") || action.equals("-dbclose")) {
                Database d = named(databases, value(params, "-db"));
                if (d == null) {
                    throw new Failure(100);
                }
                if (action.equals("-dbopen") && !d.password.isEmpty() && !d.password.equals(value(params, "-password"))) {
                    throw new Failure(972);
                }
                d.open = action.equals("-dbopen");
                r.db = d;
            } else {
                modify(action, params, r);
            }
            page(r, params);
        } catch (Failure x) {
            r.code = x.code;
            r.fields.clear();
            r.rows.clear();
            r.found = 0;
        }
        return result(r);
    }

    private static void list(Reply r, String column, List<? extends Named> items) {
        Field f = field(column, "TEXT", false, 1);
        r.fields.add(f);
        for (Named n : items) {
            Record row = new Record();
            row.id = r.rows.size() + 1;
            row.values.put(f, new String[] {n.name});
            r.rows.add(row);
        }
    }

    /** -find, -findall, -new, -edit and -delete. */
    private void modify(String action, List<String[]> params, Reply r) throws Failure {
        Database db = database(params);
        r.db = db;
        Layout lay = layout(db, value(params, "-lay"));
        r.layout = lay.name;
        if (action.equals("-new")) {
            Record rec = newRecord(db);
            setValues(db, lay, rec, params, false);
            rec.id = db.nextId++;
            db.records.add(rec);
            r.fields.addAll(lay.fields);
            r.rows.add(rec);
        } else if (action.equals("-edit")) {
            Record rec = record(db, params);
            Record copy = newRecord(db);
            for (Field f : db.fields) {
                copy.values.put(f, rec.values.get(f).clone());
            }
            setValues(db, lay, copy, params, false);
            rec.values = copy.values;
            rec.modId++;
            r.fields.addAll(lay.fields);
            r.rows.add(rec);
        } else if (action.equals("-delete")) {
            db.records.remove(record(db, params));
        } else {
            find(db, lay, params, r);
        }
    }

    private void find(Database db, Layout lay, List<String[]> params, Reply r) throws Failure {
        // A named script here is only checked to exist and then waited on for its seeded pause in
        // handle; none of its steps run, whereas the real server performs the script.
        String script = value(params, "-script");
        if (script != null && named(db.scripts, script) == null) {
            throw new Failure(104);
        }
        boolean fieldList = false;
        for (String[] p : params) {
            if (p[0].equalsIgnoreCase("-field")) {
                fieldList = true;
                if (!p[1].equals("{nofields}")) {
                    r.fields.add(field(lay, p[1]));
                }
            }
        }
        if (!fieldList) {
            r.fields.addAll(lay.fields);
        }
        if (value(params, "-recid") != null) {
            r.rows.add(record(db, params));
        } else {
            // criteria: "-op" names the operator of the next field=value pair
            List<Object[]> criteria = new ArrayList<>();
            String op = "";
            for (String[] p : params) {
                if (p[0].equalsIgnoreCase("-op")) {
                    op = p[1].toLowerCase();
                } else if (!p[0].startsWith("-")) {
                    criteria.add(new Object[] {field(lay, p[0]), op, p[1]});
                    op = "";
                }
            }
            boolean or = "OR".equalsIgnoreCase(value(params, "-lop"));
            for (Record rec : db.records) {
                boolean match = !or || criteria.isEmpty();
                for (Object[] c : criteria) {
                    boolean m = matches(db, (Field) c[0], (String) c[1], (String) c[2], rec);
                    match = or ? match || m : match && m;
                }
                if (match) {
                    r.rows.add(rec);
                }
            }
        }
        List<Field> keys = new ArrayList<>();
        List<Boolean> descending = new ArrayList<>();
        for (String[] p : params) {
            if (p[0].equalsIgnoreCase("-sortfield")) {
                keys.add(field(lay, p[1]));
                descending.add(false);
            } else if (p[0].equalsIgnoreCase("-sortorder") && !keys.isEmpty()) {
                descending.set(keys.size() - 1, p[1].toLowerCase().startsWith("desc"));
            }
        }
        r.rows.sort((a, b) -> {
            for (int i = 0; i < keys.size(); i++) {
                int c = compare(db, keys.get(i), a.values.get(keys.get(i))[0], b.values.get(keys.get(i))[0]);
                if (c != 0) {
                    return descending.get(i) ? -c : c;
                }
            }
            return 0;
        });
        if (r.rows.isEmpty()) {
            r.code = 401;
        }
    }

    /** A criterion matches when one repetition does; "=" asks for an empty field, "*" for a non-empty one. */
    private static boolean matches(Database db, Field f, String op, String v, Record rec) {
        String[] values = rec.values.get(f);
        boolean empty = String.join("", values).isEmpty();
        boolean compare = Arrays.asList("neq", "cn", "gt", "gte", "lt", "lte").contains(op);
        if (!compare && v.equals("=")) {
            return empty;
        } else if (!compare && v.equals("*")) {
            return !empty;
        }
        for (String x : values) {
            if (op.equals("cn")) {
                // contains; the SQL wildcards % and * match any text
                String[] parts = v.split("[%*]", -1);
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = Pattern.quote(parts[i]);
                }
                if (!x.isEmpty() && Pattern.compile(String.join(".*", parts), Pattern.CASE_INSENSITIVE).matcher(x).find()) {
                    return true;
                }
            } else if (compare) {
                int c = compare(db, f, x, v);
                if (!x.isEmpty() && (op.equals("neq") ? c != 0 : op.equals("gt") ? c > 0 : op.equals("gte") ? c >= 0
                        : op.equals("lt") ? c < 0 : c <= 0)) {
                    return true;
                }
            } else if (v.startsWith("==") ? compare(db, f, x, v.substring(2)) == 0
                    : !x.isEmpty() && x.toLowerCase().startsWith(v.toLowerCase())) {
                // "==v" is an exact match, anything else "begins with"
                return true;
            }
        }
        return false;
    }

    /** Numbers compare as numbers, dates and times in the database's patterns, the rest as text. */
    private static int compare(Database db, Field f, String a, String b) {
        try {
            if (f.type.equals("NUMBER")) {
                return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
            } else if (f.type.equals("DATE") || f.type.equals("TIME")) {
                SimpleDateFormat format = format(db, f);
                return format.parse(a).compareTo(format.parse(b));
            }
        } catch (NumberFormatException | ParseException x) {
            // not both of the field's type: compare as text
        }
        return a.compareToIgnoreCase(b);
    }

    /** FOUND is the whole found set; the rows are the -skip/-max window of it. */
    private static void page(Reply r, List<String[]> params) {
        r.found = r.rows.size();
        String max = value(params, "-max");
        int skip = Math.min(Math.max(number(value(params, "-skip"), 0), 0), r.found);
        int size = max == null || max.equalsIgnoreCase("all") ? r.found : Math.max(number(max, r.found), 0);
        r.rows = new ArrayList<>(r.rows.subList(skip, Math.min(r.found, skip + Math.min(size, r.found))));
    }

    /**
     * Field values of -new, -edit and seed records: a repeated name fills the next repetition.
     * RECORDID and MODID are skipped, "A::B.0" is "A::B", containers are only set from the seed.
     */
    private static void setValues(Database db, Layout lay, Record rec, List<String[]> params, boolean seed) throws Failure {
        Map<Field, Integer> repetitions = new HashMap<>();
        for (String[] p : params) {
            String name = p[0];
            if (name.startsWith("-") || name.equalsIgnoreCase("RECORDID") || name.equalsIgnoreCase("MODID")) {
                continue;
            }
            if (name.contains("::") && name.endsWith(".0")) {
                name = name.substring(0, name.length() - 2);
            }
            Field f = field(lay, name);
            int repetition = repetitions.merge(f, 1, Integer::sum);
            if ((seed || !f.type.equals("CONTAINER")) && repetition <= f.maxRepeat) {
                rec.values.get(f)[repetition - 1] = p[1];
            }
        }
        for (Field f : db.fields) {
            String[] values = rec.values.get(f);
            if (!f.emptyOk && values[0].isEmpty()) {
                throw new Failure(509);
            }
            for (String v : values) {
                if (v.isEmpty()) {
                    continue;
                }
                try {
                    if (f.type.equals("NUMBER")) {
                        new BigDecimal(v.trim());
                    } else if (f.type.equals("DATE") || f.type.equals("TIME")) {
                        SimpleDateFormat format = format(db, f);
                        format.setLenient(false);
                        format.parse(v);
                    }
                } catch (NumberFormatException x) {
                    throw new Failure(502);
                } catch (ParseException x) {
                    throw new Failure(f.type.equals("DATE") ? 500 : 501);
                }
            }
        }
    }

    /** The raw bytes of a container: -db, -lay, -field=name(repetition), -recid. */
    private synchronized byte[] container(List<String[]> params) {
        try {
            Database db = database(params);
            String name = String.valueOf(value(params, "-field"));
            int repetition = 1;
            Matcher m = Pattern.compile("(.*)\\((\\d+)\\)").matcher(name);
            if (m.matches()) {
                name = m.group(1);
                repetition = Integer.parseInt(m.group(2));
            }
            Field f = field(layout(db, value(params, "-lay")), name);
            String[] values = record(db, params).values.get(f);
            if (f.type.equals("CONTAINER") && repetition >= 1 && repetition <= values.length
                    && !values[repetition - 1].isEmpty()) {
                return Base64.getDecoder().decode(values[repetition - 1]);
            }
        } catch (Failure x) {
            // answered with 404
        }
        return null;
    }

    // ---- lookups

    private static <T extends Named> T named(List<T> items, String name) {
        for (T item : items) {
            if (item.name.equalsIgnoreCase(name)) {
                return item;
            }
        }
        return null;
    }

    private static String value(List<String[]> params, String name) {
        for (String[] p : params) {
            if (p[0].equalsIgnoreCase(name)) {
                return p[1];
            }
        }
        return null;
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException x) {
            return otherwise;
        }
    }

    private Database database(List<String[]> params) throws Failure {
        Database db = named(databases, value(params, "-db"));
        if (db == null || !db.open) {
            throw new Failure(100);
        }
        return db;
    }

    private static Layout layout(Database db, String name) throws Failure {
        if (name == null || name.isEmpty()) {
            return db.all;
        }
        Layout lay = named(db.layouts, name);
        if (lay == null) {
            throw new Failure(105);
        }
        return lay;
    }

    private static Field field(Layout lay, String name) throws Failure {
        Field f = named(lay.fields, name);
        if (f == null) {
            throw new Failure(102);
        }
        return f;
    }

    private static SimpleDateFormat format(Database db, Field f) {
        return new SimpleDateFormat(f.type.equals("DATE") ? db.dateFormat : db.timeFormat);
    }

    private static Field field(String name, String type, boolean emptyOk, int maxRepeat) {
        Field f = new Field();
        f.name = name;
        f.type = type;
        f.emptyOk = emptyOk;
        f.maxRepeat = maxRepeat;
        return f;
    }

    private static Record newRecord(Database db) {
        Record r = new Record();
        for (Field f : db.fields) {
            String[] values = new String[f.maxRepeat];
            Arrays.fill(values, "");
            r.values.put(f, values);
        }
        return r;
    }

    /** -recid names the record (101 if there is none); a -modid that differs from its MODID gives 306. */
    private static Record record(Database db, List<String[]> params) throws Failure {
        int id = number(value(params, "-recid"), 0);
        for (Record r : db.records) {
            if (r.id == id) {
                String modId = value(params, "-modid");
                if (modId != null && number(modId, -1) != r.modId) {
                    throw new Failure(306);
                }
                return r;
            }
        }
        throw new Failure(101);
    }

    // ---- replies

    private String productElement() {
        String build = "";
        String name = "";
        String version = "";
        for (String[] p : product) {
            build = p[0].equals("PRODUCT_BUILD") ? p[1] : build;
            name = p[0].equals("PRODUCT_NAME") ? p[1] : name;
            version = p[0].equals("PRODUCT_VERSION") ? p[1] : version;
        }
        return "<PRODUCT BUILD=\"" + xml(build) + "\" NAME=\"" + xml(name) + "\" VERSION=\"" + xml(version) + "\"/>\n";
    }

    /** An FMPXMLRESULT reply: error code, product, database, field list and the found rows. */
    private String result(Reply r) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<FMPXMLRESULT>\n");
        x.append("<ERRORCODE>").append(r.code).append("</ERRORCODE>\n").append(productElement());
        Database db = r.db;
        x.append("<DATABASE DATEFORMAT=\"").append(xml(db == null ? "MM/dd/yyyy" : db.dateFormat))
                .append("\" LAYOUT=\"").append(xml(r.layout))
                .append("\" NAME=\"").append(xml(db == null ? "" : db.name))
                .append("\" RECORDS=\"").append(db == null ? 0 : db.records.size())
                .append("\" TIMEFORMAT=\"").append(xml(db == null ? "HH:mm:ss" : db.timeFormat))
                .append("\"/>\n<METADATA>\n");
        for (Field f : r.fields) {
            x.append("<FIELD EMPTYOK=\"").append(f.emptyOk ? "YES" : "NO").append("\" MAXREPEAT=\"").append(f.maxRepeat)
                    .append("\" NAME=\"").append(xml(f.name)).append("\" TYPE=\"").append(f.type).append("\"/>\n");
        }
        x.append("</METADATA>\n<RESULTSET FOUND=\"").append(r.found).append("\">\n");
        for (Record row : r.rows) {
            x.append("<ROW MODID=\"").append(row.modId).append("\" RECORDID=\"").append(row.id).append("\">");
            for (Field f : r.fields) {
                x.append("<COL>");
                String[] values = row.values.get(f);
                for (int i = 0; i < values.length; i++) {
                    String v = values[i];
                    if (f.type.equals("CONTAINER") && !v.isEmpty()) {
                        // a container's value is a URL the client posts back to fetch the bytes
                        v = "/fmpro?-db=" + URLEncoder.encode(db.name, StandardCharsets.UTF_8)
                                + (r.layout.isEmpty() ? "" : "&-lay=" + URLEncoder.encode(r.layout, StandardCharsets.UTF_8))
                                + "&-field=" + URLEncoder.encode(f.name + "(" + (i + 1) + ")", StandardCharsets.UTF_8)
                                + "&-recid=" + row.id + "&-img";
                    }
                    x.append("<DATA>").append(xml(v)).append("</DATA>");
                }
                x.append("</COL>");
            }
            x.append("</ROW>\n");
        }
        return x.append("</RESULTSET>\n</FMPXMLRESULT>\n").toString();
    }

    /** An FMPXMLLAYOUT reply: the layout's fields, styles and value lists. */
    private String view(List<String[]> params) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<FMPXMLLAYOUT>\n");
        List<ValueList> used = new ArrayList<>();
        try {
            Database db = database(params);
            Layout lay = layout(db, value(params, "-lay"));
            x.append("<ERRORCODE>0</ERRORCODE>\n").append(productElement());
            x.append("<DATABASE DATEFORMAT=\"").append(xml(db.dateFormat)).append("\" NAME=\"").append(xml(db.name))
                    .append("\" TIMEFORMAT=\"").append(xml(db.timeFormat)).append("\"/>\n");
            x.append("<LAYOUT DATABASE=\"").append(xml(db.name)).append("\" NAME=\"").append(xml(lay.name)).append("\">\n");
            for (int i = 0; i < lay.fields.size(); i++) {
                String[] style = lay.styles.get(i);
                x.append("<FIELD NAME=\"").append(xml(lay.fields.get(i).name))
                        .append("\"><STYLE TYPE=\"").append(xml(style[0])).append("\" VALUELIST=\"")
                        .append(xml(style[1])).append("\"/></FIELD>\n");
                ValueList v = named(db.valueLists, style[1]);
                if (v != null && !used.contains(v)) {
                    used.add(v);
                }
            }
            x.append("</LAYOUT>\n");
        } catch (Failure f) {
            x.append("<ERRORCODE>").append(f.code).append("</ERRORCODE>\n").append(productElement());
        }
        x.append("<VALUELISTS>\n");
        for (ValueList v : used) {
            x.append("<VALUELIST NAME=\"").append(xml(v.name)).append("\">");
            for (String value : v.values) {
                x.append("<VALUE>").append(xml(value)).append("</VALUE>");
            }
            x.append("</VALUELIST>\n");
        }
        return x.append("</VALUELISTS>\n</FMPXMLLAYOUT>\n").toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
