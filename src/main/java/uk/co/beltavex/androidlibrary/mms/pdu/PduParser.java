package uk.co.beltavex.androidlibrary.mms.pdu;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Decodes an MMS PDU (OMA MMS encapsulation, in WAP-230 WSP binary encoding): the header block and,
 * for PDUs that carry one, the multipart body after the Content-Type header.
 */
public class PduParser {

    // header fields, as they appear on the wire (0x80 | assigned number)
    static final int BCC = 0x81;
    static final int CC = 0x82;
    static final int CONTENT_LOCATION = 0x83;
    static final int CONTENT_TYPE = 0x84;
    static final int DATE = 0x85;
    static final int DELIVERY_TIME = 0x87;
    static final int EXPIRY = 0x88;
    static final int FROM = 0x89;
    static final int MESSAGE_CLASS = 0x8A;
    static final int MESSAGE_ID = 0x8B;
    static final int MESSAGE_TYPE = 0x8C;
    static final int MMS_VERSION = 0x8D;
    static final int MESSAGE_SIZE = 0x8E;
    static final int RESPONSE_TEXT = 0x93;
    static final int SUBJECT = 0x96;
    static final int TO = 0x97;
    static final int TRANSACTION_ID = 0x98;
    static final int RETRIEVE_TEXT = 0x9A;
    static final int REPLY_CHARGING_DEADLINE = 0x9D;
    static final int REPLY_CHARGING_ID = 0x9E;
    static final int REPLY_CHARGING_SIZE = 0x9F;

    static final int MESSAGE_TYPE_NOTIFICATION_IND = 130;
    static final int MESSAGE_TYPE_RETRIEVE_CONF = 132;
    static final int MESSAGE_TYPE_DELIVERY_IND = 134;

    // part headers (WSP well-known header field names)
    static final int PART_CONTENT_LOCATION = 0x8E;
    static final int PART_CONTENT_ID = 0xC0;
    static final int PART_CONTENT_DISPOSITION = 0xAE;
    static final int PART_CONTENT_DISPOSITION_14 = 0xC5;

    // content-type parameters (well-known parameter tokens)
    static final int PARAM_CHARSET = 0x01;
    static final int PARAM_NAME = 0x05;
    static final int PARAM_FILENAME = 0x06;
    static final int PARAM_NAME_14 = 0x17;
    static final int PARAM_FILENAME_14 = 0x18;

    static final int CHARSET_UTF8 = 106;

    /** WSP well-known content types, indexed by their assigned number. */
    static final String[] CONTENT_TYPES = {
            "*/*", "text/*", "text/html", "text/plain",
            "text/x-hdml", "text/x-ttml", "text/x-vCalendar", "text/x-vCard",
            "text/vnd.wap.wml", "text/vnd.wap.wmlscript", "text/vnd.wap.wta-event", "multipart/*",
            "multipart/mixed", "multipart/form-data", "multipart/byteranges", "multipart/alternative",
            "application/*", "application/java-vm", "application/x-www-form-urlencoded", "application/x-hdmlc",
            "application/vnd.wap.wmlc", "application/vnd.wap.wmlscriptc", "application/vnd.wap.wta-eventc", "application/vnd.wap.uaprof",
            "application/vnd.wap.wtls-ca-certificate", "application/vnd.wap.wtls-user-certificate", "application/x-x509-ca-cert", "application/x-x509-user-cert",
            "image/*", "image/gif", "image/jpeg", "image/tiff",
            "image/png", "image/vnd.wap.wbmp", "application/vnd.wap.multipart.*", "application/vnd.wap.multipart.mixed",
            "application/vnd.wap.multipart.form-data", "application/vnd.wap.multipart.byteranges", "application/vnd.wap.multipart.alternative", "application/xml",
            "text/xml", "application/vnd.wap.wbxml", "application/x-x968-cross-cert", "application/x-x968-ca-cert",
            "application/x-x968-user-cert", "text/vnd.wap.si", "application/vnd.wap.sic", "text/vnd.wap.sl",
            "application/vnd.wap.slc", "text/vnd.wap.co", "application/vnd.wap.coc", "application/vnd.wap.multipart.related",
            "application/vnd.wap.sia", "text/vnd.wap.connectivity-xml", "application/vnd.wap.connectivity-wbxml", "application/pkcs7-mime",
            "application/vnd.wap.hashed-certificate", "application/vnd.wap.signed-certificate", "application/vnd.wap.cert-response", "application/xhtml+xml",
            "application/wml+xml", "text/css", "application/vnd.wap.mms-message", "application/vnd.wap.rollover-certificate"
    };

    private final byte[] pdu;
    private int pos;
    private MmsHeaderValues headers;
    private int bodyStart = -1;

    public PduParser(byte[] pdu) {
        this.pdu = pdu == null ? new byte[0] : pdu;
    }

    /**
     * Decodes the headers. Returns a NotificationInd for m-notification-ind, a RetrieveConf for
     * m-retrieve-conf and m-delivery-ind, a GenericPdu for other types, and null for data that is
     * not a well-formed PDU (or a notification without Transaction-Id or Content-Location).
     */
    public GenericPdu parse() {
        MmsHeaderValues values;
        try {
            values = parseHeaders();
        } catch (IOException e) {
            return null;
        }
        switch (new GenericPdu(values).getMessageType()) {
            case MESSAGE_TYPE_NOTIFICATION_IND:
                if (values.getValue(CONTENT_LOCATION) == null || values.getValue(TRANSACTION_ID) == null) {
                    return null;
                }
                return new NotificationInd(values);
            case MESSAGE_TYPE_RETRIEVE_CONF:
            case MESSAGE_TYPE_DELIVERY_IND:
                return new RetrieveConf(values);
            default:
                return new GenericPdu(values);
        }
    }

    /**
     * Decodes the header block, up to and including Content-Type. Idempotent.
     */
    MmsHeaderValues parseHeaders() throws IOException {
        if (headers != null) {
            return headers;
        }
        pos = 0;
        if (pdu.length == 0 || (pdu[0] & 0xFF) != MESSAGE_TYPE) {
            throw new IOException("not an MMS PDU: X-Mms-Message-Type must come first");
        }
        MmsHeaderValues values = new MmsHeaderValues();
        while (pos < pdu.length && bodyStart < 0) {
            int field = read();
            if (field < 0x80) {
                // application header: Token-text name, then its value
                pos--;
                readTextBytes();
                skipValue();
                continue;
            }
            switch (field) {
                case TO:
                case CC:
                case BCC:
                    values.addValue(field, readEncodedString());
                    break;
                case FROM:
                    values.setValue(field, readFrom());
                    break;
                case CONTENT_LOCATION:
                case MESSAGE_ID:
                case TRANSACTION_ID:
                case REPLY_CHARGING_ID:
                    values.setValue(field, readTextBytes());
                    break;
                case SUBJECT:
                case RESPONSE_TEXT:
                case RETRIEVE_TEXT:
                    values.setValue(field, readEncodedString().getString().getBytes(Charset.forName("UTF-8")));
                    break;
                case DATE:
                case MESSAGE_SIZE:
                case REPLY_CHARGING_SIZE:
                    values.setValue(field, readIntegerValue());
                    break;
                case EXPIRY:
                case DELIVERY_TIME:
                case REPLY_CHARGING_DEADLINE:
                    values.setValue(field, readTimeValue());
                    break;
                case CONTENT_TYPE:
                    values.setValue(field, readContentType(null).getBytes(Charset.forName("UTF-8")));
                    bodyStart = pos;
                    break;
                default:
                    // one-octet tokens (message type, class, priority, version, ...) and text;
                    // anything longer is skipped
                    int first = peek();
                    if (first >= 0x80) {
                        values.setValue(field, read() & (field == MMS_VERSION ? 0x7F : 0xFF));
                    } else if (first >= 0x20) {
                        values.setValue(field, readTextBytes());
                    } else {
                        skipValue();
                    }
                    break;
            }
        }
        headers = values;
        return values;
    }

    /**
     * Decodes the body that follows Content-Type: the parts of a multipart body, or the rest of the
     * PDU as one part. Empty when the PDU has no body.
     */
    MmsBody parseBody() throws IOException {
        MmsHeaderValues values = parseHeaders();
        MmsBody body = new MmsBody();
        if (bodyStart < 0 || bodyStart >= pdu.length) {
            return body;
        }
        pos = bodyStart;
        String type = new String((byte[]) values.getValue(CONTENT_TYPE), "UTF-8");
        if (!type.toLowerCase().contains("multipart")) {
            MmsPart part = new MmsPart();
            part.setContentType(type.getBytes("UTF-8"));
            part.setData(Arrays.copyOfRange(pdu, pos, pdu.length));
            part.setName(nameFor(part, 0));
            body.addPart(part);
            return body;
        }
        long count = readUintvar();
        for (int i = 0; i < count; i++) {
            long headersLength = readUintvar();
            long dataLength = readUintvar();
            if (pos + headersLength + dataLength > pdu.length) {
                throw new EOFException("part " + i + " runs past the end of the PDU");
            }
            int headersEnd = pos + (int) headersLength;
            MmsPart part = new MmsPart();
            part.setContentType(readContentType(part).getBytes("UTF-8"));
            readPartHeaders(part, headersEnd);
            pos = headersEnd;
            part.setData(Arrays.copyOfRange(pdu, pos, pos + (int) dataLength));
            pos += (int) dataLength;
            part.setName(nameFor(part, i));
            body.addPart(part);
        }
        return body;
    }

    private void readPartHeaders(MmsPart part, int end) throws IOException {
        while (pos < end) {
            int field = read();
            if (field >= 0x80) {
                switch (field) {
                    case PART_CONTENT_LOCATION:
                        part.setContentLocation(readTextBytes());
                        break;
                    case PART_CONTENT_ID:
                        part.setContentId(readTextBytes());
                        break;
                    case PART_CONTENT_DISPOSITION:
                    case PART_CONTENT_DISPOSITION_14:
                        readDisposition(part);
                        break;
                    default:
                        skipValue();
                        break;
                }
            } else {
                // textual header: Token-text name, then Text-string value
                pos--;
                String name = new String(readTextBytes(), "UTF-8");
                if (name.equalsIgnoreCase("Content-Location") && peek() >= 0x20 && peek() < 0x80) {
                    part.setContentLocation(readTextBytes());
                } else if (name.equalsIgnoreCase("Content-ID") && peek() >= 0x20 && peek() < 0x80) {
                    part.setContentId(readTextBytes());
                } else {
                    skipValue();
                }
            }
        }
    }

    /** Content-Disposition: Value-length Disposition *(Parameter); only its parameters are kept. */
    private void readDisposition(MmsPart part) throws IOException {
        if (peek() >= 0x20) {
            skipValue();
            return;
        }
        int end = readValueLength();
        end += pos;
        checkEnd(end);
        if (peek() >= 0x80) {
            read();
        } else {
            readTextBytes();
        }
        readParameters(part, end);
        pos = end;
    }

    /**
     * Content-type-value: a well-known short integer, an extension media text, or the general form
     * Value-length Media-type *(Parameter). The parameters go into part, when given.
     */
    private String readContentType(MmsPart part) throws IOException {
        int first = peek();
        if (first >= 0x80) {
            return wellKnownType(read() & 0x7F);
        }
        if (first >= 0x20) {
            return new String(readTextBytes(), "UTF-8");
        }
        int end = readValueLength();
        end += pos;
        checkEnd(end);
        String type;
        first = peek();
        if (first >= 0x80) {
            type = wellKnownType(read() & 0x7F);
        } else if (first >= 0x20) {
            type = new String(readTextBytes(), "UTF-8");
        } else {
            type = wellKnownType((int) readLongInteger());
        }
        readParameters(part, end);
        pos = end;
        return type;
    }

    private void readParameters(MmsPart part, int end) throws IOException {
        while (pos < end) {
            int first = peek();
            int token;
            if (first >= 0x80 || first <= 30) {
                token = (int) readIntegerValue();
            } else {
                String name = new String(readTextBytes(), "UTF-8").toLowerCase();
                token = name.equals("charset") ? PARAM_CHARSET
                        : name.equals("name") ? PARAM_NAME
                        : name.equals("filename") ? PARAM_FILENAME : -1;
            }
            Object value = readParameterValue();
            if (part == null) {
                continue;
            }
            if (token == PARAM_CHARSET && value instanceof Long) {
                part.setCharset(((Long) value).intValue());
            } else if ((token == PARAM_NAME || token == PARAM_NAME_14) && value instanceof byte[]) {
                part.setName((byte[]) value);
            } else if ((token == PARAM_FILENAME || token == PARAM_FILENAME_14) && value instanceof byte[]) {
                part.filename = (byte[]) value;
            }
        }
    }

    /** Typed or untyped parameter value: a Long for integers, byte[] for text, null otherwise. */
    private Object readParameterValue() throws IOException {
        int first = peek();
        if (first >= 0x80) {
            return (long) (read() & 0x7F);
        }
        if (first == 0) {
            read();
            return null;
        }
        if (first <= 8) {
            return readLongInteger();
        }
        if (first < 0x20) {
            skipValue();
            return null;
        }
        return readTextBytes();
    }

    /** From: Value-length (Address-present-token Encoded-string-value | Insert-address-token). */
    private MmsAddress readFrom() throws IOException {
        int end = readValueLength();
        end += pos;
        checkEnd(end);
        MmsAddress from = null;
        if (end > pos && read() == 0x80) {
            from = readEncodedString();
        }
        pos = end;
        return from;
    }

    /** Value-length (Absolute-token Date-value | Relative-token Delta-seconds-value), as absolute seconds. */
    private Long readTimeValue() throws IOException {
        int end = readValueLength();
        end += pos;
        checkEnd(end);
        int token = read();
        long value = readIntegerValue();
        pos = end;
        if (token == 0x81) {
            value += System.currentTimeMillis() / 1000;
        }
        return value;
    }

    /** Encoded-string-value: Text-string, or Value-length Char-set Text-string. */
    private MmsAddress readEncodedString() throws IOException {
        if (peek() == 0) {
            pos++;
            return new MmsAddress("", CHARSET_UTF8);
        }
        if (peek() >= 0x20) {
            return new MmsAddress(new String(readTextBytes(), "UTF-8"), CHARSET_UTF8);
        }
        int end = readValueLength();
        end += pos;
        checkEnd(end);
        int charset = (int) readIntegerValue();
        byte[] text = readTextBytes();
        pos = end;
        return new MmsAddress(new String(text, charsetFor(charset)), charset);
    }

    private static Charset charsetFor(int mibEnum) {
        String name;
        switch (mibEnum) {
            case 3: name = "US-ASCII"; break;
            case 4: name = "ISO-8859-1"; break;
            case 17: name = "Shift_JIS"; break;
            case 1000: case 1013: name = "UTF-16BE"; break;
            case 1014: name = "UTF-16LE"; break;
            case 1015: name = "UTF-16"; break;
            case 2025: name = "GB2312"; break;
            case 2026: name = "Big5"; break;
            default:
                name = mibEnum >= 5 && mibEnum <= 12 ? "ISO-8859-" + (mibEnum - 3) : "UTF-8";
                break;
        }
        try {
            return Charset.forName(name);
        } catch (RuntimeException e) {
            return Charset.forName("UTF-8");
        }
    }

    static String wellKnownType(int code) {
        return code >= 0 && code < CONTENT_TYPES.length ? CONTENT_TYPES[code] : "application/octet-stream";
    }

    /**
     * Name, else Filename, Content-Location, Content-ID (without brackets) or "part&lt;index&gt;", with an
     * extension for the content type when it has none.
     */
    private static byte[] nameFor(MmsPart part, int index) throws IOException {
        byte[] raw = part.getName() != null ? part.getName()
                : part.filename != null ? part.filename
                : part.getContentLocation() != null ? part.getContentLocation()
                : part.getContentId();
        String name = raw == null ? "" : new String(raw, "UTF-8").replace("<", "").replace(">", "").trim();
        if (name.length() == 0) {
            name = "part" + index;
        }
        String base = name.substring(name.lastIndexOf('/') + 1);
        if (base.lastIndexOf('.') <= 0) {
            name = name + "." + extensionFor(new String(part.getContentType(), "UTF-8").toLowerCase());
        }
        return name.getBytes("UTF-8");
    }

    private static String extensionFor(String type) {
        if (type.equals("text/plain")) {
            return "txt";
        }
        if (type.equals("image/jpeg")) {
            return "jpg";
        }
        if (type.equals("text/x-vcard")) {
            return "vcf";
        }
        String subtype = type.substring(type.indexOf('/') + 1);
        return subtype.matches("[a-z0-9]+") ? subtype : "bin";
    }

    // WSP primitives

    private int peek() throws IOException {
        if (pos >= pdu.length) {
            throw new EOFException("unexpected end of PDU");
        }
        return pdu[pos] & 0xFF;
    }

    private int read() throws IOException {
        int value = peek();
        pos++;
        return value;
    }

    private void checkEnd(int end) throws IOException {
        if (end > pdu.length) {
            throw new EOFException("value runs past the end of the PDU");
        }
    }

    private long readUintvar() throws IOException {
        long value = 0;
        for (int i = 0; i < 5; i++) {
            int octet = read();
            value = (value << 7) | (octet & 0x7F);
            if ((octet & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("uintvar longer than 5 octets");
    }

    /** Value-length: Short-length (0-30), or Length-quote (31) followed by a uintvar. */
    private int readValueLength() throws IOException {
        int first = read();
        if (first < 31) {
            return first;
        }
        if (first == 31) {
            long length = readUintvar();
            if (length > pdu.length) {
                throw new EOFException("value length past the end of the PDU");
            }
            return (int) length;
        }
        throw new IOException("expected a value length at " + (pos - 1));
    }

    /** Long-integer: Short-length followed by that many big-endian octets. */
    private long readLongInteger() throws IOException {
        int length = read();
        if (length > 8) {
            throw new IOException("long integer of " + length + " octets");
        }
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | read();
        }
        return value;
    }

    /** Integer-value: Short-integer or Long-integer. */
    private long readIntegerValue() throws IOException {
        if (peek() >= 0x80) {
            return read() & 0x7F;
        }
        return readLongInteger();
    }

    /** Text-string, Token-text or Quoted-string, without its quote and terminating NUL. */
    private byte[] readTextBytes() throws IOException {
        int first = peek();
        if (first == 0x7F || first == 0x22) {
            pos++;
        }
        int start = pos;
        while (pos < pdu.length && pdu[pos] != 0) {
            pos++;
        }
        byte[] text = Arrays.copyOfRange(pdu, start, pos);
        if (pos < pdu.length) {
            pos++;
        }
        return text;
    }

    /** Skips a header value of any type; its first octet tells how long it is. */
    private void skipValue() throws IOException {
        int first = peek();
        if (first < 0x20) {
            int length = readValueLength();
            pos += length;
            checkEnd(pos);
        } else if (first < 0x80) {
            readTextBytes();
        } else {
            pos++;
        }
    }
}
