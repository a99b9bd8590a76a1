package uk.co.beltavex.androidlibrary.mms.pdu;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The decoded header fields of a PDU, keyed by field code (0x80 | the assigned number, so To is 151).
 * Values: To, Cc and Bcc an ArrayList of MmsAddress; From an MmsAddress (absent for the
 * insert-address token); Date, sizes and times a Long (times in seconds, relative ones made
 * absolute); MMS version and one-octet tokens an Integer; text fields byte[].
 */
public class MmsHeaderValues {

    private final HashMap<Integer, Object> values = new HashMap<Integer, Object>();

    public Object getValue(int field) {
        return values.get(field);
    }

    void setValue(int field, Object value) {
        values.put(field, value);
    }

    @SuppressWarnings("unchecked")
    void addValue(int field, Object value) {
        ArrayList<Object> list = (ArrayList<Object>) values.get(field);
        if (list == null) {
            list = new ArrayList<Object>();
            values.put(field, list);
        }
        list.add(value);
    }
}
