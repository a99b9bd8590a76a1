/*
 * Calls getApplicationContext on the given Application and discards the returned context.
 */
package uk.co.beltavex.androidlibrary.database;

import android.app.Application;

public final class ApplicationContextInit {
	
	public static void initContext(Application activity) {
		activity.getApplicationContext();
 	}
 
}
