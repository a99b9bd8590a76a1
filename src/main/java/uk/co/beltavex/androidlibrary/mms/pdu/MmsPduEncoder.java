package uk.co.beltavex.androidlibrary.mms.pdu;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Encodes an MmsMessage as an m-send-req PDU (headers, then an
 * application/vnd.wap.multipart.mixed body) ready to POST to the MMSC.
 */
public class MmsPduEncoder {

    private static final int MESSAGE_TYPE_SEND_REQ = 0x80;
    private static final int MMS_VERSION_1_2 = 0x92;
    private static final int MESSAGE_CLASS_PERSONAL = 0x80;
    private static final int ADDRESS_PRESENT_TOKEN = 0x80;
    private static final int INSERT_ADDRESS_TOKEN = 0x81;
    private static final int MULTIPART_MIXED = 0x23;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final MmsMessage message;

    public MmsPduEncoder(Context context, MmsMessage message) {
        this.message = message;
    }

    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        out.write(PduParser.MESSAGE_TYPE);
        out.write(MESSAGE_TYPE_SEND_REQ);
        out.write(PduParser.TRANSACTION_ID);
        writeText(out, message.getTransactionId());
        out.write(PduParser.MMS_VERSION);
        out.write(MMS_VERSION_1_2);
        out.write(PduParser.DATE);
        writeLongInteger(out, message.getDate());

        out.write(PduParser.FROM);
        MmsAddress from = message.getFrom();
        if (from == null || from.getAddress().length() == 0) {
            out.write(1);
            out.write(INSERT_ADDRESS_TOKEN);
        } else {
            byte[] address = encodedString(from);
            writeValueLength(out, address.length + 1);
            out.write(ADDRESS_PRESENT_TOKEN);
            out.write(address, 0, address.length);
        }
        for (MmsAddress to : message.getTo()) {
            out.write(PduParser.TO);
            byte[] address = encodedString(to);
            out.write(address, 0, address.length);
        }
        for (MmsAddress cc : message.getCc()) {
            out.write(PduParser.CC);
            byte[] address = encodedString(cc);
            out.write(address, 0, address.length);
        }
        out.write(PduParser.MESSAGE_CLASS);
        out.write(MESSAGE_CLASS_PERSONAL);

        // Content-Type comes last; the body follows it
        out.write(PduParser.CONTENT_TYPE);
        out.write(0x80 | MULTIPART_MIXED);
        writeBody(out, message.getBody());

        return out.toByteArray();
    }

    /** Multipart: uintvar count, then per part uintvar header and data lengths, headers, data. */
    private static void writeBody(ByteArrayOutputStream out, MmsBody body) {
        int count = body == null ? 0 : body.getPartCount();
        writeUintvar(out, count);
        for (int i = 0; i < count; i++) {
            MmsPart part = body.getPart(i);
            String name = part.getName() != null ? new String(part.getName(), UTF8) : "part" + i;

            ByteArrayOutputStream headers = new ByteArrayOutputStream();
            writeContentType(headers, part, name);
            headers.write(PduParser.PART_CONTENT_LOCATION);
            writeText(headers, name);
            headers.write(PduParser.PART_CONTENT_ID);
            headers.write('"');
            writeText(headers, contentId(name));

            byte[] data = part.getData() == null ? new byte[0] : part.getData();
            writeUintvar(out, headers.size());
            writeUintvar(out, data.length);
            byte[] headerBytes = headers.toByteArray();
            out.write(headerBytes, 0, headerBytes.length);
            out.write(data, 0, data.length);
        }
    }

    /** Content-ID for a part name: the name without its extension, in angle brackets. */
    static String contentId(String name) {
        int dot = name.lastIndexOf('.');
        return "<" + (dot > 0 ? name.substring(0, dot) : name) + ">";
    }

    /** General form: Value-length, media type, Charset (when set) and Name parameters. */
    private static void writeContentType(ByteArrayOutputStream out, MmsPart part, String name) {
        String type = part.getContentType() == null ? "application/octet-stream" : new String(part.getContentType(), UTF8);
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        int code = -1;
        for (int i = 0; i < PduParser.CONTENT_TYPES.length; i++) {
            if (PduParser.CONTENT_TYPES[i].equalsIgnoreCase(type)) {
                code = i;
                break;
            }
        }
        if (code >= 0) {
            value.write(0x80 | code);
        } else {
            writeText(value, type);
        }
        if (part.getCharset() > 0) {
            value.write(0x80 | PduParser.PARAM_CHARSET);
            writeIntegerValue(value, part.getCharset());
        }
        value.write(0x80 | PduParser.PARAM_NAME);
        writeText(value, name);

        writeValueLength(out, value.size());
        byte[] bytes = value.toByteArray();
        out.write(bytes, 0, bytes.length);
    }

    /** Encoded-string-value: a plain Text-string for ASCII, else Value-length UTF-8 Text-string. */
    private static byte[] encodedString(MmsAddress address) {
        String text = address.toEncoded();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (text.matches("\\p{ASCII}*")) {
            writeText(out, text);
            return out.toByteArray();
        }
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        value.write(0x80 | PduParser.CHARSET_UTF8);
        writeText(value, text);
        writeValueLength(out, value.size());
        byte[] bytes = value.toByteArray();
        out.write(bytes, 0, bytes.length);
        return out.toByteArray();
    }

    // WSP primitives

    /** Text-string: the text, quoted with 0x7F when it starts with an octet of 128 or more, then NUL. */
    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(UTF8);
        if (bytes.length > 0 && (bytes[0] & 0xFF) >= 0x80) {
            out.write(0x7F);
        }
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    private static void writeValueLength(ByteArrayOutputStream out, int length) {
        if (length < 31) {
            out.write(length);
        } else {
            out.write(31);
            writeUintvar(out, length);
        }
    }

    private static void writeUintvar(ByteArrayOutputStream out, long value) {
        int groups = 1;
        while (groups < 5 && (value >>> (7 * groups)) != 0) {
            groups++;
        }
        for (int i = groups - 1; i >= 0; i--) {
            int octet = (int) (value >>> (7 * i)) & 0x7F;
            out.write(i > 0 ? octet | 0x80 : octet);
        }
    }

    /** Long-integer: Short-length, then the value in as few big-endian octets as it needs. */
    private static void writeLongInteger(ByteArrayOutputStream out, long value) {
        int length = 1;
        while (length < 8 && (value >>> (8 * length)) != 0) {
            length++;
        }
        out.write(length);
        for (int i = length - 1; i >= 0; i--) {
            out.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    /** Integer-value: Short-integer below 128, else Long-integer. */
    private static void writeIntegerValue(ByteArrayOutputStream out, long value) {
        if (value >= 0 && value < 0x80) {
            out.write(0x80 | (int) value);
        } else {
            writeLongInteger(out, value);
        }
    }
}
