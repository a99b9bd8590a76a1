package uk.co.beltavex.androidlibrary.mms.pdu;

/**
 * m-notification-ind: tells that a message waits at the MMSC. PduParser only returns one that has a
 * Transaction-Id and a Content-Location.
 */
public class NotificationInd extends GenericPdu {

    NotificationInd(MmsHeaderValues headers) {
        super(headers);
    }

    /** The URL to fetch the message from. */
    public byte[] getContentLocation() {
        return getText(PduParser.CONTENT_LOCATION);
    }

    public byte[] getTransactionId() {
        return getText(PduParser.TRANSACTION_ID);
    }

    /**
     * X-Mms-Expiry as absolute seconds since the epoch, in decimal (a relative expiry is added to the
     * time of parsing); "" when absent. Text, like the record column it is stored in.
     */
    public String getExpiry() {
        Object value = headers.getValue(PduParser.EXPIRY);
        return value instanceof Long ? value.toString() : "";
    }
}
