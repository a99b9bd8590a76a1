/*
 * An IntentService that, on each intent, scans the SMS schedule view and processes rows that are
 * enabled and due. Each due row is saved and sent as an outgoing SMS record and then moved to its
 * next run time or disabled. Afterwards the rows are read again and a broadcast alarm is set for
 * the earliest enabled exec_time. Because the work runs on the IntentService worker thread, bus
 * posts and view refreshes go through a Handler on the main looper. Processing must come before
 * scheduleNextAlarm so that the alarm sees the updated exec_time values.
 */
package uk.co.beltavex.smartmessenger.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.MessageBuilder;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.database.ValueFormatter;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

public class SM_service_schedule extends IntentService {
	
	/**
	 * Both constructors pass an empty worker name, and the name argument is not used.
	 */
	public SM_service_schedule(String name) {
		super("");		
	}
	/**
	 * Created lazily by whichever method runs first, then reused for the life of the service.
	 */
	private SqliteTableHelper schedules;
	/*SERVICE SETUP*/
	public SM_service_schedule() {		
		super("");
	}
	@Override
	public void onCreate() {
		DebugLog.getInstance().log(this, "SM_SERVICE", "SM_service_schedule:onCreate");
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		DebugLog.getInstance().log(this, "SM_SERVICE", "SM_service_schedule:Override");	
		BusProvider.getBus().unregister(this);
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	protected void onHandleIntent(Intent workIntent) {
		processDueSchedules();
	}
	
	private void processDueSchedules(){
		Calendar now = Calendar.getInstance();
		long processing_time = now.getTimeInMillis();
		// The due threshold is 30 seconds ahead. With the time at 10:00:00, a row whose exec_time
		// is 10:00:20 is below 10:00:30 and is processed.
		now.add(Calendar.SECOND, 30);		
		long pTimeToMinute = now.getTimeInMillis();
		SecurePreferences.getInstance();
		Long alarmTime = Long.valueOf(SecurePreferences.getLongOrNegative("service_action_intent_next_timestamp"));	
		if(schedules == null)
		schedules = new SqliteTableHelper(this, new SchemaFactory(this).getView("DBVIEW_SCHEDULES_SMS"));
		ArrayList<DataMap> schedulesList =  schedules.selectAll();
		for(DataMap taskRecord : schedulesList)
		{
			boolean shouldProcess = false;
			
			// Here enabled only needs to contain "1", while scheduleNextAlarm requires exactly
			// "1".
			String executionTimeString = taskRecord.getString("exec_time");
			
			// exec_time of one character or less is skipped, as in scheduleNextAlarm. Otherwise it
			// must parse as a long.
			if(taskRecord.getString("enabled").contains("1") && executionTimeString.length() > 1 && Long.parseLong(executionTimeString) < pTimeToMinute)
				shouldProcess  =true;
			
			// now is already 30 s ahead. processSchedule uses a copy of it as the processing time
			// and moves the copy to the next run time.
			if(shouldProcess)
				processSchedule(taskRecord, (Calendar) now.clone());
		}
		// All rows are selected again, so exec_time and enabled changes written during processing
		// are reflected.
		scheduleNextAlarm();
	}
	
	private void scheduleNextAlarm(){
		if(schedules == null)
		schedules = new SqliteTableHelper(this, new SchemaFactory(this).getView("DBVIEW_SCHEDULES_SMS"));
		ArrayList<DataMap> schedulesList =  schedules.selectAll();
		Long next = null;
        Long current = null;
		// Finds the smallest exec_time among rows whose enabled is exactly "1" and whose exec_time
		// is longer than one character. For example, values 5000 and 3000 give 3000. If no row
		// qualifies, no alarm is set.
		for(DataMap taskRecord : schedulesList)
		{

			if(taskRecord.getString("enabled").contentEquals("1"))
			{
                // current is reset for each row so that a row with a short exec_time does not
                // reuse the previous row's value.
                current = null;
				String executionTimeString = taskRecord.getString("exec_time");
				if(executionTimeString.length() > 1)
                    current = Long.parseLong(executionTimeString);
                if(next == null && current != null) next = current;
                if(current != null && current < next) next = current;
			}
			
		}
		
		if(next != null){
			SimpleDateFormat taskTimeformatter = new SimpleDateFormat("HH:mm:ss");
			String scheduled_time = taskTimeformatter.format(new Date(next));
            DebugLog.getInstance().log(this,"SM_SCHED","requestNext alarm : " + scheduled_time);
			setAlarm(next,"uk.co.beltavex.broadcast.BROADCAST_SCHEDULE");
		}
		
	}



	
	private void processSchedule(DataMap schedule, Calendar now){
		if(schedules == null)
		schedules = new SqliteTableHelper(this, new SchemaFactory(this).getView("DBVIEW_SCHEDULES_SMS"));
		long execution_time = Long.parseLong(schedule.getString("exec_time"));
		String lastexecution_time_string = schedule.getString("process_last");
		long lastexecution_time = 0;
		// A process_last of one character or less counts as 0.
		if(lastexecution_time_string.length() > 1)
			lastexecution_time = Long.parseLong(lastexecution_time_string);
		long processing_time = now.getTimeInMillis();
		boolean processed = false;
		String repeatType = schedule.getString("repeat_type");
		String messagebox = schedule.getString("messagebox_name");

		/*CHECK STATUS VALIDITY OF EVENT*/
		if(schedule.getString("end_type").contentEquals("DATE"))
		{
			// The end checks run before sending. A passed end date, or a remaining amount of 0 or
			// less, disables and saves the row without sending anything. The comparison uses the
			// clock that is 30 seconds ahead.
			long end_time = Long.parseLong(schedule.getString("end_time"));
			if(Long.valueOf(end_time) < now.getTimeInMillis())
			{
				//reached end, skip processing
				schedule.put("enabled", "0");
				schedules.updateRecord(schedule);
				return;
			}
		} else {
			if(schedule.getString("end_type").contentEquals("AMOUNT"))
			{
				int amount = schedule.getInt("end_amount");
				if(amount <= 0)
				{
					//reached end, skip processing
					schedule.put("enabled", "0");	
					schedules.updateRecord(schedule);				
					return;
				}	
			}
		}
		/*EVALUATE IF TASK DUE */
		if(execution_time < processing_time && (execution_time != lastexecution_time))
		{
			//due	
			String destinations = schedule.getString("destinations");
			SimpleDateFormat taskTimeformatter = new SimpleDateFormat("HH:mm:ss");
			// destinations is a JSON row list, and each row's data1 is used as the address. An
			// empty string sends nothing, but the row still counts as processed.
			if(destinations.length() > 0)
			{
				SqlUtils parser = new SqlUtils(this);
				ArrayList<DataMap> contacts  = parser.fromJsonRows(destinations);
				for(DataMap contact : contacts)
				{
					String contact_string = contact.getString("data1");
					this.sendScheduledSms(contact_string, schedule.getString("message"),messagebox);
				}
			}
			// process_last is set to this exec_time below, so a row whose exec_time did not move
			// is not sent twice.
			processed = true;
		}
		if(processed == true)
		{
			schedule.put("process_last", Long.toString(execution_time));
			String end_type = schedule.getString("end_type");
			String end_amount = schedule.getString("end_amount");
			String end_time = schedule.getString("end_time");
			
			//evaluate end
			boolean next = false;
			// For AMOUNT, 3 becomes 2 and the row is rescheduled. 1 becomes 0 and disables the
			// row, but it is still rescheduled. 0 or less stops rescheduling. A passed end date
			// disables the row and stops rescheduling.
			if(end_type.contentEquals("FOREVER"))
				next = true;
			else if(end_type.contentEquals("DATE"))
			{if(Long.valueOf(end_time) < now.getTimeInMillis()){schedule.put("enabled", "0"); next = false;} else next  = true;}
			else if(end_type.contentEquals("AMOUNT"))
			{
				int amount = Integer.parseInt(end_amount);
				if(amount > 1){amount--;schedule.put("end_amount", Integer.toString(amount));next = true;}
				else if(amount == 1){amount--;schedule.put("end_amount", "0");schedule.put("enabled", "0");next = true;}
				else{next=false;}
			}
			
			if(next == true)
			{
				//RESCHEDULE
				if(repeatType.contentEquals("REPEAT_NONE"))
				{
					schedule.put("enabled", "0");
				} else if(repeatType.contentEquals("REPEAT_HOURLY"))
				{
					// The next run is computed from the scheduled time, not from the current time.
					// A daily 08:00 row run at 08:00:10 moves to 08:00 the next day. A row missed
					// by several periods moves only one period, so it is still due on the next
					// run.
					now.setTimeInMillis(execution_time);
					now.add(Calendar.HOUR, 1);
				} else if(repeatType.contentEquals("REPEAT_DAILY"))
				{
					now.setTimeInMillis(execution_time);
					now.add(Calendar.DAY_OF_YEAR, 1);
				} else if(repeatType.contentEquals("REPEAT_WEEKLY"))
				{
					now.setTimeInMillis(execution_time);
					now.add(Calendar.WEEK_OF_YEAR, 1);
				} else if(repeatType.contentEquals("REPEAT_MONTHLY"))
				{
					now.setTimeInMillis(execution_time);
					now.add(Calendar.MONTH, 1);
				} else if(repeatType.contentEquals("REPEAT_YEARLY"))
				{
					now.setTimeInMillis(execution_time);
					now.add(Calendar.YEAR, 1);
				} else if(repeatType.contentEquals("REPEAT_CUSTOM_REPEAT"))
				{
					int calField = Calendar.MINUTE;
					
					int unit = schedule.getInt("repeat_unit");
					int value = schedule.getInt("repeat_value");
					// Units 1 to 6 select minute, hour, day, week, month and year. Any other unit
					// keeps MINUTE, and unit 2 with value 3 adds three hours.
					switch(unit){
					case 1:
						calField = Calendar.MINUTE;
						break;
					case 2:
						calField = Calendar.HOUR;
						break;
					case 3:
						calField = Calendar.DAY_OF_YEAR;
						break;
					case 4:
						calField = Calendar.WEEK_OF_YEAR;
						break;
					case 5:
						calField = Calendar.MONTH;
						break;
					case 6:
						calField = Calendar.YEAR;
						break;
					}
					now.setTimeInMillis(execution_time);
					now.add(calField, value);
				}
				
			}
			
			// now is always written back. For REPEAT_NONE, an unknown repeat type or no
			// reschedule, it still holds the run time plus 30 seconds.
			schedule.putLong("exec_time",Long.valueOf(now.getTimeInMillis()));
			schedules.updateRecord(schedule);
			postOnMainRunnable(new SchemaFactory(this).getView("DBVIEW_SCHEDULES_SMS"));
		}

		
	}
	
	private ValueFormatter scheduleDb;
	/**
	 * Builds an outgoing SMS record whose thread id comes from the stored form of the address. The
	 * record is saved through RECORD_SAVE, and the send StatusEvent travels in that operation's
	 * events list. The whole operation is posted on the main thread.
	 */
	private void sendScheduledSms(String address,String content,String messagebox){

		ViewDefinition schema = new SchemaFactory(this).getView("DBVIEW_MESSAGES_CONVERSATIONS");
		if(scheduleDb == null){
			ViewDefinition view = new SchemaFactory(this).getView("DBVIEW_MESSAGES_CONVERSATIONS");
			scheduleDb = new ValueFormatter(this, (byte) 0);
		}
		DataMap record = new DataMap();
		record.put("uuid", net.simonvt.menudrawer.AppHelpers.randomId(32));
	    record.put("type", "SMS");
		record.put("source","SCHEDULE");

		record.put("messagebox",messagebox);
		record.put("direction","1");
		record.put("read","1");
		record.put("status","15");
	    record.put("person_number", net.simonvt.menudrawer.AppHelpers.storedNumber(address));
	    record.put("thread_id",net.simonvt.menudrawer.AppHelpers.threadId(record.getString("person_number")));
		record.put("thread_id_orig",record.getString("thread_id"));		
		record.put("message",content);
		record.put("timestamp_message",  Long.toString(System.currentTimeMillis()));
		// The device timestamp copies the message timestamp, so both hold the same milliseconds.
		record.put("timestamp_device",record.getString("timestamp_message"));

		SqlOperation action = new SqlOperation();
		action.operation = "RECORD_SAVE";
		action.listener = new SchemaFactory(this).createDbTable("DBTABLE_LOCAL_MESSAGES");
		action.params = record;


		
		StatusEvent schedule_send = new MessageBuilder(this).buildSendEvent("",record,new SchemaFactory(this).createDbTable("DBTABLE_LOCAL_MESSAGES"));
		
		action.events.add(schedule_send);
		
		postOnMain(action);
	}
	
	/**
	 * Bound to the main looper because onHandleIntent runs on the IntentService worker thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/* RESULTS ARE POSTED BACK ON THE MAIN THREAD */
	private void postOnMainRunnable(ViewDefinition result){

		
		mainHandler.post(new ResultPostTask(this, result));
	}
	
	
	private void postOnMain(Object o){
		mainHandler.post(new EventBusPostTask(this, o));
	}
	

	
	/**
	 * hour is an absolute trigger time in epoch milliseconds. The stored next timestamp is always
	 * now plus half a day, whatever the trigger is.
	 */
	private void setAlarm(long hour, String action){
        DebugLog.getInstance().log(this,"SM_SCHED","setAlarm:seconds:"+Long.toString(((hour-System.currentTimeMillis())/100)/60));
		Long interval = AlarmManager.INTERVAL_HALF_DAY;
		
		//next check is half a day from now
		Long next = System.currentTimeMillis() + interval;
		
		SecurePreferences.getInstance().putLong("service_action_intent_next_timestamp",next);
		        
		Intent intent = new Intent();
		intent.setAction(action);     
		// The request code and action are the same on every call, and FLAG_CANCEL_CURRENT is set,
		// so each call replaces the previous pending broadcast.
		PendingIntent sActionPI = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		//INIT ALARM REQUEST WITH INTENT
		AlarmManager  alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
		int precision = SecurePreferences.getInstance().getIntOrNegative("TIMER_PRECISION");
		// A TIMER_PRECISION of 0 sets an inexact alarm that repeats every half day from the
		// trigger. Any other value sets a single alarm at the trigger time.
		if (precision == 0) {
			alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, hour, interval, sActionPI);

		} else {
			alarm.set(AlarmManager.RTC_WAKEUP,hour, sActionPI);
		}

	}

}
