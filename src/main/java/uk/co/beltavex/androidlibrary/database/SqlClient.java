/*
 * Talks to server scripts over HTTP POST with form-encoded parameters. The base URL comes from
 * getWhere on the QueryDefinition passed to the constructor, with a script name appended; select
 * and the insert methods build parameter lists, post sends them, and readStream turns the reply
 * into a string. select then cuts the JSON array out of that text and hands it to
 * SqlUtils.fromJsonRows. runQuery and sendUpdate post to a URL the caller supplies, so they do not
 * read the stored definition.
 */
package uk.co.beltavex.androidlibrary.database;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import uk.co.beltavex.androidlibrary.app.BaseApplication;
import uk.co.beltavex.androidlibrary.event.Holder;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.TlsSocketFactory;

public final class SqlClient {

    /**
     * Appended to getWhere() of the stored definition to form the select URL.
     */
    private String selectScript = "sql_select.php";
    private SqlUtils helper;
    private QueryDefinition settings;
    /**
     * Appended to the same base URL by insertRow and insertAll.
     */
    private String insertScript = "sql_insert.php";
    private ArrayList<DataMap> dataSet = new ArrayList<DataMap>();

    /**
     * Leaves the stored settings null; only runQuery and sendUpdate, which take their URL as an
     * argument, avoid reading it.
     */
    public SqlClient(final Context context) {
    }

    public SqlClient(final Context context, QueryDefinition settings) {

        this.settings = settings;
        this.helper = new SqlUtils(context);

    }

    /** The script select appends to the base URL; empty when the base is the full script URL. */
    public final void setSelectScript(String script) {
        this.selectScript = script;
    }

    /**
     * Posts one insert request per row and returns true only when every post got a response
     * stream; a null or empty dataSet returns false with no request sent. The URL comes from the
     * constructor's settings, while table, field names and values come from the settings argument.
     * With three rows where the second post fails, all three are still sent and the result is
     * false.
     */
    public final boolean insertAll(final ArrayList<DataMap> dataSet, final QueryDefinition settings)
    {
        boolean isSuccess = false;
        boolean anyFailed = false;
        if (dataSet != null && dataSet.size() != 0) {

            final ArrayList<String> names = settings.getNames();
            String fields = settings.joinNames();

            for (DataMap dataMap : dataSet )
            {
                final String values = dataMap.toQuotedList( names );
                final String duplicateString = dataMap.toAttributeString( names );
                final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add( new BasicNameValuePair("table", settings.getFilter()) );
                nameValuePairs.add( new BasicNameValuePair("fields", fields) );
                nameValuePairs.add( new BasicNameValuePair("values", values) );
                nameValuePairs.add( new BasicNameValuePair("duplicatekey", duplicateString) );

                // readStream is still called on a null stream; it returns an empty string, so the
                // loop carries on with the next row.
                InputStream bis = post( nameValuePairs, (this.settings.getWhere()+insertScript) );
                if (bis == null) {
                    anyFailed = true;
                }
                readStream( bis );

            }

            isSuccess = !anyFailed;
        }

        return isSuccess;
    }

    /**
     * Sends a single insert request like one pass of insertAll's loop. Success means only that a
     * response stream came back; the reply text is read and discarded, not inspected.
     */
    public final boolean insertRow( final DataMap dataMap, final QueryDefinition settings )
    {

        final ArrayList<String> names = settings.getNames();
        final String fields = settings.joinNames();
        String values = dataMap.toQuotedList( names );
        String duplicateString = dataMap.toAttributeString( names );
        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add( new BasicNameValuePair("table", settings.getFilter()) );
        nameValuePairs.add( new BasicNameValuePair("fields", fields) );
        nameValuePairs.add( new BasicNameValuePair("values", values) );
        nameValuePairs.add( new BasicNameValuePair("duplicatekey", duplicateString) );

        InputStream bis = post( nameValuePairs, (this.settings.getWhere()+insertScript) );
        readStream( bis );

        return bis != null;
    }

    public final ArrayList<DataMap> select(String fields, String table) {
        return select(fields, table, null, null, null, null);
    }

    public final ArrayList<DataMap> select(String fields, String table, String where ) {
        return select(fields, table, where, null, null,null);
    }

    public final ArrayList<DataMap> select(final String fields, final String table, final String where, final String order ) {
        return select(fields, table, where, order, null, null );
    }

    /**
     * Builds select, from, where and order parameters, leaving out each null one, and posts them
     * to the select script. Returns null when the reply holds no JSON array or parsing throws,
     * otherwise the parsed rows, which may be empty.
     */
    public final ArrayList< DataMap > select(String fields, String table, String where, String order, String group, String limit ) {

        ArrayList< DataMap > resultSet = null;
        // A null or empty field list becomes " * ", so all columns are requested.
        if (fields == null || fields.length() == 0) {
            fields = " * ";
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        if (fields != null) {

            nameValuePairs.add( new BasicNameValuePair("select", fields) );
        }

        if (table != null) {

            nameValuePairs.add( new BasicNameValuePair("from", table) );
        }

        if (where != null) {

            nameValuePairs.add( new BasicNameValuePair("where", where) );
        }

        if (order != null) {

            nameValuePairs.add( new BasicNameValuePair("order", order) );
        }

        final String url = settings.getWhere()+selectScript;
        final InputStream bis = post( nameValuePairs, url );

        String dataString = readStream( bis );

        String clean = "";

        // Text before the first bracket, such as a notice printed by the script, is dropped:
        // Notice: x[{"id":"1"}] keeps [{"id":"1"}] plus the newline readStream adds. A reply with
        // no bracket at all leaves clean empty.
        if( !dataString.startsWith("[") && dataString.contains("[")  )
        {
            clean = dataString.substring( dataString.indexOf("["), dataString.length() );
            String backupString = dataString.substring(0, Math.max(0, dataString.indexOf("===") - 3));
        }
        else if( dataString.startsWith("[") )
        {
            clean = dataString;
        }

        if( clean.startsWith("[") && clean != null && clean.length() > 0 ) {

            try {

                resultSet = SqlUtils.fromJsonRows(clean);

            } catch (Exception ex) {

                ex.printStackTrace();
                DebugLog.getInstance().log(this, "SM_SERVICE", clean);

            }
        }

        // In test builds the request is logged as a URL-style string for reading; values are
        // joined raw, not URL-encoded, and this string is never sent.
        if( BaseApplication.isTestBuild() )
        {
            String consoleData = url + "?";

            if (fields != null) {
                consoleData = consoleData + "&select=" + fields;
            }
            if (table != null) {
                consoleData = consoleData + "&from=" + table;
            }
            if (where != null) {
                consoleData = consoleData + "&where=" + where;
            }
            if (order != null) {
                consoleData = consoleData + "&order=" + order;
            }

            final String dataToDisplay = consoleData;
            DebugLog.getInstance().log(this, "SQL_QUERY", dataToDisplay);

        }

        return resultSet;

    }


    /**
     * Reads the whole stream as ISO-8859-1 text, appending \n after every line, so CRLF endings
     * become \n and non-empty content always ends with a newline. A null stream or any read error
     * yields an empty string, never partial text, because dataString is set only after the loop
     * finishes; the stream is closed in every case.
     */
    private static String readStream(InputStream bis) {

        String dataString ="";
        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(bis, "iso-8859-1"), 8);

            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            bis.close();

            dataString = sb.toString();

        } catch (Exception ex) {

            ex.printStackTrace();
        } finally {

            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception ignored) {
            }
        }

        return dataString;
    }

    /**
     * Sends the pairs as a form-encoded POST to URL s and returns the body stream for the caller
     * to close, or null if anything throws. The status code is not checked, so an error page comes
     * back like any other body. URLs starting with https in any letter case use createHttpClient;
     * others use a DefaultHttpClient with 20-second connect and socket timeouts.
     */
    private InputStream post(List<NameValuePair> nameValuePairs, String s) {

        InputStream is = null;
        try {

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);

            X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier(hostnameVerifier);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("https", socketFactory, 443));
            SingleClientConnManager mgr = new SingleClientConnManager(httpParams, registry);

            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

            HttpClient httpclient = null;
            if (s.toLowerCase().startsWith("https")) {

                httpclient = createHttpClient();
            } else {

                httpclient = new DefaultHttpClient(httpParams);
            }
            HttpPost httpPost = new HttpPost(s);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

            mgr.closeExpiredConnections();
        }

        catch (Exception e) {

            e.printStackTrace();
        }
        return is;
    }


    /**
     * Selects rows whose name column is not among the name values of dataSet, e.g. ids 1 and 2
     * give the where clause " id  NOT IN  ('1','2') ". A null or empty dataSet sends no where
     * clause, so every row of the table is returned.
     */
    public final ArrayList<DataMap> selectNotIn(ArrayList<DataMap> dataSet, final String fields, final String table, final String name)
    {
        String where = null;
        if (dataSet != null && dataSet.size() > 0) {

            where = SqlUtils.buildInClause(" NOT IN ", dataSet, name);
        }

        return select(fields, table, where );
    }

    /**
     * Reads one column as an Integer from the row whose key column equals id. Returns null unless
     * exactly one row comes back with a non-empty value; a non-numeric value throws
     * NumberFormatException. The value name is both the selected field and the key read from the
     * row.
     */
    public final Integer selectInteger(final String table, final String key, final String id, final String value) {

        final String where = " " + key + " IN ('" + id + "') ";
        final ArrayList< DataMap > array = select( value, table, where );

        Integer number = null;
        if (array != null && array.size() == 1) {
            String next = array.get(0).getString(value);
            if (next.length() > 0) {
                number = Integer.parseInt(next);
            }
        }
        return number;
    }


    /**
     * Builds an HTTP/1.1 client with UTF-8 content charset, plain sockets on port 80 and
     * TlsSocketFactory on 443, pooled by a ThreadSafeClientConnManager. If any step throws, a
     * plain DefaultHttpClient is returned instead, so a client comes back either way.
     */
    private static HttpClient createHttpClient()
    {
        HttpClient client = null;

        try {

            SSLSocketFactory sf = null;
            // null: the server's certificate is checked against the system trust store
            sf = new TlsSocketFactory( null );

            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

            client = new DefaultHttpClient(ccm, params);

        } catch (Exception ignored) {

            client = new DefaultHttpClient();
        }

        return client;
    }


    /**
     * Posts holder.data as form pairs to the URL in holder.name; the reply is read only to drain
     * and close the stream, and nothing from it is returned or logged.
     */
    public final void runQuery(Holder holder)
    {

        InputStream bis = post( holder.data.toNameValuePairs(), holder.name );

        readStream( bis );

        final String dataToDisplay = "";
        DebugLog.getInstance().log(this, "dataString", dataToDisplay);

        if( BaseApplication.isTestBuild() ) {

            String consoleData = holder.name + "?";

            final String dataToDisplay2 = consoleData;
            DebugLog.getInstance().log(this, "SQL_QUERY", dataToDisplay2);

        }

    }

    /**
     * Posts every entry of values as two parameters, a comma-separated field list and a matching
     * list of single-quoted values with inner quotes doubled: name O'Neil and age 3 give fields
     * name,age and values 'O''Neil','3', in the order toNameValuePairs returns. A null value
     * becomes the text 'null'.
     */
    public final void sendUpdate( final DataMap values, final String url) {

        List<NameValuePair> nameValuePairs = values.toNameValuePairs();

        String fieldsList = "";
        String valuesList = "";
        for (int i = 0; i < nameValuePairs.size(); i++)
        {
            NameValuePair next = nameValuePairs.get(i);
            fieldsList = fieldsList + next.getName();
            valuesList = valuesList + "'" + String.valueOf(next.getValue()).replace("'", "''") + "'";
            if (i < nameValuePairs.size() - 1) {
                fieldsList = fieldsList + ",";
                valuesList = valuesList + ",";
            }
        }
        String tempUrl = url + "?fields=" + fieldsList + "&values=" + valuesList;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add( new BasicNameValuePair("fields", fieldsList) );
        params.add( new BasicNameValuePair("values", valuesList) );

        InputStream bis = post(params, url );
        String dataString = readStream( bis );
        // A body that is an HTML 404 page triggers exactly one repeat post; the repeat's reply is
        // drained but not checked, and the log below records the first reply.
        if( dataString.contains("404 Not Found") && dataString.startsWith("<!DOCTYPE") )
        {
            // try one more time
            bis = post(params, url );
            readStream( bis );
        }

        DebugLog.getInstance().log(this, "dataString", dataString);

    }

}
