/*
 * Decides whether any input value appears in a SQLite table described by a view definition.
 * matchesAny walks the view's keys, column names and query definitions as parallel lists, looks
 * each input value up through a SqliteTableHelper and stops at the first hit.
 */
package uk.co.beltavex.androidlibrary.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;

public final class MatchChecker {

    private Context mContext;
    private HashMap<String, Object> mTableDefinitions = new HashMap<String, Object>();
    private HashMap<String, Object> mDataResolvers = new HashMap<String, Object>();


    public MatchChecker(final Context context)
    {
        this.mContext = context;
        SqlUtils helper = new SqlUtils(context);
    }

    /**
     * The lists from getValues and getRecords must be at least as long as getKeys, since index i
     * is read from all three; an empty key list gives false.
     */
    public final boolean matchesAny(final DataMap inputs, final ViewDefinition viewDefinition )
    {
        boolean result = false;

        ArrayList< String > keys = viewDefinition.getKeys();
        ArrayList< String > keyNames = viewDefinition.getValues();
        ArrayList< QueryDefinition > settings = viewDefinition.getRecords();
        String previousTableName = null;
        SqliteTableHelper helper = null;
        for (int i = 0; i < keys.size(); i++) {

            String id = inputs.getString(keys.get(i));
            final String field = keyNames.get( i );
            final QueryDefinition setting = settings.get( i );

            // Reuse the helper while consecutive settings refer to the same table
            if ( previousTableName == null || !previousTableName.equals( setting.getName() ) ) {

                previousTableName = setting.getName();
                helper = new SqliteTableHelper( mContext, setting );
            }

            // Any non-empty result counts as a match, so later keys are never queried: with keys a
            // and b, a hit on a means b is not looked up.
            if (helper.selectWhereIn(field, id).size() > 0) {
                result = true;
                break;
            }

        }

        return result;
    }

}
