/*
 * Declares an intent service with an empty worker name whose handler ignores every intent it
 * receives.
 */
package uk.co.beltavex.smartmessenger;

import android.app.IntentService;
import android.content.Intent;

public class SM_intentservice_respondvia extends IntentService {

	public SM_intentservice_respondvia() {
		super("");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

}
