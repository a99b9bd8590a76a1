/*
 * Receives broadcasts without acting on them, since onReceive has an empty body.
 */
package uk.co.beltavex.smartmessenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SM_notification_action extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
