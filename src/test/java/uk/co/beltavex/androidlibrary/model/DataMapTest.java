package uk.co.beltavex.androidlibrary.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A record travels between screens, services and tables as DataMap JSON text. */
@RunWith(RobolectricTestRunner.class)
public class DataMapTest {

    @Test
    public void recordWithNestedRecordsSurvivesJsonRoundTrip() {
        DataMap contact = new DataMap();
        contact.put("person_number", "+447700900123");
        contact.putInt("person_id", 7);
        ArrayList<DataMap> contacts = new ArrayList<DataMap>();
        contacts.add(contact);

        DataMap message = new DataMap();
        message.put("uuid", "abc");
        message.put("message", "Hi \"there\"");
        message.putBoolean("read", true);
        message.putRecords("persons", contacts);

        DataMap copy = DataMap.fromJson(message.toJsonObject());

        assertEquals("Hi \"there\"", copy.getString("message"));
        assertEquals(true, copy.getBoolean("read"));
        assertEquals(message.getKeys(), copy.getKeys());
        ArrayList<DataMap> persons = copy.getRecords("persons");
        assertEquals(1, persons.size());
        assertEquals("+447700900123", persons.get(0).getString("person_number"));
        assertEquals(7, persons.get(0).getInt("person_id"));
    }

    @Test
    public void missingValuesReadAsEmptyAndBadJsonGivesNull() {
        DataMap map = DataMap.fromJson("{\"a\":null,\"n\":\"x\"}");

        assertEquals("", map.getString("a"));
        assertEquals("", map.getString("missing"));
        assertEquals(0, map.getInt("n"));
        assertEquals(0, map.getRecords("missing").size());
        assertEquals("{}", new DataMap().toJsonObject());
        assertNull(DataMap.fromJson("not json"));
    }
}
