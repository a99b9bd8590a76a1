package uk.co.beltavex.androidlibrary.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.Group;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.stubserver.AppWebService;

@RunWith(RobolectricTestRunner.class)
public class intent_service_getdataTest {

    private AppWebService service;
    private Group received;

    @After
    public void stop() {
        BusProvider.getBus().unregister(this);
        service.stop();
    }

    @Subscribe
    public void receive(Group group) {
        received = group;
    }

    /** The survey list is fetched from its script with its where clause and handed back under its tag. */
    @Test
    public void remoteListComesBackAsAGroupNamedAfterTheTag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = AppWebService.start();
        service.insert("udd_surveys", survey("s1", "Favourite colour", "ACTIVE"));
        service.insert("udd_surveys", survey("s2", "Old poll", "CLOSED"));
        BusProvider.getBus().register(this);
        ViewDefinition surveys = new SchemaFactory(app).getView("DBVIEW_UDD_SURVEYLIST");

        // as RecordListFragment.fetchData starts it
        Intent intent = new Intent(app, intent_service_getdata.class);
        intent.putExtra("URL", surveys.getLabel());
        intent.putExtra("where", surveys.getCaption());
        intent.putExtra("TAG", "DBVIEW_UDD_SURVEYLIST");
        intent.putExtra("dialog", true);
        Robolectric.buildService(intent_service_getdata.class, intent).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 10000;
        while (received == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("DBVIEW_UDD_SURVEYLIST", received.name);
        assertEquals(1, received.items.size());
        assertEquals("Favourite colour", received.items.get(0).getString("title"));
    }

    private static Map<String, String> survey(String uuid, String title, String state) {
        Map<String, String> row = new HashMap<String, String>();
        row.put("survey_uuid", uuid);
        row.put("title", title);
        row.put("state", state);
        return row;
    }
}
