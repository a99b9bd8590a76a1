package uk.co.beltavex.androidlibrary.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;

public final class NotificationHelper {
    public static void showNotification(Context context, String text, int appNotificationId, Intent intent, int timeoutMs) {

        PendingIntent pIntent = PendingIntent.getActivity(context, appNotificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), ThemeManager.getInstance().getResourceIdOrDefault("IMAGE_APPLOGO"));


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(text);
        builder.setContentIntent(pIntent);
        builder.setTicker("SmartMessenger");
        builder.setSmallIcon(ThemeManager.getInstance().getResourceIdOrDefault("ICON_PENCIL"));
        builder.setLargeIcon(icon);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setOngoing(true);

        Notification n = builder.build();
        n.flags = Notification.FLAG_ONGOING_EVENT;

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        mNotificationManager.notify(appNotificationId, n);

    }
}
