package uk.co.beltavex.smartmessenger.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.services.intent_service_getdata;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.stubserver.AppWebService;

/** Developer surveys (J22): the surveys and a survey's options load from the web service, and a vote is recorded there. */
@RunWith(RobolectricTestRunner.class)
public class SurveyVoteTest {

    private AppWebService service;
    private Application app;
    private ServiceController<SM_service_db> database;
    private final AppScreens screens = new AppScreens();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = AppWebService.start();
        service.insert("udd_surveys", row("survey_uuid", "s1", "title", "Next feature", "state", "ACTIVE"));
        service.insert("udd_surveys", row("survey_uuid", "s2", "title", "Old poll", "state", "CLOSED"));
        service.insert("udd_surveys", row("survey_uuid", "s3", "title", "Icon set", "state", "ACTIVE"));
        service.insert("udd_options", row("option_uuid", "o1", "survey_uuid", "s1", "name", "Dark mode"));
        service.insert("udd_options", row("option_uuid", "o2", "survey_uuid", "s1", "name", "Scheduled SMS"));
        service.insert("udd_options", row("option_uuid", "o3", "survey_uuid", "s3", "name", "Another survey's option"));
        service.insert("udd_votes", row("vote_uuid", "someone@example.com:s1", "survey_uuid", "s1", "option_uuid", "o1"));
        // as the push registration left them
        SecurePreferences.getInstance().putString("GCM_EMAIL", "me@example.com");
        SecurePreferences.getInstance().putString("GCM_REGID", "reg-1");
        database = Robolectric.buildService(SM_service_db.class).create();
    }

    @After
    public void tearDown() {
        screens.closeAll();
        database.destroy();
        service.stop();
    }

    @Test
    public void activeSurveysAreListedAndAClickOnAnOptionVotesForIt() {
        screens.start();
        screens.open(screens.appMenu("Surveys"));
        ListView surveys = rowsLoaded(2);
        assertEquals("Next feature", ((DataMap) surveys.getAdapter().getItem(0)).getString("title"));
        assertEquals("Icon set", ((DataMap) surveys.getAdapter().getItem(1)).getString("title"));

        // a click opens that survey's options, with their share of the votes
        surveys.performItemClick(surveys.getChildAt(0), 0, 0);
        screens.open(shadowOf(app).getNextStartedActivity());
        ListView options = rowsLoaded(2);
        assertEquals("Dark mode", ((DataMap) options.getAdapter().getItem(0)).getString("name"));
        assertEquals("100", ((DataMap) options.getAdapter().getItem(0)).getString("percent"));

        // a click votes; the options are listed again once the vote is sent
        options.performItemClick(options.getChildAt(1), 1, 0);
        Await.until("the votes", () -> service.query("SELECT * FROM udd_votes").size() == 2);
        List<Map<String, String>> mine = service.query("SELECT * FROM udd_votes WHERE vote_uuid = ?", "me@example.com:s1");
        assertEquals(1, mine.size());
        assertEquals("o2", mine.get(0).get("option_uuid"));
        assertEquals("reg-1", mine.get(0).get("vote_regid"));
        assertEquals("50", ((DataMap) rowsLoaded(2).getAdapter().getItem(1)).getString("percent"));
    }

    /** Runs the loader the shown list starts, which hands it the web service's rows. */
    private ListView rowsLoaded(int count) {
        Intent[] load = new Intent[1];
        Await.until("the list's loader", () -> {
            for (Intent started = shadowOf(app).getNextStartedService(); load[0] == null && started != null; started = shadowOf(app).getNextStartedService()) {
                load[0] = intent_service_getdata.class.getName().equals(started.getComponent().getClassName()) ? started : null;
            }
            return load[0] != null;
        });
        Robolectric.buildIntentService(intent_service_getdata.class, load[0]).create().handleIntent();
        // the busy toast shown while the list loads goes once the rows are back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(screens.shown().getSupportFragmentManager().findFragmentByTag("Busy"));
        return screens.rows(R.id.l_container_content, count);
    }

    private static Map<String, String> row(String... pairs) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }
}
