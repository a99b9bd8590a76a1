/*
 * Holds one year-month-day SimpleDateFormat per instance; the constructor formats the current
 * system time with it and also creates SqlUtils and ContactNameResolver objects from the Context.
 */
package uk.co.beltavex.androidlibrary.database;

import android.content.Context;

import java.text.SimpleDateFormat;

import uk.co.beltavex.androidlibrary.bus.ContactNameResolver;

public final class DateStamp {

    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

    public DateStamp(final Context context)
    {
        SqlUtils helper = new SqlUtils(context);
        final ContactNameResolver resolver = new ContactNameResolver( context );
        String created_date = mFormat.format(System.currentTimeMillis() );
    }

}
