package uk.co.beltavex.androidlibrary.mms.pdu;

/**
 * m-retrieve-conf (132). PduParser also returns this type for m-delivery-ind (134), whose From and
 * Date are read the same way.
 */
public class RetrieveConf extends GenericPdu {

    RetrieveConf(MmsHeaderValues headers) {
        super(headers);
    }

    /** The sender's address as text; empty when there is none. Never null. */
    public byte[] getSender() {
        MmsAddress from = getFrom();
        return from == null ? new byte[0] : from.getAddress().getBytes();
    }

    /** Date, in seconds since the epoch; 0 when absent. */
    public long getDate() {
        return getLong(PduParser.DATE);
    }
}
