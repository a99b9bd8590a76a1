/*
 * Forwards every received broadcast to the GCM intent service by retargeting the same intent,
 * holding a wake lock while the service launches.
 */
package uk.co.beltavex.smartmessenger.broadcastreceivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.smartmessenger.services.SM_intentservice_gcm;

public class SM_broadcast_receiver_gcm extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        DebugLog.getInstance().log(this, "SM_SERVICE", "onReceive");

        // Only the intent's component is replaced, so its action and extras reach the service
        // unchanged.
        ComponentName comp = new ComponentName(context.getPackageName(), SM_intentservice_gcm.class.getName());

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));

        // Reports the broadcast as handled to a sender that delivered it as an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }

}
