/*
 * Otto bus events of type Empty are handed to the queue inherited from the library ActionService.
 * The app's SchemaFactory supplies table definitions to that base class, with
 * DBTABLE_LOCAL_ACTIONS as the default database. A cache path on external storage is also
 * provided.
 */
package uk.co.beltavex.smartmessenger.services;

import android.os.Environment;
import android.util.Log;

import com.squareup.otto.Subscribe;

import uk.co.beltavex.androidlibrary.event.Empty;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

public class ActionService extends uk.co.beltavex.androidlibrary.services.ActionService {
	

	@Subscribe
	public void subscribe_actionTable(Empty w){	
		Log.d(this.getClass().getName(),"subscribe_actionTable");		
		enqueue(w);
	}
	

	@Override
	public final QueryDefinition getTable(String table){
		return new SchemaFactory(this.getApplicationContext()).createDbTable(table);
	}

	@Override
	public final QueryDefinition getDefaultDatabase() {
		return new SchemaFactory(this.getApplicationContext()).createDbTable("DBTABLE_LOCAL_ACTIONS");
	}
	@Override
	public final String getCachePath() {
		// The resource string is appended directly to the external storage directory's path, with
		// no separator added between them.
		return Environment.getExternalStorageDirectory() + getResources().getString(R.string.path_temp);
	}
}
