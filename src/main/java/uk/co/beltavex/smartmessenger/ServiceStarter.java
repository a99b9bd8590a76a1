/*
 * Starts the app's four background services (database, notifications, schedule, events) in that
 * order, each by an explicit intent on the given Context.
 */
package uk.co.beltavex.smartmessenger;

import android.content.Context;
import android.content.Intent;

import uk.co.beltavex.smartmessenger.services.SM_service_db;
import uk.co.beltavex.smartmessenger.services.SM_service_events;
import uk.co.beltavex.smartmessenger.services.SM_service_notifications;
import uk.co.beltavex.smartmessenger.services.SM_service_schedule;


public final class ServiceStarter {

	/**
	 * startService only requests a start. A service that is already running is not created again
	 * and receives another onStartCommand, so repeated calls are harmless.
	 */
	public static void startServices(final Context context) {
		
		
		//start database service
		Intent intent = new Intent(context, SM_service_db.class);
		context.startService(intent);


		
		//start notifications service
		Intent intent2 = new Intent(context, SM_service_notifications.class);
		context.startService(intent2);
		
		
		//start schedule service
		Intent intent3 = new Intent(context, SM_service_schedule.class);
		context.startService(intent3);
		
		
		//start events service
		Intent intent4 = new Intent(context, SM_service_events.class);
		context.startService(intent4);
		
	
		
	}
}
