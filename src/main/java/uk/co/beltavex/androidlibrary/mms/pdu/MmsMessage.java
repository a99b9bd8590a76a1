package uk.co.beltavex.androidlibrary.mms.pdu;

import java.util.ArrayList;

/**
 * An outgoing message (m-send-req) for MmsPduEncoder and MmsStore.
 */
public class MmsMessage {

    private final ArrayList<MmsAddress> to = new ArrayList<MmsAddress>();
    private final ArrayList<MmsAddress> cc = new ArrayList<MmsAddress>();
    private MmsAddress from;
    private long date;
    private MmsBody body;
    private String transactionId;

    public MmsMessage() {
    }

    public void addTo(MmsAddress address) {
        to.add(address);
    }

    public ArrayList<MmsAddress> getTo() {
        return to;
    }

    public void addCc(MmsAddress address) {
        cc.add(address);
    }

    public ArrayList<MmsAddress> getCc() {
        return cc;
    }

    public MmsAddress getFrom() {
        return from;
    }

    public void setFrom(MmsAddress from) {
        this.from = from;
    }

    /** Seconds since the epoch. */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public MmsBody getBody() {
        return body;
    }

    public void setBody(MmsBody body) {
        this.body = body;
    }

    /** Made on first use ("T" and the time in hex), so the encoder and the store share it. */
    public String getTransactionId() {
        if (transactionId == null) {
            transactionId = "T" + Long.toHexString(System.currentTimeMillis());
        }
        return transactionId;
    }
}
