package uk.co.beltavex.androidlibrary.services;

import android.app.IntentService;
import android.content.Intent;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.database.SqlClient;
import uk.co.beltavex.androidlibrary.event.Group;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;

/**
 * Loads a remote list for a list screen: posts the extra "where" to the script at the extra "URL"
 * through SqlClient and hands the rows back on the bus as a Group named after the extra "TAG".
 * Rows are null when the server gives none.
 */
public class intent_service_getdata extends IntentService {

    public intent_service_getdata() {
        super("intent_service_getdata");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        DebugLog.getInstance().log(this, "SM_SERVICE", "intent_service_getdata:" + workIntent.getStringExtra("TAG"));
        QueryDefinition remote = new QueryDefinition();
        remote.setWhere(workIntent.getStringExtra("URL"));
        SqlClient client = new SqlClient(this, remote);
        client.setSelectScript("");

        Group result = new Group();
        result.name = workIntent.getStringExtra("TAG");
        result.items = client.select(null, null, workIntent.getStringExtra("where"));
        BusProvider.getBus().post(result);
    }
}
