// Stand-in for the app's own web service, which is not part of this tree: the PHP scripts under
// http://service.example/_app/webservice/ (sql_select.php, sql_insert.php, udd_get_list.php,
// udd_get_options.php and the vote script), https://api.example/_app/webservice/ (gcm_register_user.php,
// gcm_get_rank.php) and http://smartmessenger.example/_app/webservice/log.php (the MMS log); the theme
// images under http://themes.example/_app/resources/ are answered 404. The app keeps its URLs: the test JVM's hosts file
// (-Djdk.net.hosts.file) points those names at a loopback address, where this server listens on ports
// 80 and 443, the latter with the key in the trust store (-Djavax.net.ssl.trustStore) whose
// certificate names api.example. It keeps its tables in an in-memory SQLite database: what it answers
// comes from what it holds or was sent.
package uk.co.beltavex.stubserver;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AppWebService {

    /** The script path every host serves its scripts under. */
    private static final String SCRIPTS = "/_app/webservice/";

    /**
     * The script the survey vote screen posts to. The code never names it (the vote's address
     * travels in Holder.name), so this stand-in chooses it.
     */
    public static final String VOTE_URL = "http://service.example" + SCRIPTS + "udd_vote.php";

    private static final String[] SCHEMA = {
        // DBTABLE_DEV_APN: the APN settings the MMS wizard looks up by MCC and MNC
        "CREATE TABLE lib_mms_apns (uuid TEXT PRIMARY KEY, name TEXT, iso TEXT, operator TEXT,"
            + " mcc INTEGER, mnc INTEGER, apn TEXT, mmsc TEXT, mmsproxy TEXT, mmsport TEXT, type TEXT,"
            + " wifi TEXT, username TEXT, password TEXT, apn_data TEXT, shared TEXT)",
        // DBTABLE_SYNC_PURCHASES: the in-app purchases catalogue
        "CREATE TABLE purchases (productId TEXT PRIMARY KEY, title TEXT, description TEXT, type TEXT,"
            + " price TEXT, updated TEXT, purchaseState TEXT, blockIfPurchased TEXT, status INTEGER)",
        // DBTABLE_REMOTE_THEMES
        "CREATE TABLE remote_themes (theme_key TEXT PRIMARY KEY, theme_uuid TEXT, theme_type INTEGER,"
            + " theme_inherit TEXT, theme_image TEXT, theme_name TEXT, theme_desc TEXT, theme_author TEXT,"
            + " theme_data TEXT, theme_updated INTEGER, theme_state INTEGER, theme_minversion INTEGER,"
            + " theme_maxversion INTEGER, theme_has_settings INTEGER, theme_entitled TEXT)",
        // DBTABLE_REMOTE_DEVMSG: developer messages (announcements) run by ActionProcessor
        "CREATE TABLE sys_messages (uuid TEXT PRIMARY KEY, _timestamp TEXT, valid_from TEXT, valid_to TEXT,"
            + " version_min INTEGER, version_max INTEGER, enabled INTEGER, type TEXT, type_args TEXT,"
            + " user_mask TEXT, user_mask_args TEXT, msg_title TEXT, msg_message TEXT, msg_icon TEXT)",
        // DBTABLE_REMOTE_VARS: remote settings (PREF, PREF_ENC) and version limits
        "CREATE TABLE vars (uuid TEXT PRIMARY KEY, keyname TEXT, type TEXT, value TEXT, name TEXT,"
            + " secured INTEGER, locked INTEGER, locked_key TEXT, hidden INTEGER, hidden_key TEXT,"
            + " encrypted TEXT)",
        // surveys, their options and the votes cast
        "CREATE TABLE udd_surveys (survey_uuid TEXT PRIMARY KEY, title TEXT, description TEXT,"
            + " image TEXT, state TEXT, _timestamp TEXT)",
        // the survey list: the vote screen reads the chosen survey's key as "uuid"
        "CREATE VIEW udd_survey_list AS SELECT survey_uuid AS uuid, * FROM udd_surveys",
        "CREATE TABLE udd_options (option_uuid TEXT PRIMARY KEY, survey_uuid TEXT, name TEXT,"
            + " info TEXT, image TEXT)",
        "CREATE TABLE udd_votes (vote_uuid TEXT PRIMARY KEY, vote_regid TEXT, survey_uuid TEXT,"
            + " option_uuid TEXT)",
        // each option with its share of its survey's votes, in whole percent
        "CREATE VIEW udd_option_results AS SELECT o.*,"
            + " (SELECT COUNT(*) FROM udd_votes v WHERE v.option_uuid = o.option_uuid) AS votes,"
            + " (SELECT COUNT(*) FROM udd_votes v WHERE v.option_uuid = o.option_uuid) * 100"
            + " / MAX(1, (SELECT COUNT(*) FROM udd_votes t WHERE t.survey_uuid = o.survey_uuid)) AS percent"
            + " FROM udd_options o",
        // push registrations with the usage figures sent along
        "CREATE TABLE gcm_users (regid TEXT PRIMARY KEY, uuid TEXT, email TEXT, uda INTEGER, udt TEXT,"
            + " type TEXT, influence INTEGER, app_ver TEXT, filters TEXT, messages TEXT, debug TEXT,"
            + " purchases TEXT)",
        // the MMS diagnostics log
        "CREATE TABLE mms_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, success TEXT,"
            + " message TEXT, received TEXT DEFAULT CURRENT_TIMESTAMP)",
    };

    private final SQLiteDatabase db;
    private HttpServer http;
    private HttpsServer https;

    private AppWebService() {
        db = SQLiteDatabase.create(null);
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
    }

    /**
     * Starts the service on port 80 of the address the hosts file gives service.example and on
     * port 443 (https) of the one it gives api.example; both have to be loopback addresses. The https
     * side uses the trust store's key entry whose certificate names api.example.
     */
    public static AppWebService start() throws Exception {
        AppWebService service = new AppWebService();

        service.http = HttpServer.create(new InetSocketAddress(LoopbackTls.loopback("service.example"), 80), 0);
        service.http.createContext("/", service::handle);
        service.http.start();

        service.https = HttpsServer.create(new InetSocketAddress(LoopbackTls.loopback("api.example"), 443), 0);
        service.https.setHttpsConfigurator(new HttpsConfigurator(LoopbackTls.serverContext("api.example")));
        service.https.createContext("/", service::handle);
        service.https.start();
        return service;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        synchronized (db) {
            db.close();
        }
    }

    /** Adds or replaces a row of one of the service's tables. */
    public void insert(String table, Map<String, String> row) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : row.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }
        synchronized (db) {
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Rows of a query on the service's tables, each column by name; NULL columns are left out. */
    public List<Map<String, String>> query(String sql, String... args) {
        synchronized (db) {
            return readRows(db.rawQuery(sql, args));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') > 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = readParams(exchange);

        int status = 200;
        String body;
        try {
            if ("service.example".equals(host) && path.equals(SCRIPTS + "sql_select.php")) {
                body = select(params.get("select"), params.get("from"), params.get("where"), params.get("order"));
            } else if ("service.example".equals(host) && path.equals(SCRIPTS + "sql_insert.php")) {
                body = insertPosted(params);
            } else if ("service.example".equals(host) && path.equals(SCRIPTS + "udd_get_list.php")) {
                body = select(params.get("select"), "udd_survey_list", params.get("where"), params.get("order"));
            } else if ("service.example".equals(host) && path.equals(SCRIPTS + "udd_get_options.php")) {
                body = select(params.get("select"), "udd_option_results", params.get("where"), params.get("order"));
            } else if (VOTE_URL.equals("http://" + host + path)) {
                body = vote(params);
            } else if ("api.example".equals(host) && path.equals(SCRIPTS + "gcm_register_user.php")) {
                body = registerUser(params);
            } else if ("api.example".equals(host) && path.equals(SCRIPTS + "gcm_get_rank.php")) {
                body = rank(params.get("email"));
            } else if ("smartmessenger.example".equals(host) && path.equals(SCRIPTS + "log.php")) {
                body = log(params.get("fields"), params.get("values"));
            } else {
                status = 404;
                body = "404 Not Found";
            }
        } catch (RuntimeException e) {
            // a statement the database refuses; the scripts answer with the error text
            status = 500;
            body = "ERROR " + e.getMessage() + "\n";
        }
        send(exchange, status, "text/html; charset=ISO-8859-1", body.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * sql_select.php: runs the posted clauses and answers a status line, "===" and the rows as a
     * JSON array of objects (non-ASCII escaped, as PHP's json_encode does).
     */
    private String select(String fields, String table, String where, String order) {
        String sql = "SELECT " + (fields == null || fields.trim().length() == 0 ? "*" : fields) + " FROM " + table;
        if (where != null && where.trim().length() > 0) {
            sql += " WHERE " + where;
        }
        if (order != null && order.trim().length() > 0) {
            sql += " ORDER BY " + order;
        }
        List<Map<String, String>> rows;
        synchronized (db) {
            rows = readRows(db.rawQuery(sql, null));
        }
        JSONArray array = new JSONArray();
        for (Map<String, String> row : rows) {
            array.put(new JSONObject(row));
        }
        return "OK rows=" + rows.size() + "\n===\n" + asciiJson(array.toString()) + "\n";
    }

    /** sql_insert.php: inserts the posted values, updating the row with the same key if there is one. */
    private String insertPosted(Map<String, String> params) {
        String sql = "INSERT INTO " + params.get("table") + " (" + params.get("fields") + ") VALUES (" + params.get("values") + ")";
        String duplicate = params.get("duplicatekey");
        if (duplicate != null && duplicate.trim().length() > 0) {
            sql += " ON CONFLICT DO UPDATE SET " + duplicate;
        }
        synchronized (db) {
            db.execSQL(sql);
        }
        return "OK\n";
    }

    /** The vote script: one vote per vote_uuid (user and survey); a new vote replaces the old one. */
    private String vote(Map<String, String> params) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("vote_uuid", params.get("vote_uuid"));
        row.put("vote_regid", params.get("vote_regid"));
        row.put("survey_uuid", params.get("survey_uuid"));
        row.put("option_uuid", params.get("option_uuid"));
        insert("udd_votes", row);
        return "OK\n";
    }

    private String registerUser(Map<String, String> params) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (String name : new String[]{"regid", "uuid", "email", "uda", "udt", "type", "influence",
                "app_ver", "filters", "messages", "debug", "purchases"}) {
            row.put(name, params.get(name));
        }
        insert("gcm_users", row);
        return "OK\n";
    }

    /**
     * gcm_get_rank.php: the user's place among the registered users by influence, then daily usage
     * (1 is the top); an empty answer for an e-mail that never registered.
     */
    private String rank(String email) {
        List<Map<String, String>> rows = query(
                "SELECT 1 + (SELECT COUNT(*) FROM gcm_users o WHERE o.influence > u.influence"
                        + " OR (o.influence = u.influence AND o.uda > u.uda)) AS rank"
                        + " FROM gcm_users u WHERE u.email = ? ORDER BY u.rowid DESC LIMIT 1",
                email == null ? "" : email);
        return rows.isEmpty() ? "" : rows.get(0).get("rank") + "\n";
    }

    /** log.php: stores the posted record (its field list and quoted value list). */
    private String log(String fields, String values) {
        synchronized (db) {
            db.execSQL("INSERT INTO mms_log (" + fields + ") VALUES (" + values + ")");
        }
        return "OK\n";
    }

    private static List<Map<String, String>> readRows(Cursor cursor) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        try {
            String[] names = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 0; i < names.length; i++) {
                    if (!cursor.isNull(i)) {
                        row.put(names[i], cursor.getString(i));
                    }
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static String asciiJson(String json) {
        StringBuilder out = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 128) {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    /** The query string and, for a form post, the body; the form's charset defaults to ISO-8859-1. */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            decodeForm(query, StandardCharsets.UTF_8, params);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            Charset charset = StandardCharsets.ISO_8859_1;
            int at = type.indexOf("charset=");
            if (at > 0) {
                charset = Charset.forName(type.substring(at + 8).trim());
            }
            decodeForm(body.toString("ISO-8859-1"), charset, params);
        }
        return params;
    }

    private static void decodeForm(String form, Charset charset, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
