package uk.co.beltavex.smartmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;

/** Starting a message from another app: a shared text or an smsto link (J10). */
@RunWith(RobolectricTestRunner.class)
public class SM_sendToActionTest {

    @Test
    public void sharedTextOpensTheEditorWithTheText() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this");

        DataMap record = DataMap.fromJson(createMessageIntent(share).getStringExtra("RECORD"));

        assertEquals("Look at this", record.getString("message"));
    }

    @Test
    public void smstoLinkOpensTheEditorForTheNumber() {
        Intent link = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+447700900111"));

        Intent editor = createMessageIntent(link);

        // the recipients list the editor's "To" shows
        ArrayList<DataMap> recipients = DataMap.fromJson(editor.getStringExtra("RECORD")).getRecords("$contacts");
        assertEquals(1, recipients.size());
        assertEquals("+447700900111", recipients.get(0).getString("data1"));
        assertEquals("RECORD_SMS", editor.getStringExtra("OVERRIDE_RECORD_TYPE"));
    }

    /** Starts SM_sendToAction as the system does and returns the screen it opens, which must be APP_CREATE_MESSAGE. */
    private static Intent createMessageIntent(Intent incoming) {
        SM_sendToAction activity = Robolectric.buildActivity(SM_sendToAction.class, incoming).create().get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SM_fragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("APP_CREATE_MESSAGE", started.getStringExtra("APPLICATION"));
        assertEquals("OVERRIDE", started.getStringExtra("OVERRIDE_TARGET"));
        assertTrue(activity.isFinishing());
        return started;
    }
}
