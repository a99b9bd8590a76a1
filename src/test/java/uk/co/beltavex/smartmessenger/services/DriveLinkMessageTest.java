package uk.co.beltavex.smartmessenger.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Environment;

import com.google.api.services.drive.model.File;
import com.google.drive.server.DriveServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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

import uk.co.beltavex.androidlibrary.bus.GoogleDriveHelper;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FileInfo;
import uk.co.beltavex.smartmessenger.broadcastreceivers.SM_broadcast_receiver_sms_kkTest;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

/** Google Drive links inside a received SMS downloaded on receipt (J9); ScreensTest sends one. */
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
    public void receivedLinkUnderTheAutodownloadSizeIsDownloadedIntoTheCollection() throws Exception {
        File shared = new GoogleDriveHelper(app).uploadToPath(picture.getAbsolutePath(), "SM_Resource/SM_Sharing", null);
        SecurePreferences.getInstance().putString("MEDIA_AUTODOWNLOAD_SIZE", "100");

        // received as the system delivers an SMS
        SM_broadcast_receiver_sms_kkTest.deliver("+447700900123", "Photo " + shared.getWebContentLink());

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
