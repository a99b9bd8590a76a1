package uk.co.beltavex.androidlibrary.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.FragmentState;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.androidlibrary.services.intent_service_getdata;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.stubserver.AppWebService;

/** A remote list screen: RecordListFragment loads its rows from the web service through intent_service_getdata. */
@RunWith(RobolectricTestRunner.class)
public class RecordListFragmentRemoteTest {

    private AppWebService service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = AppWebService.start();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void surveyListScreenShowsTheActiveSurveys() {
        service.insert("udd_surveys", row("survey_uuid", "s1", "title", "Next feature", "description", "Pick one", "state", "ACTIVE"));
        service.insert("udd_surveys", row("survey_uuid", "s2", "title", "Old poll", "description", "Closed", "state", "CLOSED"));
        service.insert("udd_surveys", row("survey_uuid", "s3", "title", "Icon set", "description", "Which icons", "state", "ACTIVE"));

        ActivityController<FragmentActivity> screen = showList("LISTVIEW_UDD_LIST", "DBVIEW_UDD_SURVEYLIST", null);

        ListAdapter rows = rowsOf(screen);
        assertEquals(2, rows.getCount());
        assertEquals("Next feature", ((DataMap) rows.getItem(0)).getString("title"));
        assertEquals("Icon set", ((DataMap) rows.getItem(1)).getString("title"));
        screen.pause().stop().destroy();
    }

    /**
     * Shows a remote list screen as the app builds one: the fragment in its container, then the
     * screen's registry (its query view with the row binding of the list view) on the bus. Runs the
     * loader service the fragment starts and returns the screen once the rows are back. The screen
     * is not laid out (see the report on DataListAdapter.applyMargins); close it with
     * pause().stop().destroy(), which takes the list off the bus.
     */
    public static ActivityController<FragmentActivity> showList(String listView, String dbView, DataMap screenRecord) {
        Application app = RuntimeEnvironment.getApplication();
        FragmentState state = new FragmentState(listView, "FRAGMENT_TYPE_LISTVIEW_CURSOR", R.id.l_container_content, ":STATE_DEFUALT");
        FragmentRegistry screen = new FragmentRegistry();
        screen.addFragment(state);
        ViewDefinition definition = new SchemaFactory(app).createDbView(dbView);
        definition.setPreset(SchemaFactory.createListView(listView));
        screen.putDefinition(state.getStateKey(), definition);
        screen.setMenu(screenRecord);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create().start().resume();
        FragmentActivity activity = controller.get();
        Bundle arguments = new Bundle();
        arguments.putString("TAG", state.getStateKey());
        arguments.putString("STATE", ":STATE_DEFUALT");
        RecordListFragment list = RecordListFragment.newInstance(arguments);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list, state.getStateKey()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(app).clearStartedServices();
        BusProvider.getBus().post(screen);

        Intent load = shadowOf(app).getNextStartedService();
        assertNotNull("the list started no loader", load);
        assertEquals(intent_service_getdata.class.getName(), load.getComponent().getClassName());
        Robolectric.buildIntentService(intent_service_getdata.class, load).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The rows the screen's list shows. */
    public static ListAdapter rowsOf(ActivityController<FragmentActivity> screen) {
        RecordListFragment list = (RecordListFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        return ((ListView) ((ViewGroup) list.getView()).getChildAt(0)).getAdapter();
    }

    static Map<String, String> row(String... pairs) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }
}
