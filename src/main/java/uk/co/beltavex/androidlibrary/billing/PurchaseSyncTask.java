/*
 * Background job that refreshes locally stored product rows with current store details. It reads
 * every row of the table behind request.handler, asks the billing service for in-app and
 * subscription details of their productIds, and matches each row to a detail record by the
 * handler's key column. For each match it posts an update SqlOperation to the main thread.
 * Afterwards it posts each request.extras object and re-runs queryPurchases; a RemoteException
 * from the detail queries skips both.
 */
package uk.co.beltavex.androidlibrary.billing;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.Pairs;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.model.DataMap;

final class PurchaseSyncTask implements Runnable {

    private BillingManager manager;
    private Pairs request;

    PurchaseSyncTask(BillingManager manager, Pairs request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final void run() {

        SqliteTableHelper helper = new SqliteTableHelper(manager.activity, request.handler);
        // Runs on a BillingThread, so the table is read off the UI thread.
        ArrayList<DataMap> data = helper.selectAll();
        ArrayList<String> list = new ArrayList<String>();

        int response;

        for (DataMap map : data) {
            list.add(map.getString("productId"));
        }

        // The same id list is sent to both detail queries.
        Bundle skuDetails = new Bundle();

        skuDetails.putStringArrayList("ITEM_ID_LIST", list);

        try {

            Bundle bundle = manager.service.getSkuDetails(3, manager.activity.getPackageName(), "inapp", skuDetails);

            Bundle bundle2 = manager.service.getSkuDetails(3, manager.activity.getPackageName(), "subs", skuDetails);

            response = bundle.getInt("RESPONSE_CODE");

            ArrayList<DataMap> inAppDetails = new ArrayList<DataMap>();

            // A non-zero code leaves that kind's detail list empty, so rows of that type find no
            // match.
            if (response == 0) {

                ArrayList<String> responseList = bundle.getStringArrayList("DETAILS_LIST");

                for (String thisResponse : responseList) {

                    DataMap object = new DataMap();

                    object.parseJson(thisResponse);
                    inAppDetails.add(object);
                }
            }

            int responseSubs = bundle2.getInt("RESPONSE_CODE");
            ArrayList<DataMap> subDetails = new ArrayList<DataMap>();

            if (responseSubs == 0) {

                ArrayList<String> responseList = bundle2.getStringArrayList("DETAILS_LIST");

                for (String thisResponse : responseList) {

                    DataMap object = new DataMap();

                    object.parseJson(thisResponse);
                    subDetails.add(object);
                }
            }

            try {

                // Each row is round-tripped through JSON into a fresh DataMap. Its type column
                // picks which detail list to search, and rows of any other type are skipped.
                for (int i = 0; i < data.size(); i++) {

                    DataMap map = new DataMap();

                    map.parseJson(data.get(i).toJsonObject());

                    // getExtra names the key column; its value both selects the detail record and
                    // builds the update selection.
                    String pk = request.handler.getExtra();
                    String pkValue = map.getString(request.handler.getExtra());

                    DataMap co = null;

                    if (map.getString("type").contentEquals("inapp")) {
                        SqlUtils sql = new SqlUtils(manager.activity);
                        co = sql.findRow(request.handler.getExtra(), pkValue, inAppDetails);

                    } else if (map.getString("type").contentEquals("subs")) {
                        SqlUtils sql = new SqlUtils(manager.activity);
                        co = sql.findRow(request.handler.getExtra(), pkValue, subDetails);

                    }

                    if (co != null) {

                        ContentValues values = new ContentValues();

                        // names and values are parallel arrays: detail field names[j] is written
                        // into column values[j]. Example: names {price} and values {price_label}
                        // copy the detail's price into price_label.
                        for (int j = 0; j < request.names.length; j++) {
                            String field = co.getString(request.names[j]);
                            values.put(request.values[j], field);
                        }


                        SqlOperation statement = new SqlOperation();

                        statement.operation = "STATEMENT_UPDATE_SINGLE";
                        // Selection example: key column productId and detail productId coins give
                        // "productId IN ('coins') ".
                        statement.selection = pk + " IN (" + "'" + co.getString(pk) + "') ";
                        statement.listener = request.handler;
                        statement.valuesSet = values;

                        // Posted on the main thread through the bus, with request.handler as the
                        // listener.
                        manager.postToMainThread(statement);
                    }
                }
            } catch (Exception e) {
                // A failure while matching stops the remaining rows, but extras and the purchase
                // refresh still run.
                e.printStackTrace();
            }

            if (request.extras != null) {
                for (Object extra : request.extras)
                    manager.postToMainThread(extra);
            }

        } catch (RemoteException e) {
            // A detail query failure returns early, skipping the extras and queryPurchases.
            e.printStackTrace();
            return;
        }

        try {
            // Refreshes stored purchases once the sync is done.
            manager.queryPurchases();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
