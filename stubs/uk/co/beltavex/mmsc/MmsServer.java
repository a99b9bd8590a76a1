// Stand-in for the carrier's MMS server (MMSC) and its push side: a small HTTP server on a loopback
// port. It keeps the messages waiting for this phone as m-retrieve-conf PDUs and hands each out at
// its content location (GET), giving the m-notification-ind the carrier would push for it; it
// accepts the m-send-req PDUs the phone POSTs to the MMSC address, keeps them decoded and answers
// each with an m-send-conf. PDUs follow OMA-MMS-ENC 1.2 in WAP-230 WSP binary encoding; this server
// reads and writes them with its own code, not the app's codec. The app reaches it through its MMS
// settings (MMS_MMSC_ADDRESS = url(), MMS_MMSC_PROXY_ADDRESS, MMS_PORT), as a user would set them.
package uk.co.beltavex.mmsc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MmsServer {

    private static final String CONTENT_TYPE = "application/vnd.wap.mms-message";

    // X-Mms-Message-Type values
    private static final int M_SEND_REQ = 0x80;
    private static final int M_SEND_CONF = 0x81;
    private static final int M_NOTIFICATION_IND = 0x82;
    private static final int M_RETRIEVE_CONF = 0x84;

    // X-Mms-Response-Status values
    private static final int RESPONSE_OK = 0x80;
    private static final int RESPONSE_FORMAT_CORRUPT = 0xE2;

    /** The few WSP well-known content types the server writes and reads by number. */
    private static final Map<Integer, String> TYPES = new HashMap<Integer, String>();
    static {
        TYPES.put(0x03, "text/plain");
        TYPES.put(0x1D, "image/gif");
        TYPES.put(0x1E, "image/jpeg");
        TYPES.put(0x20, "image/png");
        TYPES.put(0x23, "application/vnd.wap.multipart.mixed");
        TYPES.put(0x33, "application/vnd.wap.multipart.related");
    }

    /** One body part: content type, Name parameter and Content-Location (either may be null), data. */
    public static final class Part {
        public final String contentType;
        public final String name;
        public final String location;
        public final int charset;
        public final byte[] data;

        /** Text parts are sent as UTF-8 and tagged so (charset 106). */
        public Part(String contentType, String name, String location, byte[] data) {
            this(contentType, name, location, contentType.startsWith("text/") ? 106 : 0, data);
        }

        Part(String contentType, String name, String location, int charset, byte[] data) {
            this.contentType = contentType;
            this.name = name;
            this.location = location;
            this.charset = charset;
            this.data = data;
        }
    }

    /** An m-send-req as the server received it; addresses as written, with their /TYPE= suffix. */
    public static final class SendReq {
        public String transactionId;
        public String from;
        public final List<String> to = new ArrayList<String>();
        public final List<Part> parts = new ArrayList<Part>();
    }

    private final Map<String, byte[]> waiting = new HashMap<String, byte[]>();
    private final List<SendReq> received = new ArrayList<SendReq>();
    private HttpServer http;
    private int nextId = 1;

    private MmsServer() {
    }

    /** Starts on a free port of 127.0.0.1. */
    public static MmsServer start() throws IOException {
        MmsServer server = new MmsServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The MMSC address: where m-send-req is posted and under which messages wait. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/mms";
    }

    /**
     * Keeps a message for this phone as an m-retrieve-conf at a content location of its own and
     * returns the m-notification-ind that announces it.
     */
    public synchronized byte[] store(String from, String[] to, Part... parts) {
        String transactionId = "T" + (nextId++) + Long.toHexString(System.currentTimeMillis());
        String location = url() + "/" + transactionId;
        byte[] message = retrieveConf(transactionId, from, to, parts);
        waiting.put(location.substring(location.indexOf("/mms/")), message);
        return notificationInd(transactionId, from, location, message.length);
    }

    /** The m-send-req PDUs received so far, oldest first. */
    public synchronized List<SendReq> received() {
        return new ArrayList<SendReq>(received);
    }

    /** The m-notification-ind for a message at location (relative expiry: 7 days). */
    public static byte[] notificationInd(String transactionId, String from, String location, int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x8C);
        out.write(M_NOTIFICATION_IND);
        out.write(0x98);
        text(out, transactionId);
        out.write(0x8D);
        out.write(0x92);
        ByteArrayOutputStream address = new ByteArrayOutputStream();
        address.write(0x80);
        text(address, from + "/TYPE=PLMN");
        out.write(0x89);
        valueLength(out, address.size());
        out.write(address.toByteArray(), 0, address.size());
        out.write(0x8A);
        out.write(0x80);
        out.write(0x8E);
        longInteger(out, size);
        ByteArrayOutputStream expiry = new ByteArrayOutputStream();
        expiry.write(0x81);
        longInteger(expiry, 7 * 24 * 3600);
        out.write(0x88);
        valueLength(out, expiry.size());
        out.write(expiry.toByteArray(), 0, expiry.size());
        out.write(0x83);
        text(out, location);
        return out.toByteArray();
    }

    /**
     * m-retrieve-conf: From as a charset-tagged Encoded-string-value, the To list, Date,
     * X-Mms-Retrieve-Status, then a multipart.mixed body.
     */
    private static byte[] retrieveConf(String transactionId, String from, String[] to, Part[] parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x8C);
        out.write(M_RETRIEVE_CONF);
        out.write(0x98);
        text(out, transactionId);
        out.write(0x8D);
        out.write(0x92);
        out.write(0x8B);
        text(out, "M" + transactionId);
        out.write(0x85);
        longInteger(out, System.currentTimeMillis() / 1000);
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        encoded.write(0x80 | 106);
        text(encoded, from + "/TYPE=PLMN");
        ByteArrayOutputStream address = new ByteArrayOutputStream();
        address.write(0x80);
        valueLength(address, encoded.size());
        address.write(encoded.toByteArray(), 0, encoded.size());
        out.write(0x89);
        valueLength(out, address.size());
        out.write(address.toByteArray(), 0, address.size());
        for (String each : to) {
            out.write(0x97);
            text(out, each + "/TYPE=PLMN");
        }
        out.write(0x99);
        out.write(0x80);
        out.write(0x84);
        out.write(0x80 | 0x23);
        uintvar(out, parts.length);
        for (Part part : parts) {
            ByteArrayOutputStream type = new ByteArrayOutputStream();
            Integer code = codeOf(part.contentType);
            if (code != null) {
                type.write(0x80 | code);
            } else {
                text(type, part.contentType);
            }
            if (part.charset > 0) {
                type.write(0x81);
                type.write(0x80 | part.charset);
            }
            if (part.name != null) {
                type.write(0x85);
                text(type, part.name);
            }
            ByteArrayOutputStream headers = new ByteArrayOutputStream();
            valueLength(headers, type.size());
            headers.write(type.toByteArray(), 0, type.size());
            if (part.location != null) {
                headers.write(0x8E);
                text(headers, part.location);
            }
            uintvar(out, headers.size());
            uintvar(out, part.data.length);
            out.write(headers.toByteArray(), 0, headers.size());
            out.write(part.data, 0, part.data.length);
        }
        return out.toByteArray();
    }

    private static byte[] sendConf(String transactionId, int status, String messageId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x8C);
        out.write(M_SEND_CONF);
        out.write(0x98);
        text(out, transactionId);
        out.write(0x8D);
        out.write(0x92);
        out.write(0x92);
        out.write(status);
        if (messageId != null) {
            out.write(0x8B);
            text(out, messageId);
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (exchange.getRequestMethod().equals("GET")) {
            byte[] message;
            synchronized (this) {
                message = waiting.get(path);
            }
            send(exchange, message == null ? 404 : 200, message == null ? "Not Found".getBytes(StandardCharsets.US_ASCII) : message);
        } else if (exchange.getRequestMethod().equals("POST") && path.startsWith("/mms")) {
            SendReq request;
            try {
                request = readSendReq(body);
            } catch (IOException | RuntimeException e) {
                request = null;
            }
            if (request == null) {
                send(exchange, 200, sendConf("", RESPONSE_FORMAT_CORRUPT, null));
                return;
            }
            String messageId;
            synchronized (this) {
                received.add(request);
                messageId = "M" + (nextId++);
            }
            send(exchange, 200, sendConf(request.transactionId, RESPONSE_OK, messageId));
        } else {
            send(exchange, 405, new byte[0]);
        }
    }

    /** Decodes an m-send-req; null for any other message type. */
    private static SendReq readSendReq(byte[] pdu) throws IOException {
        Reader in = new Reader(pdu);
        if (in.read() != 0x8C || in.read() != M_SEND_REQ) {
            return null;
        }
        SendReq request = new SendReq();
        String contentType = null;
        while (contentType == null) {
            int field = in.read();
            if (field == 0x98) {
                request.transactionId = in.text();
            } else if (field == 0x97) {
                request.to.add(in.encodedString());
            } else if (field == 0x89) {
                int end = in.valueLength() + in.pos;
                if (in.read() == 0x80) {
                    request.from = in.encodedString();
                }
                in.pos = end;
            } else if (field == 0x84) {
                contentType = in.contentType(null);
            } else if (field < 0x80) {
                in.pos--;
                in.text();
                in.skip();
            } else {
                in.skip();
            }
        }
        if (!contentType.contains("multipart")) {
            request.parts.add(new Part(contentType, null, null, 0, Arrays.copyOfRange(pdu, in.pos, pdu.length)));
            return request;
        }
        long count = in.uintvar();
        for (int i = 0; i < count; i++) {
            int headersLength = (int) in.uintvar();
            int dataLength = (int) in.uintvar();
            int headersEnd = in.pos + headersLength;
            String[] params = new String[2];
            String type = in.contentType(params);
            String location = null;
            while (in.pos < headersEnd) {
                int field = in.read();
                if (field == 0x8E) {
                    location = in.text();
                } else if (field < 0x80) {
                    in.pos--;
                    in.text();
                    in.skip();
                } else {
                    in.skip();
                }
            }
            in.pos = headersEnd;
            if (in.pos + dataLength > pdu.length) {
                throw new IOException("part " + i + " runs past the end");
            }
            byte[] data = Arrays.copyOfRange(pdu, in.pos, in.pos + dataLength);
            in.pos += dataLength;
            request.parts.add(new Part(type, params[1], location,
                    params[0] == null ? 0 : Integer.parseInt(params[0]), data));
        }
        return request;
    }

    /** WSP decoding primitives over one PDU. */
    private static final class Reader {
        final byte[] pdu;
        int pos;

        Reader(byte[] pdu) {
            this.pdu = pdu;
        }

        int peek() throws IOException {
            if (pos >= pdu.length) {
                throw new IOException("unexpected end");
            }
            return pdu[pos] & 0xFF;
        }

        int read() throws IOException {
            int octet = peek();
            pos++;
            return octet;
        }

        long uintvar() throws IOException {
            long value = 0;
            int octet;
            do {
                octet = read();
                value = (value << 7) | (octet & 0x7F);
            } while ((octet & 0x80) != 0);
            return value;
        }

        int valueLength() throws IOException {
            int first = read();
            return first == 31 ? (int) uintvar() : first;
        }

        String text() throws IOException {
            if (peek() == 0x7F || peek() == '"') {
                pos++;
            }
            int start = pos;
            while (read() != 0) {
                // up to the NUL
            }
            return new String(pdu, start, pos - 1 - start, StandardCharsets.UTF_8);
        }

        long integer() throws IOException {
            if (peek() >= 0x80) {
                return read() & 0x7F;
            }
            int length = read();
            long value = 0;
            for (int i = 0; i < length; i++) {
                value = (value << 8) | read();
            }
            return value;
        }

        /** Text-string, or Value-length Char-set Text-string. */
        String encodedString() throws IOException {
            if (peek() >= 0x20) {
                return text();
            }
            int end = valueLength() + pos;
            integer();
            String value = text();
            pos = end;
            return value;
        }

        /** Any value: its first octet tells its length. */
        void skip() throws IOException {
            int first = peek();
            if (first < 0x20) {
                int length = valueLength();
                pos += length;
            } else if (first < 0x80) {
                text();
            } else {
                pos++;
            }
        }

        /** A content type; the general form's Charset and Name go to params[0] and params[1]. */
        String contentType(String[] params) throws IOException {
            int first = peek();
            if (first >= 0x80) {
                return typeName(read() & 0x7F);
            }
            if (first >= 0x20) {
                return text();
            }
            int end = valueLength() + pos;
            String type = peek() >= 0x80 ? typeName(read() & 0x7F) : text();
            while (pos < end) {
                int parameter = peek() >= 0x20 && peek() < 0x80 ? -1 : (int) integer();
                if (parameter < 0) {
                    text();
                    skip();
                } else if (parameter == 0x01 && params != null) {
                    params[0] = Long.toString(integer());
                } else if ((parameter == 0x05 || parameter == 0x17) && params != null) {
                    params[1] = text();
                } else {
                    skip();
                }
            }
            pos = end;
            return type;
        }
    }

    private static String typeName(int code) {
        String name = TYPES.get(code);
        return name != null ? name : "application/octet-stream";
    }

    private static Integer codeOf(String type) {
        for (Map.Entry<Integer, String> entry : TYPES.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(type)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static void text(ByteArrayOutputStream out, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    private static void valueLength(ByteArrayOutputStream out, int length) {
        if (length < 31) {
            out.write(length);
        } else {
            out.write(31);
            uintvar(out, length);
        }
    }

    private static void uintvar(ByteArrayOutputStream out, long value) {
        int groups = 1;
        while ((value >>> (7 * groups)) != 0) {
            groups++;
        }
        for (int i = groups - 1; i >= 0; i--) {
            int octet = (int) (value >>> (7 * i)) & 0x7F;
            out.write(i > 0 ? octet | 0x80 : octet);
        }
    }

    private static void longInteger(ByteArrayOutputStream out, long value) {
        int length = 1;
        while (length < 8 && (value >>> (8 * length)) != 0) {
            length++;
        }
        out.write(length);
        for (int i = length - 1; i >= 0; i--) {
            out.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", CONTENT_TYPE);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
