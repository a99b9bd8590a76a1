package uk.co.beltavex.androidlibrary.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.event.ErrorMessage;

/*
* Service that shows notifications for the messages it is given.
* Subclasses subscribe to the bus and pass each ErrorMessage to handleNotification.
*/
public class NotificationService extends Service {

    private static final int PENDING_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    public NotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; work arrives as bus events.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.getInstance().log(this, "SM_SERVICE", "service_notifications:onCreate");
        BusProvider.getBus().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the message as a notification under its notificationId. The heading (or title) is
     * the notification title and the body (or message) its text. The content intents open as
     * one back stack, each button becomes a notification action (kind 1 sends a broadcast,
     * otherwise an activity is started), a label is played as the sound, and an expanded
     * message sets the LED: width is the colour, height the on time and padding the off time.
     */
    public final void handleNotification(ErrorMessage message) {
        String title = firstText(message.heading, message.title);
        String text = firstText(message.body, message.message);
        int icon = message.icon != 0 ? message.icon : getDefaultIcon();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        if (message.contactImage != null) {
            builder.setLargeIcon(message.contactImage);
        }
        if (message.label != null && message.label.length() > 0) {
            builder.setSound(Uri.parse(message.label));
        }
        if (message.expanded) {
            builder.setLights(message.width, message.height, message.padding);
        }

        if (message.actions.size() > 0) {
            Intent[] stack = message.actions.toArray(new Intent[message.actions.size()]);
            builder.setContentIntent(PendingIntent.getActivities(this, message.notificationId, stack, PENDING_FLAGS));
        }

        for (int i = 0; i < message.buttonIntents.size(); i++) {
            // One request code per button, so buttons whose intents differ only in extras stay apart.
            int requestCode = message.notificationId * 10 + i + 1;
            Intent intent = message.buttonIntents.get(i);
            PendingIntent pending;
            if (message.buttonKinds.get(i) == 1) {
                pending = PendingIntent.getBroadcast(this, requestCode, intent, PENDING_FLAGS);
            } else {
                pending = PendingIntent.getActivity(this, requestCode, intent, PENDING_FLAGS);
            }
            builder.addAction(message.buttonIcons.get(i), message.buttonLabels.get(i), pending);
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(message.notificationId, builder.build());
    }

    /**
     * Small icon for messages that name none; the application icon unless overridden.
     */
    public int getDefaultIcon() {
        return getApplicationInfo().icon;
    }

    private static String firstText(String preferred, String fallback) {
        if (preferred != null && preferred.length() > 0) {
            return preferred;
        }
        return fallback;
    }
}
