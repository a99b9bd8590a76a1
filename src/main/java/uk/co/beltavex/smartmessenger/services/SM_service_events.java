/*
 * A long-lived queue service that routes Otto bus events. Database operations restart the database
 * service and are re-posted with a delay, and schedule events start the schedule service.
 * Preference events are written to SecurePreferences, and progress sessions become notification
 * events. MMS imports and system commands run on worker threads that call back into importMms and
 * handleSystemCommand, and the first DelayedEvent starts a one-time sync. The inherited
 * TaskQueueService gets its tables and paths from the overrides here, and each time its queue goes
 * idle the telephony operator codes are stored.
 */
package uk.co.beltavex.smartmessenger.services;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.RandomStrings;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.event.DelayedEvent;
import uk.co.beltavex.androidlibrary.event.MmsImportEvent;
import uk.co.beltavex.androidlibrary.event.NotificationProgress;
import uk.co.beltavex.androidlibrary.event.ThemeLinkItem;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.event.SystemCommand;
import uk.co.beltavex.androidlibrary.event.Plain;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.model.SettingsConfig;
import uk.co.beltavex.androidlibrary.model.SlideConfig;
import uk.co.beltavex.androidlibrary.services.TaskQueueService;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.menu.BackupProvider;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.sync.SM_maintenance_db;
import uk.co.beltavex.smartmessenger.sync.SyncManager;

public class SM_service_events extends TaskQueueService {

	/**
	 * Only process_app_specific adds to this list, and nothing here removes from it, so
	 * startQueueThread always reruns the first task ever added.
	 */
	ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();
	boolean ready = false;

	/* SERVICE: DATABASE */
	@Subscribe
	public void subscribe_event_db(SqlOperation w)
	{

		// When slot 0 of the database service flag is 0, the service is started and the same event
		// is posted again with 500 ms more delay. For example, a delay of 0 becomes 500, then 1000
		// if it arrives again while the flag is still 0. When the flag is non-zero this handler
		// does nothing.
		if (SM_service_db.serviceRunning[0] == 0) {
			Intent intent = new Intent(this, SM_service_db.class);
			startService(intent);
			w.delay += 500;
			BusProvider.getBus().post(w);
		}
		
	}
	
	
	/* SERVICE: SCHEDULES */
	@Subscribe
	public void subscribe_schedules(Plain w){	
		Log.d(this.getClass().getName(),"subscribe_schedules");
		Intent intent = new Intent(this, SM_service_schedule.class);
		startService(intent);
	}

	@Subscribe
	public void subscribe_preference(ThemeLinkItem w){		
		// A non-empty values map takes precedence, and every pair in it is stored. The single
		// key/value pair is used only when the map is empty and the key is non-empty. A null event
		// stores nothing.
		if(w != null && w.values.size() > 0){
			for(String key : w.values.keySet()){
				SecurePreferences.getInstance().putString(key, w.values.get(key));
			}
		} else if(w != null && w.key != null && w.key.length() > 0) {	
			SecurePreferences.getInstance().putString(w.key, w.value);
		}
			
	}
	

	@Subscribe
	public void subscribe_progress(Session w){
		DebugLog.getInstance().log(this, "event_status_progress", Integer.toString(w.seed));
		// The retries field selects the mode. With 1, the session becomes a NotificationProgress
		// whose id is seed and whose percentage is timeout. With 2, the session is ignored. Any
		// other value only logs the priority, where 0 means waiting, 1 means in progress and 2
		// means complete.
		switch(w.retries){
		case 1:
			NotificationProgress n = new NotificationProgress();
			
				n.notificationId = w.seed;
				n.title = w.title;
				n.text = w.detail;
				n.progress = w.timeout;

			BusProvider.getBus().post(n);
			// The follow-up events are posted only when the progress is exactly 100 and the
			// priority is 2.
			if(w.timeout == 100 && w.priority == 2 && w.events.size() > 0){
				for(Object o : w.events)
					BusProvider.getBus().post(o);
			}
			break;
		case 2:
			break;
		default:
			switch(w.priority)
			{
			case 0:
				DebugLog.getInstance().log(this, "SERVICE_EVENT", w.title+":WAITING");
				break;
			case 1:
				DebugLog.getInstance().log(this, "SERVICE_EVENT", w.title+":STATE_INPROGRESS:"+w.timeout);
				break;
			case 2:
				DebugLog.getInstance().log(this, "SERVICE_EVENT", w.title+":STATE_COMPLETE");
				break;
			}
			break;
		}

	}
	

	@Subscribe
	public void subscribe_processing(StatusEvent event){
			enqueue(event);
	}
	
	@Override
	public final QueryDefinition getTable(String table){
		return new SchemaFactory(this).createDbTable(table);
	}
	
	@Override
	public final QueryDefinition getTaskTable(){
		return new SchemaFactory(this).createDbTable("DBTABLE_LOCAL_TASKS");
	}
	
	@Override
	public final QueryDefinition getCollectionTable(){
		return new SchemaFactory(this.getApplicationContext()).createDbTable("DBTABLE_LOCAL_COLLECTIONS");		
	}
	
	@Override
	public final String getCollectionsPath(){
		return getResources().getString(R.string.path_media);
	}
	
	@Override
	public final String getStoragePath(){
		return getResources().getString(R.string.path_temp);
	}
	@Override
	public final QueryDefinition getItemTable(){
		return this.getTable("DBTABLE_SYNC_GDRIVE_BACKUPS");
	}	
	@Override
	public final DataMap getPreferencesRecord(){
		 return new BackupProvider(this).createPreferencesRecord();
	}

	/**
	 * Synchronized on the service instance, and each call starts a fresh EventQueueWorker thread.
	 */
	private synchronized Thread startThread( Runnable runnable) {
		Thread thread = new EventQueueWorker(this,runnable);
			thread.start();
		return thread;
	}

	public final void startQueueThread(){
		if(pendingTasks.size() > 0)
			startThread(pendingTasks.get(0));
	}


	@Subscribe
	public void process_app_specific(MmsImportEvent event)
	{


		// Each import is recorded in pendingTasks and also started at once on its own thread.
		Runnable run = new EventDispatchTask(this, event);

		pendingTasks.add(run);

		startThread(run);

	}

	/**
	 * The JSON payload is read from the record field named by the RECORD_MMS config placeholder,
	 * and each row's _record JSON is parsed. The event record is merged over it, and the row is
	 * remapped through the config's string pairs. All rows from one import are saved in a single
	 * RECORD_SAVE posted on the bus, and nothing is posted when the payload has no rows.
	 */
	void importMms(MmsImportEvent event)
	{
		DataMap result = event.record;
		SlideConfig src = new BackupProvider(this).getRecordConfig("RECORD_MMS");
		String json_payload = result.getString(src.getPlaceholder());
		SqlUtils json_convert = new SqlUtils(this);
		ArrayList<DataMap> payload = json_convert.fromJsonRows(json_payload);
		ArrayList<String[]> mapptings = src.getStringArrays();
		ArrayList<DataMap> rows = new ArrayList<DataMap>();
		// One 20-character uuid is shared by every row of this import.
		String uuid = RandomStrings.randomString(20);


		for(DataMap m : payload)
		{

			DataMap content = new DataMap();
			content.parseJson(m.getString("_record"));
			// putAll comes after parseJson, so the event record's values overwrite same-named keys
			// from _record.
			content.putAll(result);
			DataMap row = new DataMap();
			for(String[] map : mapptings)
			{
				// In each pair, element 0 is the key read from the merged content and element 1 is
				// the column name in the saved row.
				row.put(map[1], content.getString(map[0]));

			}
			row.put("uuid", uuid);
			row.put("messagebox", "Inbox");
			row.put("type", "MMS");
			row.put("direction", "1");
			row.put("status", "15");
			rows.add(row);
		}
		if(rows.size() > 0)
		{
			SqlOperation op = new SqlOperation();
			op.listener = new SchemaFactory(this).createDbTable("DBTABLE_LOCAL_MESSAGES");
			op.operation = "RECORD_SAVE";
			op.records = rows;
			BusProvider.getBus().post(op);
		}
	}


	@Subscribe
	public void receive_event_system(SystemCommand event)
	{
		// Each command gets its own new thread, and SubscriberDispatchTask receives the service
		// and the event.
		Thread thread = new Thread(new SubscriberDispatchTask(this,event));
		thread.start();
	}
	
	void handleSystemCommand(SystemCommand command)
	{
		// The order is fixed: preEvents are posted first, then the action runs, then postEvents
		// are posted. An action string that matches no branch only posts the two event lists.
		if(command.preEvents.size() > 0)
		{
			for(Object event : command.preEvents)
				BusProvider.getBus().post(event);
		}

		 // The image loader, files and MMS cache directories under external storage are emptied.
		 // Only their entries are deleted, and the directories stay. deleteQuietly suppresses
		 // failures and also removes subdirectories with their contents.
		 if(command.action.equals("CLEAR_IMAGELOADER_CACHE"))
		{
			String cachePath = Environment.getExternalStorageDirectory() + getResources().getString(R.string.path_imageLoader_cache);
			File cache = new File(cachePath);
			if(cache.exists()){
				File[] filesList = cache.listFiles();
				if(filesList != null)
				for(File currentfile : filesList){
					FileUtils.deleteQuietly(currentfile);
			}}
			cachePath = Environment.getExternalStorageDirectory() + getResources().getString(R.string.path_files_cache);
			cache = new File(cachePath);
			if(cache.exists()){
				File[] filesList = cache.listFiles();
				if(filesList != null)
				for(File currentfile : filesList){
					FileUtils.deleteQuietly(currentfile);
			}}

			cachePath = Environment.getExternalStorageDirectory() + getResources().getString(R.string.path_mms_cache);
			cache = new File(cachePath);
			if(cache.exists()){
				File[] filesList = cache.listFiles();
				if(filesList != null)
				for(File currentfile : filesList){
					FileUtils.deleteQuietly(currentfile);
			}}
		} else if(command.action.equals("CLEAR_MMS_CACHE")){

		} else if(command.action.equals("REBUILD_CONTACTS_CACHE")){
			// The contacts cache rebuild is delegated to SM_maintenance_db with MODE set to 1.
			Intent cacheBuilder = new Intent(this,SM_maintenance_db.class);
			cacheBuilder.putExtra("MODE", 1);
			startService(cacheBuilder);
		}

        if(command.postEvents.size() > 0)
		{
			for(Object event : command.postEvents)
				BusProvider.getBus().post(event);
		}

	}
	/**
	 * Only the first DelayedEvent starts the sync thread, and later ones are ignored for the life
	 * of this service instance.
	 */
	boolean ttsStarted = false;
	@Subscribe
	public void subscribe_event_tts(DelayedEvent event){
		if(!ttsStarted){
			ttsStarted = true;
			startSyncThread(event);
		}
	}

	private void startSyncThread( DelayedEvent event) {
		Thread instance = new SingleEventWorker(this,event);
		instance.start();

	}


	private SyncManager syncer;
	public final void syncWith(DelayedEvent event){
		// The SyncManager is created on first use and reused for later syncs.
		if(syncer == null)
			syncer = new SyncManager();
		syncer.runStartup(this.getApplicationContext(), event);
	}
	
	@Override
	public final void onQueueIdle(){

		try {
			//Capture MCC and MNC
			TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = tel.getNetworkOperator();
			// The operator string is split after its third character, so "12345" gives MCC "123"
			// and MNC "45". A shorter string throws here before anything is stored, and the empty
			// catch swallows it.
			String mcc = networkOperator.substring(0, 3);
			String mnc = networkOperator.substring(3);
			String operator = tel.getNetworkOperatorName();

			SecurePreferences.getInstance().putString("SYSTEM_TELEPHONY_MNC",mnc);
			SecurePreferences.getInstance().putString("SYSTEM_TELEPHONY_MCC",mcc);
			SecurePreferences.getInstance().putString("SYSTEM_TELEPHONY_OPERATOR",operator);
		} catch (Exception e) {}
	}
	
	@Override
	public final SettingsConfig getColumnData(String table){
		// A new SchemaFactory is built on each call to produce the backup column config for the
		// table.
		SchemaFactory s = new SchemaFactory(this);
		return s.createBackupConfig(table);
	}
}
