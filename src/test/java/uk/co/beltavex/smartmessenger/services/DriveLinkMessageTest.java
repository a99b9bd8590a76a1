package uk.co.beltavex.smartmessenger.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.SmsManager;

import com.google.api.services.drive.model.File;
import com.google.drive.server.DriveServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.GoogleDriveHelper;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.MessageBuilder;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FileInfo;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.processing.SM_message_sms_processing;

/** Pictures sent as Google Drive links inside an SMS, and such links downloaded on receipt (J9). */
@RunWith(RobolectricTestRunner.class)
public class DriveLinkMessageTest {

    private static final String ACCOUNT = "someone@gmail.com";

    private DriveServer drive;
    private Application app;
    private ServiceController<SM_service_db> database;
    private ServiceController<SM_service_events> tasks;
    private SqliteTableHelper collections;
    private java.io.File picture;
    private byte[] pictureBytes;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        drive = DriveServer.start();
        // as the setup wizard leaves it
        SecurePreferences.getInstance().putString("GDRIVE_ACCOUNT", ACCOUNT);

        database = Robolectric.buildService(SM_service_db.class).create();
        tasks = Robolectric.buildService(SM_service_events.class).create();
        collections = new SqliteTableHelper(app, new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_COLLECTIONS"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        pictureBytes = png.toByteArray();
        picture = new java.io.File(Environment.getExternalStorageDirectory(), "DCIM/holiday.png");
        FileUtils.writeByteArrayToFile(picture, pictureBytes);
    }

    @After
    public void tearDown() {
        tasks.destroy();
        database.destroy();
        drive.stop();
    }

    @Test
    public void pictureIsSentAsALinkToAFileSharedWithAnyone() throws Exception {
        FileInfo attachment = new FileInfo();
        attachment.setFromSource(picture.getAbsolutePath());
        ArrayList<DataMap> files = new ArrayList<DataMap>();
        files.add(attachment.toMap());
        DataMap collection = new DataMap();
        collection.put("uuid_field", "c1");
        collection.put("data_field", SqlUtils.toJson2(files));
        collections.saveRecord(collection);

        QueryDefinition messages = new SchemaFactory(app).createDbTable("DBTABLE_LOCAL_MESSAGES");
        DataMap message = new DataMap();
        message.put("uuid", "m1");
        message.put("type", "MSMS");
        message.put("person_number", "+447700900123");
        message.put("message", "Look at this");
        message.put("attachments_uuid", "c1");
        new SqliteTableHelper(app, messages).saveRecord(message);

        // the upload of the attachments, and the SMS that waits for it
        StatusEvent upload = new StatusEvent();
        upload.status = 1;
        upload.task = "TASK_UPLOAD_FILE";
        upload.key = "c1";
        DataMap uploadConfig = new DataMap();
        uploadConfig.put("tableid", "DBTABLE_LOCAL_COLLECTIONS");
        uploadConfig.put("uuid_field", "uuid_field");
        uploadConfig.put("data_field", "data_field");
        uploadConfig.put("destination_folder", "SM_Resource/SM_Sharing");
        uploadConfig.putInt("rename", 0);
        upload.params = uploadConfig.toJsonObject();
        StatusEvent send = new MessageBuilder(app).build(upload.uuid, message, messages);
        // the app's own splitting: the test host's SmsManager cannot divide messages
        SecurePreferences.getInstance().putString("SMS_SEND_OVERRIDE", "1");
        SecurePreferences.getInstance().putString("SMS_SEND_SPLIT_SIZE", "160");
        // queued together, as a task with the tasks that wait for it
        upload.subEvents.add(send);
        BusProvider.getBus().post(upload);

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        Await.until("the SMS sent", () -> sms.getLastSentMultipartTextMessageParams() != null);
        String text = String.join("", sms.getLastSentMultipartTextMessageParams().getParts());
        assertTrue(text, text.startsWith("Look at this https://docs.google.com/uc?id="));
        String link = text.substring("Look at this ".length()).trim();

        // anyone with the link gets the picture
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertArrayEquals(pictureBytes, in.readAllBytes());
        }
    }

    @Test
    public void receivedLinkUnderTheAutodownloadSizeIsDownloadedIntoTheCollection() throws Exception {
        File shared = new GoogleDriveHelper(app).uploadToPath(picture.getAbsolutePath(), "SM_Resource/SM_Sharing", null);
        SecurePreferences.getInstance().putString("MEDIA_AUTODOWNLOAD_SIZE", "100");

        DataMap received = new DataMap();
        received.put("person_number", "+447700900123");
        received.put("message", "Photo " + shared.getWebContentLink());
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", "TEST_MESSAGE");
        bundle.putString("RECORD", received.toJsonObject());
        Intent intent = new Intent(app, SM_message_sms_processing.class).putExtra("BUNDLE", bundle);
        Robolectric.buildIntentService(SM_message_sms_processing.class, intent).handleIntent();

        Await.until("the downloaded file", () -> downloadedFile() != null);
        FileInfo file = downloadedFile();
        assertEquals("holiday.png", file.fileName);
        assertArrayEquals(pictureBytes, FileUtils.readFileToByteArray(new java.io.File(file.localPath)));
    }

    /** The file of the received collection once it has a local copy, else null. */
    private FileInfo downloadedFile() {
        ArrayList<DataMap> rows = collections.selectAll();
        if (rows.size() != 1) {
            return null;
        }
        ArrayList<FileInfo> files = rows.get(0).getItems("data_field");
        if (files.size() != 1 || files.get(0).localPath == null || files.get(0).localPath.length() == 0) {
            return null;
        }
        return files.get(0);
    }
}
