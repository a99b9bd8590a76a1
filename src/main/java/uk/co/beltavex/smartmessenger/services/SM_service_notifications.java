/*
 * NotificationProgress events are shown as progress-bar notifications keyed by notification id,
 * and ErrorMessage events go to the inherited handleNotification. The launcher icon is supplied as
 * the base class's default icon.
 */
package uk.co.beltavex.smartmessenger.services;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.squareup.otto.Subscribe;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.event.ErrorMessage;
import uk.co.beltavex.androidlibrary.event.NotificationProgress;
import uk.co.beltavex.androidlibrary.services.NotificationService;
import uk.co.beltavex.smartmessenger.R;

public class SM_service_notifications extends  NotificationService {

	/*EVENT HANDLERS*/
	
	@Subscribe public void subscribe_notification_progress(NotificationProgress event){
		
		NotificationManager mNotifyManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(event.title)
	    .setContentText(event.text)
	    .setSmallIcon(R.drawable.ic_launcher);

		mBuilder.setProgress(100, event.progress, false);
	

	// At 100 percent the notification is cancelled by default. If
	// UI_NOTIFICATION_PERSISTONCOMPLETE is set to non-zero, it stays with a full bar instead. Any
	// lower value simply updates the bar under the same id.
	if(event.progress == 100)
	{
		if(SecurePreferences.getInstance().getInt("UI_NOTIFICATION_PERSISTONCOMPLETE", 0) == 0)
			mNotifyManager.cancel(event.notificationId);
		else
			mNotifyManager.notify(event.notificationId, mBuilder.build());
	} else
		mNotifyManager.notify(event.notificationId, mBuilder.build());
	}
	
	@Subscribe public void subscribe_notification(ErrorMessage event){
		handleNotification(event);
	}


	/* END: EVENT HANDLERS */
	
	/*BUSINESS LOGIC */
	
	@Override
	public final int getDefaultIcon(){
		return R.drawable.ic_launcher;
	}
	/* END BUSINESS LOGIC */
	

	
}
