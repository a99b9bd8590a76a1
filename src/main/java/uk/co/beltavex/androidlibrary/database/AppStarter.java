/*
 * Builds a SqlUtils and a ContactNameResolver from the given Context, then formats the current
 * time with a yyyy-MM-dd pattern.
 */
package uk.co.beltavex.androidlibrary.database;

import android.content.Context;

import uk.co.beltavex.androidlibrary.bus.ContactNameResolver;

import java.text.SimpleDateFormat;

public final class AppStarter {

    private SimpleDateFormat dateFormat;


	public AppStarter(Context context) {
		new SqlUtils(context);

        new ContactNameResolver(context);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat.format(System.currentTimeMillis());
	}

}
