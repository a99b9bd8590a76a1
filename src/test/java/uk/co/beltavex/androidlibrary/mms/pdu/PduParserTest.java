package uk.co.beltavex.androidlibrary.mms.pdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Decoding the PDUs an MMS arrives in (pure Java, no Android types). */
public class PduParserTest {

    @Test
    public void notificationSkipsHeadersItDoesNotKnow() {
        byte[] push = pdu(0x8C, 0x82, 0x98, "T12345", 0x8D, 0x92,
                // an application header: Token-text name, Text-string value
                "X-Carrier-Info", "zone 7",
                // X-Mms-Previously-Sent-Date in its Value-length form
                0xA1, 0x04, 0x81, 0x02, 0x5F, 0x5E,
                0x89, 0x19, 0x80, "+447700900123/TYPE=PLMN",
                0x8A, 0x80, 0x8E, 0x02, 0x0B, 0xB8,
                // relative expiry: one day
                0x88, 0x05, 0x81, 0x03, 0x01, 0x51, 0x80,
                0x83, "http://mmsc.example/abc");

        GenericPdu parsed = new PduParser(push).parse();

        assertTrue(parsed instanceof NotificationInd);
        NotificationInd ind = (NotificationInd) parsed;
        assertEquals("http://mmsc.example/abc", new String(ind.getContentLocation(), StandardCharsets.UTF_8));
        assertEquals("T12345", new String(ind.getTransactionId(), StandardCharsets.UTF_8));
        assertEquals("+447700900123", ind.getFrom().getString());
        long expiry = Long.parseLong(ind.getExpiry());
        long now = System.currentTimeMillis() / 1000;
        assertTrue(expiry >= now + 86400 - 5 && expiry <= now + 86400);
    }

    @Test
    public void charsetTaggedAddressesLoseTheirTypeSuffix() throws Exception {
        byte[] message = pdu(0x8C, 0x84, 0x98, "T1", 0x8D, 0x92, 0x85, 0x04, 0x5F, 0x5E, 0x10, 0x00,
                // From: Value-length, Address-present-token, Value-length UTF-8 Text-string
                0x89, 0x1B, 0x80, 0x19, 0xEA, "+447700900123/TYPE=PLMN",
                0x97, 0x19, 0xEA, "+447700900999/TYPE=PLMN",
                0x97, "+447700900888/TYPE=PLMN",
                0x84, 0xA3, 0x00);

        MmsReader reader = new MmsReader(message);
        MmsHeaders headers = reader.getHeaders();
        headers.parse();

        assertEquals("+447700900123", headers.getFrom().getAddress());
        List<String> to = new ArrayList<String>();
        for (Object address : (List<?>) reader.getHeaderValues().getValue(151)) {
            to.add(((MmsAddress) address).getAddress());
        }
        assertEquals(Arrays.asList("+447700900999", "+447700900888"), to);
    }

    @Test
    public void partsWithoutANameAreNamedFromTheirOtherHeaders() throws Exception {
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 0x01, 0x02};
        byte[] icon = {(byte) 0x89, 'P', 'N'};
        byte[] message = pdu(0x8C, 0x84, 0x98, "T1", 0x8D, 0x92,
                0x84, 0xA3, 0x02,
                // image/jpeg with only a Content-Location
                0x0F, 0x04, 0x9E, 0x8E, "IMG_0042.jpg", photo,
                // image/png with only a Content-ID
                0x0A, 0x03, 0xA0, 0xC0, 0x22, "<pic2>", icon);

        MmsBody body = new MmsReader(message).getBody();

        assertEquals(2, body.getPartCount());
        assertEquals("IMG_0042.jpg", new String(body.getPart(0).getName(), StandardCharsets.UTF_8));
        assertEquals("image/jpeg", new String(body.getPart(0).getContentType(), StandardCharsets.UTF_8));
        assertArrayEquals(photo, body.getPart(0).getData());
        assertEquals("pic2.png", new String(body.getPart(1).getName(), StandardCharsets.UTF_8));
        assertArrayEquals(icon, body.getPart(1).getData());
    }

    /** Integers are octets, strings NUL-terminated text, byte arrays raw data. */
    private static byte[] pdu(Object... items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object item : items) {
            if (item instanceof Integer) {
                out.write((Integer) item);
            } else if (item instanceof String) {
                byte[] text = ((String) item).getBytes(StandardCharsets.UTF_8);
                out.write(text, 0, text.length);
                out.write(0);
            } else {
                byte[] data = (byte[]) item;
                out.write(data, 0, data.length);
            }
        }
        return out.toByteArray();
    }
}
