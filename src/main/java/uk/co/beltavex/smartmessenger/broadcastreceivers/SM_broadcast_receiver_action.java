/*
 * Routes app-defined and boot broadcasts by their action string. Schedule and action-table
 * broadcasts start their matching service and then post an event on the shared bus. Boot-completed
 * and start-services broadcasts both call ServiceStarter.startServices. An MMS-processing
 * broadcast forwards its PATH extra to the MMS processing service. Only the first matching branch
 * runs, and an unrecognised action does nothing.
 */
package uk.co.beltavex.smartmessenger.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.co.beltavex.androidlibrary.event.Empty;
import uk.co.beltavex.androidlibrary.event.Plain;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.smartmessenger.ServiceStarter;
import uk.co.beltavex.smartmessenger.processing.SM_message_mms_processing;
import uk.co.beltavex.smartmessenger.services.SM_service_schedule;
import uk.co.beltavex.smartmessenger.services.ActionService;

public class SM_broadcast_receiver_action extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        DebugLog.getInstance().log(this, "SM_SERVICE", "onReceive");

        // contentEquals is called on this value directly, so an intent with no action throws a
        // NullPointerException at the first comparison.
        String action = intent.getAction();

        DebugLog.getInstance().log(this, "SM_SERVICE", "action=" + action);

        if (action.contentEquals("uk.co.beltavex.broadcast.BROADCAST_SCHEDULE")) {

            Intent i = new Intent(context, SM_service_schedule.class);
            // startService only requests the start, so the Plain event below can reach subscribers
            // before the schedule service is actually running.
            context.startService(i);

            Plain event = new Plain();
            BusProvider.getBus().post(event);
        } else

        if (action.contentEquals("uk.co.beltavex.broadcast.BROADCAST_ACTION_TABLE")||
            action.contentEquals("uk.co.beltavex.broadcast.ACTIONS")    ) {
            // Either of the two action names reaches this branch, and both start ActionService and
            // then post an Empty event.
            Intent i = new Intent(context, ActionService.class);
            context.startService(i);
            Empty event = new Empty();
            BusProvider.getBus().post(event);
        }
        else

        if (action.contentEquals("android.intent.action.BOOT_COMPLETED"))
        {
            // Boot completion and the app's own start-services broadcast lead to exactly the same
            // call.
            ServiceStarter.startServices(context);
        } else
        if (action.contentEquals("uk.co.beltavex.broadcast.BROADCAST_START_SERVICES"))
        {
            ServiceStarter.startServices(context);
        } else
        if (action.contentEquals("uk.co.beltavex.broadcast.BROADCAST_START_ACTIVITY")) {

            String tag = intent.getStringExtra("TAG");

        } else
        if (action.contentEquals("uk.co.beltavex.broadcast.BROADCAST_PROCESS_MMS")) {
            Intent processIntent = new Intent(context, SM_message_mms_processing.class);
            // The path is copied across unchanged, so a broadcast without a PATH extra passes a
            // null path to the service.
            String path =intent.getStringExtra("PATH" );
            processIntent.putExtra("PATH",path );
            context.startService(processIntent);
        }

    }
}
