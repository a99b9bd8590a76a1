package uk.co.beltavex.androidlibrary.mms.pdu;

import java.util.ArrayList;

/**
 * The parts of a multipart message body, in order.
 */
public class MmsBody {

    private final ArrayList<MmsPart> parts = new ArrayList<MmsPart>();

    public MmsBody() {
    }

    public int getPartCount() {
        return parts.size();
    }

    public MmsPart getPart(int index) {
        return parts.get(index);
    }

    public boolean addPart(MmsPart part) {
        return parts.add(part);
    }
}
