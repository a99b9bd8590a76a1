package uk.co.beltavex.smartmessenger.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.MessageBuilder;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FileInfo;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.mmsc.MmsServer;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

/** Composing and sending an MMS (J8): the send task posts an m-send-req to the MMSC. */
@RunWith(RobolectricTestRunner.class)
public class SendMmsTest {

    private Application app;
    private MmsServer mmsc;
    private ServiceController<SM_service_db> database;
    private ServiceController<SM_service_events> tasks;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        mmsc = MmsServer.start();
        database = Robolectric.buildService(SM_service_db.class).create();
        tasks = Robolectric.buildService(SM_service_events.class).create();

        // the MMS settings as the user enters them: the MMSC on this machine, no proxy
        SecurePreferences prefs = SecurePreferences.getInstance();
        prefs.putString("MMS_MMSC_ADDRESS", mmsc.url());
        prefs.putString("MMS_MMSC_PROXY_ADDRESS", "");
        prefs.putString("MMS_PORT", "");
        prefs.putString("MMS_WIFI", "1");
        prefs.putString("MMS_MY_NUMBER", "+447700900001");
    }

    @After
    public void tearDown() {
        tasks.destroy();
        database.destroy();
        mmsc.stop();
    }

    @Test
    public void mmsWithTextAndPictureToTwoNumbersReachesTheMmsc() throws Exception {
        byte[] picture = jpeg();
        FileInfo file = new FileInfo();
        file.saveBytes(Environment.getExternalStorageDirectory() + "/DCIM/beach.jpg", picture);
        DataMap collection = new DataMap();
        ArrayList<DataMap> files = new ArrayList<DataMap>();
        files.add(file.toMap());
        collection.putRecords("data_field", files);
        collection.put("uuid_field", "collection-1");
        new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_COLLECTIONS")).saveRecord(collection);

        // a group message to two people, as the compose screen saves it with its send task
        DataMap message = new DataMap();
        message.put("uuid", "mms-1");
        message.put("type", "MMS");
        message.put("source", "MMS");
        message.put("direction", "1");
        message.put("is_group", "1");
        ArrayList<DataMap> persons = new ArrayList<DataMap>();
        persons.add(person("+447700900123"));
        persons.add(person("+447700900456"));
        message.putRecords("persons", persons);
        message.put("message", "Greetings from the beach");
        message.put("attachments_uuid", "collection-1");
        QueryDefinition messages = new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES");
        SqlOperation save = new SqlOperation();
        save.operation = "RECORD_SAVE";
        save.listener = messages;
        save.params = message;
        save.events.add(new MessageBuilder(app).buildMms(null, message, messages));
        BusProvider.getBus().post(save);

        Await.until("the MMS at the MMSC", () -> mmsc.received().size() == 1);
        MmsServer.SendReq sent = mmsc.received().get(0);
        assertEquals(Arrays.asList("+447700900123/TYPE=PLMN", "+447700900456/TYPE=PLMN"), sent.to);
        assertEquals("+447700900001/TYPE=PLMN", sent.from);
        assertEquals(2, sent.parts.size());
        MmsServer.Part image = sent.parts.get(0);
        assertEquals("image/jpeg", image.contentType);
        assertEquals("beach.jpg", image.name);
        assertArrayEquals(picture, image.data);
        MmsServer.Part text = sent.parts.get(1);
        assertEquals("text/plain", text.contentType);
        assertEquals(106, text.charset);
        assertEquals("Greetings from the beach", new String(text.data, StandardCharsets.UTF_8));
    }

    @Test
    public void mmsFromTheChatBarGoesToTheWholeNumber() throws Exception {
        // one recipient and no attachment, as ChatFragment saves an MMS reply
        DataMap message = new DataMap();
        message.put("uuid", "mms-2");
        message.put("type", "MMS");
        message.put("source", "MMS");
        message.put("direction", "1");
        message.put("person_number", "+447700900123");
        message.put("message", "On my way");
        message.put("attachments_uuid", "");
        QueryDefinition messages = new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES");
        SqlOperation save = new SqlOperation();
        save.operation = "RECORD_SAVE";
        save.listener = messages;
        save.params = message;
        save.events.add(new MessageBuilder(app).buildMms(null, message, messages));
        BusProvider.getBus().post(save);

        Await.until("the MMS at the MMSC", () -> mmsc.received().size() == 1);
        assertEquals(Arrays.asList("+447700900123/TYPE=PLMN"), mmsc.received().get(0).to);
        assertEquals("On my way", new String(mmsc.received().get(0).parts.get(0).data, StandardCharsets.UTF_8));
    }

    private static DataMap person(String number) {
        DataMap person = new DataMap();
        person.put("data1", number);
        return person;
    }

    private static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, 0x3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
