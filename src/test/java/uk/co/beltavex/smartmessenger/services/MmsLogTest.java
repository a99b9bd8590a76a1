package uk.co.beltavex.smartmessenger.services;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.ActionRequest;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.stubserver.AppWebService;

/** MMS diagnostics go to the server's log (J27). */
@RunWith(RobolectricTestRunner.class)
public class MmsLogTest {

    private AppWebService service;
    private ServiceController<SM_service_db> database;

    @Before
    public void setUp() throws Exception {
        service = AppWebService.start();
        database = Robolectric.buildService(SM_service_db.class).create();
    }

    @After
    public void tearDown() {
        database.destroy();
        service.stop();
    }

    @Test
    public void failedMmsIsLoggedOnTheServer() {
        // as MessageSender posts it when an MMS send fails
        DataMap info = new DataMap();
        info.put("success", "-1");
        info.put("message", "MMSC refused the connection");
        ActionRequest log = new ActionRequest();
        log.data = info;
        log.type = "TYPE_MMS_LOG";
        BusProvider.getBus().post(log);

        Await.until("the MMS log entry", () -> !service.query("SELECT * FROM mms_log").isEmpty());
        List<Map<String, String>> rows = service.query("SELECT type, success, message FROM mms_log");
        assertEquals(1, rows.size());
        assertEquals("TYPE_MMS_LOG", rows.get(0).get("type"));
        assertEquals("-1", rows.get(0).get("success"));
        assertEquals("MMSC refused the connection", rows.get(0).get("message"));
    }
}
