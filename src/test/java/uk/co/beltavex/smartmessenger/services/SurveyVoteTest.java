package uk.co.beltavex.smartmessenger.services;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.dialog.RecordListFragmentRemoteTest;
import uk.co.beltavex.androidlibrary.event.Holder;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.stubserver.AppWebService;

/** Developer surveys (J22): a survey's options load from the web service and a vote is recorded there. */
@RunWith(RobolectricTestRunner.class)
public class SurveyVoteTest {

    private AppWebService service;
    private ServiceController<SM_service_db> database;

    @Before
    public void setUp() throws Exception {
        service = AppWebService.start();
        service.insert("udd_surveys", row("survey_uuid", "s1", "title", "Next feature", "state", "ACTIVE"));
        service.insert("udd_options", row("option_uuid", "o1", "survey_uuid", "s1", "name", "Dark mode"));
        service.insert("udd_options", row("option_uuid", "o2", "survey_uuid", "s1", "name", "Scheduled SMS"));
        service.insert("udd_options", row("option_uuid", "o3", "survey_uuid", "s9", "name", "Another survey's option"));
        service.insert("udd_votes", row("vote_uuid", "someone@example.com:s1", "survey_uuid", "s1", "option_uuid", "o1"));
        // as the push registration left them
        SecurePreferences.getInstance().putString("GCM_EMAIL", "me@example.com");
        SecurePreferences.getInstance().putString("GCM_REGID", "reg-1");
        database = Robolectric.buildService(SM_service_db.class).create();
    }

    @After
    public void tearDown() {
        database.destroy();
        service.stop();
    }

    @Test
    public void optionsLoadAndAVoteIsRecorded() {
        // the survey chosen on the list screen becomes the vote screen's record
        ActivityController<FragmentActivity> surveys = RecordListFragmentRemoteTest.showList("LISTVIEW_UDD_LIST", "DBVIEW_UDD_SURVEYLIST", null);
        DataMap survey = (DataMap) RecordListFragmentRemoteTest.rowsOf(surveys).getItem(0);
        surveys.pause().stop().destroy();

        ListAdapter options = optionsOf(survey);
        assertEquals(2, options.getCount());
        assertEquals("Dark mode", ((DataMap) options.getItem(0)).getString("name"));
        assertEquals("100", ((DataMap) options.getItem(0)).getString("percent"));

        // the vote screen hands the chosen option to the database service
        Holder vote = new Holder();
        vote.name = AppWebService.VOTE_URL;
        vote.data.put("survey_uuid", "s1");
        vote.data.put("option_uuid", "o2");
        BusProvider.getBus().post(vote);

        Await.until("the votes", () -> service.query("SELECT * FROM udd_votes").size() == 2);
        List<Map<String, String>> mine = service.query("SELECT * FROM udd_votes WHERE vote_uuid = ?", "me@example.com:s1");
        assertEquals(1, mine.size());
        assertEquals("o2", mine.get(0).get("option_uuid"));
        assertEquals("reg-1", mine.get(0).get("vote_regid"));

        options = optionsOf(survey);
        assertEquals("50", ((DataMap) options.getItem(1)).getString("percent"));
    }

    /** Opens the vote screen for a survey (the screen's record) and closes it once its options are back. */
    private static ListAdapter optionsOf(DataMap survey) {
        ActivityController<FragmentActivity> screen = RecordListFragmentRemoteTest.showList("LISTVIEW_UDD_VOTE", "DBVIEW_UDD_SURVEY_VOTE", survey);
        ListAdapter options = RecordListFragmentRemoteTest.rowsOf(screen);
        screen.pause().stop().destroy();
        return options;
    }

    private static Map<String, String> row(String... pairs) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }
}
