package uk.co.beltavex.androidlibrary.mms.pdu;

import java.util.ArrayList;

/**
 * An address header value (From, To, Cc, Bcc). The address is kept bare: a device-address suffix such
 * as "/TYPE=PLMN" is removed when decoding and added again when encoding a phone number.
 */
public class MmsAddress {

    static final String TYPE_PLMN = "/TYPE=PLMN";

    private final String address;
    private final int charset;

    public MmsAddress(String address) {
        this(address, PduParser.CHARSET_UTF8);
    }

    MmsAddress(String text, int charset) {
        String value = text == null ? "" : text.trim();
        int suffix = value.toUpperCase().indexOf("/TYPE=");
        if (suffix >= 0) {
            value = value.substring(0, suffix).trim();
        }
        this.address = value;
        this.charset = charset;
    }

    /**
     * Splits a recipient list separated by ';' or ','. Empty entries are left out.
     */
    public static MmsAddress[] parseAll(String addresses) {
        ArrayList<MmsAddress> result = new ArrayList<MmsAddress>();
        if (addresses != null) {
            for (String each : addresses.split("[;,]")) {
                if (each.trim().length() > 0) {
                    result.add(new MmsAddress(each));
                }
            }
        }
        return result.toArray(new MmsAddress[result.size()]);
    }

    public String getString() {
        return address;
    }

    public String getAddress() {
        return address;
    }

    int getCharset() {
        return charset;
    }

    /**
     * The address as it goes into a PDU: phone numbers get "/TYPE=PLMN", e-mail addresses and
     * short codes with letters stay as they are.
     */
    String toEncoded() {
        if (address.length() == 0 || address.indexOf('@') >= 0) {
            return address;
        }
        String number = address.replaceAll("[\\s().-]", "");
        if (number.matches("\\+?[0-9*#]+")) {
            return number + TYPE_PLMN;
        }
        return address;
    }
}
