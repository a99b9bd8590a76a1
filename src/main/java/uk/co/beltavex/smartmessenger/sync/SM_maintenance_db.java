/*
 * Mirrors the device's phone contacts into a local contacts table on request. The intent's MODE
 * extra selects an incremental sync or a clear-then-sync, and any other value does nothing. A sync
 * reads each phone-data row that has a number, inserts those not matched on the definition's key
 * columns, and deletes local rows whose extra-column value is not among the device row ids. If
 * anything changed, it stores a timestamp in secure preferences and posts a RefreshEvent. The
 * table and column layout come from the QueryDefinition built for DBTABLE_LOCAL_CONTACTS.
 */
package uk.co.beltavex.smartmessenger.sync;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.database.ValueFormatter;
import uk.co.beltavex.androidlibrary.event.RefreshEvent;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

/**
 * An {@link IntentService} that keeps the local contacts table in step
 * with the phone contacts of the device.
 */
public class SM_maintenance_db extends IntentService {

    public SM_maintenance_db() {
        super("SM_maintenance_db");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        // A missing intent or missing extras give mode -1, which matches no case, so the request
        // does nothing.
        Bundle bundle = (workIntent != null ? workIntent.getExtras() : null);
        int mode = (bundle != null ? bundle.getInt("MODE") : -1);

        switch (mode) {
            case 0:
                // Exceptions are printed and swallowed, so a failed pass does not end the service
                // worker.
                try {
                    syncLocalContacts();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // Clearing first means every device contact is inserted afresh, because the
                    // duplicate check then finds nothing.
                    clearLocalContacts();
                    syncLocalContacts();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    private void clearLocalContacts() {
        SchemaFactory fac = new SchemaFactory(this);
        QueryDefinition def = fac.createDbTable("DBTABLE_LOCAL_CONTACTS");
        SqliteTableHelper helper = new SqliteTableHelper(this, def);
        // Here getFilter supplies the table name, and with no WHERE clause every row is deleted.
        helper.executeSql( "DELETE FROM " + def.getFilter() );
    }

    private void syncLocalContacts() {
        SchemaFactory fac = new SchemaFactory(this);
        QueryDefinition def = fac.createDbTable("DBTABLE_LOCAL_CONTACTS");
        SqliteTableHelper helper = new SqliteTableHelper(this, def);

        boolean changed = false;
        // Projection names source columns in the phone cursor and selection args name destination
        // columns at the same index; getTypes gives a format code per column, where 0 means a
        // plain text copy.
        String[] sourceCols = def.getProjection();
        String[] destCols = def.getSelectionArgs();
        int[] fieldTypes = def.getTypes();

        ValueFormatter formatter = new ValueFormatter(this);

        // Only rows with HAS_PHONE_NUMBER equal to 1 are read, and a null cursor is handled like
        // an empty one.
        Cursor cursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " IN ('1') ",
                null,
                null
        );


        // The first getFlags columns form the duplicate key; flags 2 uses the first two source and
        // destination columns, so it must not exceed either array's length.
        String[] nameCols = new String[ def.getFlags() ];
        for (int i=0; i < nameCols.length; i++) {
            nameCols[i] = sourceCols[i];
        }

        String[] selectionArgs = new String[ def.getFlags() ];
        for (int i=0; i < selectionArgs.length; i++) {
            selectionArgs[i] = destCols[i];
        }

        String whereInClause = "";
        // Builds one placeholder per key column joined by AND; for columns a and b this gives " a
        // IN (?)  AND  b IN (?) ", each bound to one value.
        for (int i=0; i < selectionArgs.length; i++) {
            whereInClause += " " + selectionArgs[i] + " IN (?) ";
            if (i < selectionArgs.length-1)
                whereInClause += " AND ";
        }

        String notInClause = "";
        for (int i=0; i < selectionArgs.length; i++) {
            notInClause += " " + selectionArgs[i] + " NOT IN (?) ";
            if (i < selectionArgs.length-1)
                notInClause += " AND ";
        }

        // Holds the _id of every device row read, repeats included, for the orphan sweep below.
        ArrayList contactIds = new ArrayList();

        if (cursor != null && cursor.getCount() > 0) {

            while (cursor.moveToNext()) {

                DataMap contactVals = new DataMap();

                for (int i=0; i < sourceCols.length; i++) {

                    String colVal = cursor.getString( cursor.getColumnIndex(sourceCols[i]) );
                    cursor.getColumnNames();

                    // Null cursor values are not stored in the map.
                    if (colVal != null)
                        contactVals.put(sourceCols[i], colVal);

                }

                // Key values in the same order as the placeholders in whereInClause.
                String[] nameParams = contactVals.getStrings(nameCols);
                contactIds.add( contactVals.getString("_id") );

                Cursor dupeCheckCursor = helper.runRawQuery(
                        "SELECT * FROM contacts WHERE (" + whereInClause + ")",
                        nameParams
                );

                // A null duplicate-check cursor counts as zero matches, so the contact is
                // inserted.
                int recordCount = 0;

                if (dupeCheckCursor != null) {
                    recordCount = dupeCheckCursor.getCount();
                    dupeCheckCursor.close();
                }

                // Only contacts not yet stored locally are inserted
                if (recordCount <= 0) {

                    DataMap record = new DataMap();

                    for (int i=0; i < destCols.length; i++) {

                        // A non-zero type code lets ValueFormatter write the converted value into
                        // the record under the destination column.
                        if (fieldTypes[i] != 0) {
                            formatter.applyFormat(record, contactVals.getString(sourceCols[i]), fieldTypes[i], destCols[i]);
                        } else {
                            record.put(destCols[i], contactVals.getString(sourceCols[i]));
                        }

                    }

                    // default_thread_id keeps only the digits of the formatted number: "+1
                    // 555-0100" loses "+" and "-", then the space, giving "15550100".
                    String phoneNo = record.getString("number_formatted");
                            phoneNo = phoneNo.replace("+", "");
                            phoneNo = phoneNo.replace("-", "");
                            phoneNo = phoneNo.replaceAll("[^\\d]", "");
                            phoneNo = phoneNo.trim();

                    record.put("default_thread_id", phoneNo);

                    helper.saveRecord(record);

                    changed = true;
                }

            }

            cursor.close();

        } else {
            if (cursor != null)
                cursor.close();
        }

        // Quoted, comma-separated id list; ids 5 and 9 give '5','9'.
        String idList = "";

        for (int i=0; i < contactIds.size(); i++) {
            idList += "'" + (String) contactIds.get(i) + "'";
            if (i < contactIds.size()-1) {
                idList += ",";
            }
        }

        // Remove local contacts that no longer exist on the device
        Cursor orphanedCheckCursor = helper.runRawQuery(
                "SELECT " + def.getExtra()+ " FROM contacts WHERE " + def.getExtra() + " NOT IN (" + idList + ") ",
                (String[])null
        );

        int orphanedCount = orphanedCheckCursor.getCount();

        DebugLog.getInstance().log(this, "", idList);

        if (orphanedCount > 0) {

            while(orphanedCheckCursor.moveToNext()) {

                String uuid = orphanedCheckCursor.getString( orphanedCheckCursor.getColumnIndex(def.getExtra()) );

                // Each orphan is deleted by its extra-column value, one statement per row.
                helper.deleteWhere("contacts", def.getExtra() + "=?", new String[]{ uuid });

            }

            changed = true;
        }

        orphanedCheckCursor.close();

        // Set by any insert or by any orphan deletion.
        if (changed) {

            SecurePreferences prefs = SecurePreferences.getInstance();
            // The sort order value serves both as the preference key for the change time in
            // milliseconds and as the table name on the RefreshEvent.
            prefs.putString(def.getSortOrder(), Long.toString(System.currentTimeMillis()));

            RefreshEvent event = new RefreshEvent();
            event.table = def.getSortOrder();

            BusProvider.getBus().post(event);
        }

        // Closed only after the orphan sweep, which still runs queries through the helper.
        helper.close();

    }


}
