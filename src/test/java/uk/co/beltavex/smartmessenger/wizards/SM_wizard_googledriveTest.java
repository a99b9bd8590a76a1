package uk.co.beltavex.smartmessenger.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.services.drive.model.File;
import com.google.drive.server.DriveServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import uk.co.beltavex.androidlibrary.bus.GoogleDriveHelper;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.services.Await;

/** Linking a Google account: the wizard sets up the app's folders on Drive (J15). */
@RunWith(RobolectricTestRunner.class)
public class SM_wizard_googledriveTest {

    private static final String ACCOUNT = "someone@gmail.com";
    private static final String FOLDERS = "mimeType = 'application/vnd.google-apps.folder' and trashed = false";

    private DriveServer drive;

    @Before
    public void setUp() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account(ACCOUNT, "com.google"));
        drive = DriveServer.start();
    }

    @After
    public void tearDown() {
        GoogleAuthUtil.refuseWith(null);
        drive.stop();
    }

    @Test
    public void setupCreatesTheFoldersAndFindsThemWhenRunAgain() {
        runWizard();
        SecurePreferences prefs = SecurePreferences.getInstance();
        String rootId = prefs.getString("GDRIVE_ROOT_ID");
        String backupId = prefs.getString("GDRIVE_BACKUP_ID");
        String shareId = prefs.getString("GDRIVE_SHARE_ID");
        assertEquals(ACCOUNT, prefs.getString("GDRIVE_ACCOUNT"));

        new GoogleDriveHelper(RuntimeEnvironment.getApplication());
        List<File> root = GoogleDriveHelper.listFiles(FOLDERS + " and title = 'SM_Resource'");
        assertEquals(1, root.size());
        assertEquals(rootId, root.get(0).getId());
        List<File> inRoot = GoogleDriveHelper.listFiles("'" + rootId + "' in parents and trashed = false");
        assertEquals(2, inRoot.size());
        assertTrue(idsOf(inRoot).contains(backupId));
        assertTrue(idsOf(inRoot).contains(shareId));

        runWizard();
        assertEquals(rootId, prefs.getString("GDRIVE_ROOT_ID"));
        assertEquals(backupId, prefs.getString("GDRIVE_BACKUP_ID"));
        assertEquals(shareId, prefs.getString("GDRIVE_SHARE_ID"));
        assertEquals(3, GoogleDriveHelper.listFiles(FOLDERS).size());
    }

    @Test
    public void refusedSignInAsksForConsentAndSetupGoesOnOnceGiven() {
        Intent consent = new Intent("com.google.android.gms.auth.CONSENT");
        GoogleAuthUtil.refuseWith(consent);

        SM_wizard_googledrive wizard = pickAccount();
        ShadowActivity shadow = shadowOf(wizard);
        Await.until("the consent screen", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult recovery = shadow.getNextStartedActivityForResult();
        assertEquals(2, recovery.requestCode);
        assertEquals(consent.getAction(), recovery.intent.getAction());
        assertEquals("", SecurePreferences.getInstance().getString("GDRIVE_ROOT_ID"));

        GoogleAuthUtil.refuseWith(null);
        shadow.receiveResult(recovery.intent, Activity.RESULT_OK, new Intent());
        Await.until("the wizard to finish", wizard::isFinishing);
        assertNotNull(SecurePreferences.getInstance().getString("GDRIVE_SHARE_ID"));
    }

    /** Opens the wizard and answers its account picker with ACCOUNT. */
    private static SM_wizard_googledrive pickAccount() {
        SM_wizard_googledrive wizard = Robolectric.buildActivity(SM_wizard_googledrive.class).setup().get();
        ShadowActivity shadow = shadowOf(wizard);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        Intent chosen = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, chosen);
        return wizard;
    }

    /** Runs the wizard until setup has restarted the app. */
    private static void runWizard() {
        SM_wizard_googledrive wizard = pickAccount();
        Await.until("the wizard to finish", wizard::isFinishing);
    }

    private static List<String> idsOf(List<File> files) {
        java.util.ArrayList<String> ids = new java.util.ArrayList<String>();
        for (File file : files) {
            ids.add(file.getId());
        }
        return ids;
    }
}
