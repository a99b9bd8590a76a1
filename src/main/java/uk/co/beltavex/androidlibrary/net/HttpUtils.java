package uk.co.beltavex.androidlibrary.net;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Pair;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.event.Toast2;

public final class HttpUtils {

    /**
     * Built once at class load, so later changes to the default locale are not reflected.
     */
    private static final String acceptLanguage = buildAcceptLanguage(Locale.getDefault());

    /**
     * Executes an HTTP Post, posting upload progress on the bus.
     *
     * @param url The URL to send the transaction to.
     * @param pdu Raw data to post
     * @param isProxySet Whether the proxy should be used
     * @param proxyHost Host of the proxy
     * @param proxyPort Port of the proxy, 0 for port 80
     * @param progressEvent Event posted with the upload progress
     * @return Always {@code null}
     * @throws java.io.IOException if any error occurred on network interface.
     */
    public static byte[] postBytes(String url, byte[] pdu, boolean isProxySet, String proxyHost, int proxyPort,
            Session progressEvent) throws IOException {
        // Handle URL
        URL mUrl = new URL(url);

        Proxy proxy = null;
        // When isProxySet is true, proxyHost must be non-null. An empty host means no proxy.
        if (isProxySet && proxyHost.length() > 0) {
            if (proxyPort == 0) {
                proxyPort = 80;
            }
            proxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
                    proxyHost, proxyPort));
        }

        HttpURLConnection connection;
        if (proxy != null) {
            connection = (HttpURLConnection) mUrl.openConnection(proxy);
        } else {
            connection = (HttpURLConnection) mUrl.openConnection();
        }
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");

        // Set request header
        // Common headers
        ArrayList<Pair<String, String>> headers = getHeaders();
        for (Pair<String, String> key : headers) {
            connection.setRequestProperty(key.first, key.second);
        }

        // Fixed length, so the body is not sent with chunked encoding
        connection.setFixedLengthStreamingMode(pdu.length);

        connection.setInstanceFollowRedirects(true);
        // getOutputStream opens the connection, so method, headers and fixed length must all be
        // set before this line.
        OutputStream out = new BufferedOutputStream(connection.getOutputStream());
        try {
            // The same Session object is reused for every post; timeout carries the percent, and
            // priority is 1 while uploading and 2 after a failure.
            progressEvent.timeout = 0;
            progressEvent.priority = 1;
            BusProvider.getBus().post(progressEvent);

            int pduLength = pdu.length;
            int uploaded = 0;
            int blockSize = 1024;

            while (uploaded < pduLength) {
                int thisBlockSize = Math.min(pduLength - uploaded, blockSize);
                out.write(pdu, uploaded, thisBlockSize);
                out.flush();
                uploaded += thisBlockSize;

                // Example: a 2500-byte pdu sent in 1024-byte blocks reports 40, 81, then 100. An
                // empty pdu skips the loop, so there is no division by zero and no percent event.
                int percent = (int) ((uploaded * 100L) / pduLength);
                progressEvent.timeout = percent;

                BusProvider.getBus().post(progressEvent);
            }

        } catch (Throwable e) {
            // On any failure the stream and connection are closed, 100 with priority 2 is posted,
            // and the original exception is rethrown unchanged.
            out.close();
            connection.disconnect();
            progressEvent.timeout = 100;
            progressEvent.priority = 2;
            BusProvider.getBus().post(progressEvent);
            throw e;
        }
        out.close();
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                throw new IOException("HTTP error: " + responseCode);
            }
        } finally {
            connection.disconnect();
        }
        return null;
    }

    /**
     * Executes an HTTP Post or Get.
     *
     * @param context An instance of Context
     * @param url The URL to send and receive the transaction with.
     * @param pdu Raw data to post
     * @param method HTTP Method of execution, 1 for POST and 2 for GET
     * @param isProxySet Whether the proxy should be used
     * @param proxyHost Host of the proxy
     * @param proxyPort Port of the proxy
     * @param progressEvent Event posted with the upload progress
     * @return The response body, or {@code null} if there is none or the
     * method is unknown
     */
    @SneakyThrows
    public static byte[] executeRequest(Context context, String url, byte[] pdu, int method,
            boolean isProxySet, String proxyHost, int proxyPort, Session progressEvent) {

        if (url == null) {
            // This check sits outside the try, so a null URL reaches the caller as
            // IllegalArgumentException, not wrapped as IOException.
            throw new IllegalArgumentException("URL must not be null.");
        }

        DebugLog.getInstance().log(null, "==mms==", "Inside Http request");
        HttpUriRequest request = null;
        AndroidHttpClient client = null;
        try {
            URI hostUrl = new URI(url);
            // A port of -1 (none in the URL) leaves the choice to the scheme default. The scheme
            // is taken from the URL.
            HttpHost target = new HttpHost(hostUrl.getHost(), hostUrl.getPort(), hostUrl.getScheme());
            client = newClient(context);

            switch (method) {
                case 1:// POST
                {
                    DebugLog.getInstance().log("HttpUtils", "==mms==", "http:post setup");

                    ProgressByteArrayEntity entity = new ProgressByteArrayEntity(
                            context, progressEvent, pdu);
                    entity.setContentType("application/vnd.wap.mms-message");
                    HttpPost post = new HttpPost(url);
                    post.setEntity(entity);
                    request = post;

                }
                break;
                case 2:// GET
                    HttpGet get = new HttpGet(url);
                    request = get;
                    break;
                // The client already exists here; the finally block still closes it on this early
                // return.
                default:
                    return null;
            }

            // Set request params
            DebugLog.getInstance().log("HttpUtils", "==mms==", "setting headers and params");

            HttpParams params = client.getParams();
            // Here proxyHost and proxyPort are used as given, with no empty-host check and no
            // port-0 default.
            if (isProxySet) {
                ConnRouteParams.setDefaultProxy(params, new HttpHost(
                        proxyHost, proxyPort));
            }
            // The request shares the client's params object, so the proxy route set above applies
            // to it.
            request.setParams(params);

            // Set request headers
            if (pdu != null) {
                ArrayList<Pair<String, String>> headers = getHeaders();

                for (Pair<String, String> key : headers) {
                    request.addHeader(key.first, key.second);
                }
            }

            HttpResponse response;
            HttpEntity entity;
            byte[] body = null;
            RequestLine rl = request.getRequestLine();
            String method_string = rl.getMethod();
            String uri_string = "\nuri:" + rl.getUri();
            String debugInfo = "DEBUG:" + "\n\nmethod:" + method_string + uri_string;

            DebugLog.getInstance().log("HttpUtils", "==mms==", "Posting Now");

            // This is our catch step for debugging Will Need to know the
            // header values at time of
            // request and also response
            if (SecurePreferences.getInstance().containsItem("468456223dgh644", "mmsdebug")) {
                for (Header header : request.getAllHeaders()) {
                    debugInfo += "\n" + header.getName() + ":" + header.getValue();
                }
                SecurePreferences.getInstance().putString("mmsdebug", debugInfo);
            }

            response = client.execute(target, request);
            StatusLine status = response.getStatusLine();
            DebugLog.getInstance().log("HttpUtils", "==mms==", "status:" +
                    status.getStatusCode() + ":" + status.getReasonPhrase());

            // Only 200 counts as success; any other code, including other 2xx, is an error.
            if (status.getStatusCode() != 200) { // HTTP 200 is success.
                if (SecurePreferences.getInstance().containsItem("468456223dgh644", "mmsdebug")) {
                    debugInfo += "HTTP error: " + status.getReasonPhrase() + "\n" + status.getReasonPhrase() + "\n"
                            + status.getStatusCode();
                    Toast2 toast = new Toast2();
                    toast.title = "mmsDebugErrorInternal";
                    toast.positiveLabel = "MMS debugInfo";
                    toast.negativeLabel = debugInfo;
                    BusProvider.getBus().post(toast);
                }
                // This IOException is thrown inside the try, so the catch-all below rewraps it:
                // callers get an IOException whose cause is this one.
                throw new IOException("HTTP error: " + status.getReasonPhrase() + "\n" + status.getReasonPhrase() + "\n"
                        + status.getStatusCode() + debugInfo);
            }

            entity = response.getEntity();

            if (entity != null) {
                try {
                    long contentLength = entity.getContentLength();
                    if (contentLength > 0) {
                        // The preference is in kilobytes: the default 256 gives 262144 bytes.
                        // Multiplying by 1024L keeps the product a long.
                        long maxLength = SecurePreferences.getInstance().getInt("MMS_ATTACHMENTS_TOTAL_LIMIT", 256)
                                * 1024L;
                        if (contentLength > maxLength) {
                            throw new IOException("Response length " + contentLength + " exceeds limit of "
                                    + maxLength + " bytes");
                        }
                        // A known length is read exactly; readFully throws EOFException if the
                        // stream ends early.
                        body = new byte[(int) contentLength];

                        DataInputStream dis = new DataInputStream(
                                entity.getContent());

                        try {
                            dis.readFully(body);
                        } finally {
                            try {
                                dis.close();
                            } catch (IOException e) {
                            }
                        }
                    }

                    // Chunked or unknown-length bodies have no known length, so the buffer is sized at the limit.
                    // The body is kept only if EOF is reached with at least one byte and no read
                    // error. A response that fills the whole buffer before EOF returns null.
                    if (contentLength < 0 || entity.isChunked()) {
                        int len = SecurePreferences.getInstance().getInt("MMS_ATTACHMENTS_TOTAL_LIMIT", 256)
                                * 1024;
                        byte[] temp = new byte[len];
                        DataInputStream dis = new DataInputStream(
                                entity.getContent());

                        boolean eof = false;
                        int count = 0;
                        int l = 0;
                        boolean maybe_error = false;
                        try {
                            try {
                                do {
                                    // Reading at offset count with at most len bytes keeps count +
                                    // len equal to the buffer size, so a read can never overrun
                                    // it.
                                    l = dis.read(temp, count, len);
                                    if (l > 0) {
                                        len -= l;
                                        count += l;
                                    }
                                    if (l < 0) {
                                        eof = true;
                                    }
                                } while (!eof && len > 0);
                            } catch (IOException e) {
                                maybe_error = true;
                                throw e;
                            }

                            if (eof && count > 0 && !maybe_error) { // success
                                body = new byte[count];
                                System.arraycopy(temp, 0, body, 0, count);
                            }
                        } finally {
                            try {
                                dis.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } finally {
                    if (entity != null) {
                        DebugLog.getInstance().log("HttpUtils", "==mms==", "entity:" + entity.toString());
                        // Consuming the content releases the connection even when reading failed
                        // or nothing was read.
                        entity.consumeContent();
                    }
                }
            }
            return body;
        } catch (URISyntaxException e) {
            // Every failure inside the try leaves as an IOException that keeps the original as its
            // cause; SneakyThrows lets it escape without a throws clause.
            throwAsIOException(e);
        } catch (IllegalStateException e) {
            throwAsIOException(e);
        } catch (IllegalArgumentException e) {
            throwAsIOException(e);
        } catch (SocketException e) {
            throwAsIOException(e);
        } catch (Exception e) {
            throwAsIOException(e);
        } finally {
            if (client != null) {
                client.close();
            }
        }
        // Reached only syntactically, since throwAsIOException always throws; Java still requires
        // a return.
        return null;
    }

    /**
     * Returns a list of HTTP headers required for MMS transactions.
     *
     * @return A list of KV pairs of the headers.
     */
    private static ArrayList<Pair<String, String>> getHeaders() {
        ArrayList<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();

        // Common headers
        headers.add(new Pair<String, String>("Content-Type", "application/vnd.wap.mms-message"));
        headers.add(new Pair<String, String>("Accept", "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic"));

        // The UAProf header: the device profile URL from MMS_PROFURL.
        headers.add(new Pair<String, String>("x-wap-profile",
                (SecurePreferences.getInstance().getStringWithDefault("MMS_PROFURL",
                        "http://www.google.com/oha/rdf/ua-profile-kila.xml"))));

        headers.add(new Pair<String, String>("Accept-Language", acceptLanguage));

        // TransactionID and Message-ID each read the clock separately, so they can differ by a
        // millisecond.
        String timeStamp = Long.toString(java.lang.System.currentTimeMillis());
        headers.add(new Pair<String, String>("TransactionID", timeStamp));
        headers.add(new Pair<String, String>("Message-ID", Long.toString(java.lang.System.currentTimeMillis())));
        headers.add(new Pair<String, String>("From", SecurePreferences.getInstance().getString("MMS_MY_NUMBER")));
        headers.add(new Pair<String, String>("httpParamsLine1Key", SecurePreferences.getInstance().getString("MMS_MY_NUMBER")));

        return headers;
    }

    private static void throwAsIOException(Exception e) throws IOException {
        IOException ioe = new IOException(e.getMessage());
        ioe.initCause(e);
        throw ioe;
    }

    private static AndroidHttpClient newClient(Context context) {
        AndroidHttpClient result = AndroidHttpClient.newInstance(SecurePreferences.getInstance().getStringWithDefault(
                "MMS_USERAGENT", "Android-Mms/2.0"), context);

        HttpParams params = result.getParams();
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // 60 second read timeout; the connect timeout keeps the client default.
        HttpConnectionParams.setSoTimeout(params, 60000);

        return result;
    }

    /**
     * Example: fr_FR gives "fr-FR, en-US"; en_US gives just "en-US".
     */
    private static String buildAcceptLanguage(Locale locale) {
        StringBuilder builder = new StringBuilder();
        appendLocale(builder, locale);

        // If the locale is different from US English,
        // append US English as the default.
        if (!Locale.US.equals(locale)) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append("en-US");
        }
        return builder.toString();
    }

    private static String normalizeLanguage(String language) {
        if (language == null) {
            return null;
        }

        // Maps legacy language codes that Locale may return to their current ISO 639 forms.
        if ("iw".equals(language)) {
            return "he"; // 'he' is preferred
        } else if ("in".equals(language)) {
            return "id"; // 'id' is preferred
        } else if ("ji".equals(language)) {
            return "yi"; // 'yi' is preferred
        }

        return language;
    }

    private static void appendLocale(StringBuilder builder, Locale locale) {
        String language = normalizeLanguage(locale.getLanguage());
        if (language != null) {
            builder.append(language);
            String country = locale.getCountry();
            if (country != null && country.length() > 0) {
                builder.append("-");
                builder.append(country);
            }
        }
    }
}
