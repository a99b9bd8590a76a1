/*
 * Receives database-change and SMS-send-result broadcasts and turns each into a RECORD_UPDATE
 * operation on the bus for the table named by TABLE_ID. For a failed send, it also increments the
 * fails count on the attached action record, saves that record to the local actions table and arms
 * an alarm that broadcasts the ACTIONS action. The context field is set at the start of onReceive
 * and is what the private alarm helpers use. Any exception during handling is caught and printed,
 * so a malformed extra makes the receiver drop the broadcast.
 */
package uk.co.beltavex.smartmessenger.broadcastreceivers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

public class SM_broadcast_receiver_intent extends BroadcastReceiver {

    /**
     * Set on each receive; scheduleAlarm reads it to build the PendingIntent and to get the
     * AlarmManager.
     */
    private Context context;
    private ArrayList<DataMap> messages = new ArrayList<DataMap>();

    public SM_broadcast_receiver_intent(){

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        String action = intent.getAction();
        DebugLog.getInstance().log(this, "SM_SERVICE", "SM_broadcast_receiver_intent:action:" + action);
        try {

            if (action.contentEquals("uk.co.beltavex.broadcast.BROADCAST_DB_CHANGE")) {

                DataMap cursor = new DataMap();
                cursor.parseJson(intent.getStringExtra("RECORD"));
                // The changed field and its new value overwrite the parsed record before the
                // update. The operation therefore carries the whole record with one column
                // replaced.
                cursor.put(intent.getExtras().getString("CHANGE_FIELD"), intent.getExtras().getString("CHANGE_VALUE"));

                String TABLE_ID = intent.getExtras().getString("TABLE_ID");
                SqlOperation query = new SqlOperation();
                query.operation = "RECORD_UPDATE";
                query.params = cursor;
                // SchemaFactory builds the table definition from the TABLE_ID extra, and that
                // definition becomes the listener of the operation.
                query.listener = new SchemaFactory(context).createDbTable(TABLE_ID);
                BusProvider.getBus().post(query);

            } else
            if (action.contentEquals("uk.co.beltavex.broadcast.BROADCAST_SMS_RESULT")) {
                DataMap cursor = new DataMap();
                cursor.parseJson(intent.getStringExtra("RECORD"));
                DataMap rCursor = new DataMap();
                rCursor.parseJson(intent.getStringExtra("ACTION_RECORD"));
                String status = "1";

                // Maps the send result to the stored status. Success stores 1 and nulls rCursor,
                // so no retry is scheduled. Generic failure, null PDU and any other code store
                // 555, no service stores 21, and radio off stores 22.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        status = "1";
                        rCursor = null;
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        status = "555";
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        status = "21";
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        status="555";
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        status="22";
                        break;
                    default:
                        status = "555";
                        break;
                }

                cursor.put("status", status);
                String TABLE_ID = intent.getExtras().getString("TABLE_ID");
                SqlOperation query = new SqlOperation();
                query.operation = "RECORD_UPDATE";
                query.params = cursor;
                query.listener = new SchemaFactory(context).createDbTable(TABLE_ID);
                BusProvider.getBus().post(query);

                if (rCursor != null) {
                    int fails = 0;
                    // An empty or non-numeric fails value counts as 0. A record with no count
                    // therefore stores 1 after this block, and one holding "2" stores 3.
                    if (rCursor.getString("fails").length() != 0) {
                        try {

                            fails = Integer.parseInt(rCursor.getString("fails"));
                        } catch (NumberFormatException e) {
                        }
                    }
                    fails++;
                    rCursor.putInt("fails", fails);

                    SqlOperation query2 = new SqlOperation();
                    query2.operation = "RECORD_SAVE";
                    query2.listener = new SchemaFactory(context).createDbTable("DBTABLE_LOCAL_ACTIONS");
                    query2.params = rCursor;
                    BusProvider.getBus().post(query2);
                    // ACTIONS is one of the actions that the action receiver turns into an
                    // ActionService start.
                    scheduleAction(20, "uk.co.beltavex.broadcast.ACTIONS"); // in 20 seconds
                }


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a wall-clock trigger time 20 seconds ahead of now. Setting GMT does not change
     * getTimeInMillis, which is always epoch milliseconds.
     */
    private void scheduleAction(int time, String ACTION) {
        //time in seconds
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.add(Calendar.SECOND, 20);
        scheduleAlarm(calendar.getTimeInMillis(), ACTION);
    }

    private void scheduleAlarm(long time, String ACTION) {
        // 43200000 ms is 12 × 60 × 60 × 1000. It is both the repeat interval of the inexact alarm
        // and the offset of the stored next timestamp.
        Long timestamp = 43200000L; // every 12 hours
        Long next = System.currentTimeMillis() + timestamp;
        // The stored value is measured from now plus 12 hours, not from the trigger time passed
        // in.
        SecurePreferences.getInstance().putLong("service_action_intent_next_timestamp", next);

        Intent intent = new Intent();
        intent.setAction(ACTION);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending broadcast for the
        // same action, so repeated failures keep one alarm rather than stacking several.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A stored precision of exactly 0 selects an inexact alarm repeating every 12 hours from
        // the trigger time. Any other value sets a single alarm at that time.
        int precision = SecurePreferences.getInstance().getIntOrNegative("TIMER_PRECISION");
        if (precision == 0) {
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, time, timestamp, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, sender);
        }
    }

}
