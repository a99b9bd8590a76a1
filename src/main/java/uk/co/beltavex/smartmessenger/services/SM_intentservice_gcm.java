package uk.co.beltavex.smartmessenger.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.ServiceStarter;
import uk.co.beltavex.smartmessenger.broadcastreceivers.SM_broadcast_receiver_gcm;
import uk.co.beltavex.smartmessenger.processing.ActionProcessor;
import uk.co.beltavex.smartmessenger.wizards.SM_mms_test_dialog;

/**
 * Handles intents handed over by the GCM broadcast receiver. Every path ends by releasing the wake
 * lock that the receiver took.
 */
public class SM_intentservice_gcm extends IntentService {
    private NotificationManager notificationManager;
    private String logTag = "GCMSM";

    public SM_intentservice_gcm() {
        super("SM_intentservice_gcm");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // An empty extras bundle skips all handling, but the code still falls through to release
        // the wake lock.
        if (!extras.isEmpty()) {

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                showNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                showNotification("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // Services are started before the payload is processed.
                ServiceStarter.startServices(this);

                // The "message" extra carries the serialized action map.
                DataMap actionMap = DataMap.fromString(extras.getString("message"));

                ActionProcessor actionProcessor = new  ActionProcessor();
                actionProcessor.process(this, actionMap);

                Log.i(logTag, "Received: " + extras.toString());

            }
        }
        // This must run on every path, including the error and deleted types, or the receiver's
        // wake lock is never released.
        SM_broadcast_receiver_gcm.completeWakefulIntent(intent);
    }

    private void showNotification(String message) {
        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SM_mms_test_dialog.class), 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_backspace_dark)
                        .setContentTitle("GCM Notification")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setContentText(message);

        mBuilder.setContentIntent(contentIntent);
        // The fixed id 1 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(1, mBuilder.build());
    }

}
