/*
 * Wraps one content-provider query: the constructor stores a Context and a QueryDefinition, and
 * query parses the string from getSortOrder as the content URI, asks for every column and passes
 * the caller's filter as the selection, with no selection arguments and no sort order.
 */
package uk.co.beltavex.androidlibrary.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import uk.co.beltavex.androidlibrary.model.QueryDefinition;

/**
 * Queries a content provider through the URI held by the QueryDefinition
 * supplied in the constructor.
 */
public final class ContentQuery {

    private QueryDefinition settings;

    private Context context;


    public ContentQuery(Context context, QueryDefinition settings )
    {
        this.context = context;
        this.settings = settings;
    }

    public final Cursor query(String filter)
    {
        ContentResolver resolver = this.context.getContentResolver();
        String[] projection = new String[] { "*" };
        Cursor cursor = resolver.query( Uri.parse( settings.getSortOrder() ), projection, filter, null, null );
        return cursor;
    }

}
