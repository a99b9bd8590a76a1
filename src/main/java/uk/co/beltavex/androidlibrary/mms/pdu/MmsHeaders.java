package uk.co.beltavex.androidlibrary.mms.pdu;

import java.io.IOException;

/**
 * The header block of the PDU an MmsReader reads.
 */
public class MmsHeaders {

    private final MmsReader reader;
    private MmsHeaderValues values;

    MmsHeaders(MmsReader reader) {
        this.reader = reader;
    }

    /** Decodes the headers; throws IOException when the data is not a well-formed PDU. */
    public void parse() throws IOException {
        values = reader.getHeaderValues();
    }

    /** The sender, or null before parse() or when the PDU has none. */
    public MmsAddress getFrom() {
        return values == null ? null : (MmsAddress) values.getValue(PduParser.FROM);
    }
}
