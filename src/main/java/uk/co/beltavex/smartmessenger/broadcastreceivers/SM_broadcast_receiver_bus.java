/*
 * Translates broadcasts into bus events. Raw database operations and task status maps are
 * deserialised from extras and reposted. SMS send results become either a status update on the
 * message row or a failure SQL statement, each followed by a StatusEvent for the UI. A schedule
 * broadcast starts the schedule service. Every branch needs both a non-null action and non-null
 * extras. Independently of the action, a positive NOTIFICATION_ID extra then cancels that
 * notification. The two fields are written and read only within a single onReceive call.
 */
package uk.co.beltavex.smartmessenger.broadcastreceivers;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.smartmessenger.services.SM_service_schedule;

public class SM_broadcast_receiver_bus extends BroadcastReceiver {

    /**
     * Holds the extras of the broadcast currently being handled. It is overwritten on each
     * onReceive call and read again by the notification cleanup at the end.
     */
    private Bundle extras;
    /**
     * Bundle.getInt returns 0 for a missing key, so a broadcast without NOTIFICATION_ID leaves
     * this at 0. The cleanup treats 0 as having no notification to cancel.
     */
    private int notificationId;

    @Override
    public void onReceive(Context context, Intent intent) {

        DebugLog.getInstance().log(this, "SM_SERVICE", "onReceive");

        String action = intent.getAction();

        DebugLog.getInstance().log(this, "SM_SERVICE", "action=" + action);

        extras  = intent.getExtras();
        String eventAction = intent.getAction();
        String EventJSON = extras != null ? extras.getString("debug") : null;

        // Both guards are needed before eventAction is used. extras supplies every payload below,
        // and action holds the same string as eventAction, so this null check also protects the
        // length call.
        if (extras!=null && action!=null) {
            if (eventAction.length() > 0) {

                if (eventAction.equals("uk.co.beltavex.broadcast.BROADCAST_BUSMESSAGE_DB_RAW")) {
                    SqlOperation event = new SqlOperation();
                    event.source = "SM_broadcast_receiver_bus:onReceive:BROADCAST_BUS_DB_RAW";
                    // The EVENT extra holds the serialised operation. delay is assigned after
                    // loadFrom, so the posted event always carries the 1000 value, whatever the
                    // payload held.
                    event.loadFrom(extras.getString("EVENT"));

                    event.delay = 1000;
                    BusProvider.getBus().post(event);
                } else
                if (eventAction.equals("uk.co.beltavex.broadcast.BROADCAST_BUSMESSAGE_TASK")) {
                    DataMap event = new DataMap();
                    // The task payload arrives as JSON in PROCESSING_EVENT. It is parsed into a
                    // DataMap and copied field by field into a StatusEvent before posting.
                    event.parseJson(extras.getString("PROCESSING_EVENT"));
                    StatusEvent Event = new StatusEvent();
                    Event.fromDataMap(event);
                    BusProvider.getBus().post(Event);
                } else
                if (eventAction.equals("uk.co.beltavex.broadcast.BROADCAST_SMS_STATE")) {
                    // publish the send status

                    String TaskUUID = extras.getString("taskUUID");
                    // tableid selects the table for both the success update and the failure SQL.
                    // The UI events are keyed by taskUUID, which is a separate extra from the
                    // row's uuid.
                    String tableid = extras.getString("tableid");

                    // For an SMS send status, the broadcast's result code carries the SmsManager
                    // outcome. RESULT_OK marks the row as sent. Each of the four named errors runs
                    // its own SQL, taken from an extra whose key is that error's name, and then
                    // reports status 10.
                    switch (getResultCode())
                    {
                        case Activity.RESULT_OK:

                            // SM send succeeded. This is carrier confirmation the message was sent correctly

                            // the message shows as Sent (status 1)
                            SqlOperation sent = new SqlOperation();
                            sent.operation = "STATEMENT_UPDATE_SINGLE";
                            sent.tableId = tableid;
                            sent.valuesSet = new ContentValues();
                            sent.valuesSet.put("status", "1");
                            sent.selection = "uuid = ?";
                            // The row is matched by the uuid extra, not by taskUUID, so the sender
                            // must supply both.
                            sent.selectionArgs = new String[] {extras.getString("uuid")};
                            BusProvider.getBus().post(sent);

                            // Tell the UI layer the message was sent OK
                            StatusEvent event1 = new StatusEvent();
                            event1.status = 3; // SMS CARRIER CONFIRM
                            event1.uuid= TaskUUID;
                            BusProvider.getBus().post(event1);
                            break;

                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:

                            // run the failure SQL for this record
                            SqlOperation event11 = new SqlOperation();
                            event11.source = "SM_broadcast_receiver_bus:onReceive:RESULT_ERROR_GENERIC_FAILURE";
                            event11.operation = "EXECUTE_SQL_RAW";
                            // The SQL text itself travels in the broadcast, so the sender decides
                            // what a failure does to the record. A missing extra is posted as a
                            // null rawSql.
                            event11.rawSql = extras.getString("RESULT_ERROR_GENERIC_FAILURE");
                            event11.tableId = tableid;
                            BusProvider.getBus().post(event11);

                            // Error UI status message
                            StatusEvent event = new StatusEvent();
                            event.status = 10; // FAILED STATE
                            event.uuid= TaskUUID;
                            BusProvider.getBus().post(event);
                            break;

                        // Same pattern as the generic failure, except that the SQL comes from the
                        // extra keyed RESULT_ERROR_RADIO_OFF.
                        case SmsManager.RESULT_ERROR_RADIO_OFF:

                            // run the failure SQL for this record
                            SqlOperation event12 = new SqlOperation();
                            event12.source = "SM_broadcast_receiver_bus:onReceive:RESULT_ERROR_RADIO_OFF";
                            event12.operation = "EXECUTE_SQL_RAW";
                            event12.rawSql = extras.getString("RESULT_ERROR_RADIO_OFF");
                            event12.tableId = tableid;
                            BusProvider.getBus().post(event12);
                            // Error UI message
                            StatusEvent event2 = new StatusEvent();
                            event2.status = 10; // FAILED STATE
                            event2.uuid = TaskUUID;
                            BusProvider.getBus().post(event2);
                            break;

                        // Same pattern again, with the SQL taken from the extra keyed
                        // RESULT_ERROR_NULL_PDU.
                        case SmsManager.RESULT_ERROR_NULL_PDU:

                            // run the failure SQL for this record
                            SqlOperation event13 = new SqlOperation();
                            event13.source = "SM_broadcast_receiver_bus:onReceive:RESULT_ERROR_NULL_PDU";
                            event13.operation = "EXECUTE_SQL_RAW";
                            event13.rawSql = extras.getString("RESULT_ERROR_NULL_PDU");
                            event13.tableId = tableid;
                            BusProvider.getBus().post(event13);

                            // Error UI message
                            StatusEvent event3 = new StatusEvent();
                            event3.status = 10; // FAILED STATE
                            event3.uuid= TaskUUID;
                            BusProvider.getBus().post(event3);
                            break;
                        // Same pattern again, with the SQL taken from the extra keyed
                        // RESULT_ERROR_NO_SERVICE.
                        case SmsManager.RESULT_ERROR_NO_SERVICE:

                            // run the failure SQL for this record
                            SqlOperation event14 = new SqlOperation();
                            event14.source = "SM_broadcast_receiver_bus:onReceive:RESULT_ERROR_NO_SERVICE";
                            event14.operation = "EXECUTE_SQL_RAW";
                            event14.rawSql = extras.getString("RESULT_ERROR_NO_SERVICE");
                            event14.tableId = tableid;
                            BusProvider.getBus().post(event14);
                            // Error UI message
                            StatusEvent event4 = new StatusEvent();
                            event4.status = 10; // FAILED STATE
                            event4.uuid = TaskUUID;
                            BusProvider.getBus().post(event4);
                            break;

                        // Unlisted result codes only report the failed status and run no SQL, so
                        // the database row keeps whatever status it had before.
                        default:
                            // Error UI status message
                            StatusEvent event5 = new StatusEvent();
                            event5.status = 10; // FAILED STATE
                            event5.uuid = TaskUUID;
                            BusProvider.getBus().post(event5);
                            break;
                    }

                } else
                if (eventAction.equals("uk.co.beltavex.broadcast.BROADCAST_SCHEDULE")) {

                    // Unlike the same action in the action receiver, this branch starts the
                    // schedule service without posting any bus event.
                    Intent i = new Intent(context, SM_service_schedule.class);
                    context.startService(i);

                }
            }
        }


        // This block runs after every action, including unrecognised ones and those skipped by the
        // null-action guard. Any broadcast with extras and a positive notification id therefore
        // dismisses that notification.
        if (extras != null) {
            notificationId= extras.getInt("NOTIFICATION_ID");
            if (notificationId > 0) {
                NotificationManager nMgr = (NotificationManager) context
                        .getSystemService(context.NOTIFICATION_SERVICE);
                // Cancelling an id that is not currently shown has no effect.
                nMgr.cancel(notificationId);
            }
        }

    }

}
