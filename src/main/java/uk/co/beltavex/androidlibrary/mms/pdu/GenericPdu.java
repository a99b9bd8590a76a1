package uk.co.beltavex.androidlibrary.mms.pdu;

/**
 * A decoded PDU's headers. PduParser returns a subclass for the message types the app handles.
 */
public class GenericPdu {

    final MmsHeaderValues headers;

    GenericPdu(MmsHeaderValues headers) {
        this.headers = headers;
    }

    /** X-Mms-Message-Type, e.g. 130 for m-notification-ind. */
    public int getMessageType() {
        Object value = headers.getValue(PduParser.MESSAGE_TYPE);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /** The sender, or null when absent or sent as the insert-address token. */
    public MmsAddress getFrom() {
        return (MmsAddress) headers.getValue(PduParser.FROM);
    }

    /** X-Mms-MMS-Version: major in the high nibble, minor in the low one (0x12 is 1.2). */
    public int getVersion() {
        Object value = headers.getValue(PduParser.MMS_VERSION);
        return value instanceof Integer ? (Integer) value : 0;
    }

    byte[] getText(int field) {
        Object value = headers.getValue(field);
        return value instanceof byte[] ? (byte[]) value : null;
    }

    long getLong(int field) {
        Object value = headers.getValue(field);
        return value instanceof Long ? (Long) value : 0L;
    }
}
