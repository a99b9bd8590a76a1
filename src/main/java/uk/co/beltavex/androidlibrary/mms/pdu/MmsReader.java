package uk.co.beltavex.androidlibrary.mms.pdu;

import java.io.IOException;

/**
 * Reads a whole PDU, typically a downloaded m-retrieve-conf: its headers and its body parts.
 * Decoding happens on first use and only once.
 */
public class MmsReader {

    private final PduParser parser;
    private final MmsHeaders headers;
    private MmsBody body;

    public MmsReader(byte[] data) {
        this.parser = new PduParser(data);
        this.headers = new MmsHeaders(this);
    }

    public MmsHeaders getHeaders() {
        return headers;
    }

    public MmsHeaderValues getHeaderValues() throws IOException {
        return parser.parseHeaders();
    }

    public MmsBody getBody() throws IOException {
        if (body == null) {
            body = parser.parseBody();
        }
        return body;
    }
}
