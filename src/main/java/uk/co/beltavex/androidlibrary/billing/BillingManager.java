/*
 * Drives in-app billing for one Activity through the IInAppBillingService interface. bind finds
 * the single service answering the billing BIND action and binds it with BillingConnection, which
 * fills service and triggers queryPurchases. queryPurchases merges owned in-app items and
 * subscriptions into DataMap records and saves them through SecurePreferences. handleRequest
 * routes a Mapping to a purchase launch, a purchase refresh or a consume call, and
 * onActivityResult turns the purchase flow's response code into a bus toast. queryItemsAsync runs
 * PurchaseSyncTask on a BillingThread, which reports back through postToMainThread.
 */
package uk.co.beltavex.androidlibrary.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.event.Mapping;
import uk.co.beltavex.androidlibrary.event.Pairs;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.model.DataMap;

public final class BillingManager {

    /**
     * Handler on the main looper, so background work can post bus events on the UI thread.
     */
    private final Handler mainHandler;

    Activity activity;
    /**
     * Null until BillingConnection connects and again after it disconnects; queryPurchases,
     * launchPurchase, consumeItem and PurchaseSyncTask all call into it and need it set.
     */
    IInAppBillingService service;

    private ServiceConnection connection = new BillingConnection(this);

    /**
     * Set once bind succeeds, so later bind calls do nothing.
     */
    private boolean bound = false;

    public BillingManager(Activity activity) {
        new Handler();
        mainHandler = new Handler(Looper.getMainLooper());
        this.activity = activity;
    }

    public final void bind() {

        // Binding happens only with a live activity and a resolved service; when
        // findBillingService returns null, nothing is bound and bound stays false.
        if (!this.bound && activity != null) {

            Intent serviceIntent = this.findBillingService();

            if (serviceIntent != null) {
                // Binds a copy of the explicit intent; BIND_AUTO_CREATE starts the service if
                // needed.
                activity.bindService(new Intent(serviceIntent), this.connection, Context.BIND_AUTO_CREATE);
                this.bound = true;
            }
        }
    }

    public final void unbind() {

        // Only unbinds a connection that bind actually established.
        if (this.bound && this.connection != null) {
            activity.unbindService(this.connection);
        }
    }

    private Intent findBillingService() {

        Intent serviceIntent = null;
        PackageManager packageManager = activity.getPackageManager();
        // Builds an explicit intent only when exactly one service matches the BIND action; zero or
        // several matches yield null.
        List<ResolveInfo> intentServices = packageManager.queryIntentServices(new Intent("com.android.vending.billing.InAppBillingService.BIND"), 0);

        if (intentServices != null && intentServices.size() == 1) {
            ResolveInfo resolveInfo = intentServices.get(0);
            String packageName = resolveInfo.serviceInfo.packageName;
            String className = resolveInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            serviceIntent = new Intent();
            serviceIntent.setComponent(component);
        }

        return serviceIntent;
    }

    /**
     * Reads the purchase flow's result extras; data must be non-null. A missing RESPONSE_CODE
     * defaults to -1 and shows the unknown-result toast.
     */
    public final void onActivityResult(Intent data) {

        int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // One Toast2, with a 1000 ms display time and the error icon, is shared by the error
        // branches. It is posted only for codes -1, 1 and 3 through 7.
        Toast2 toast = new Toast2();

        toast.displayTime = 1000L;
        toast.iconName = "ICON_CIRCLE_ERROR";

        switch (responseCode) {
            case -1:
                toast.type = 1;
                toast.positiveLabel = "Error";
                toast.negativeLabel = "BILLING_RESPONSE_RESULT_UNKNOWN";
                BusProvider.getBus().post(toast);
                break;
            // Code 0 parses the returned purchase JSON and only logs it; no toast is posted. Codes
            // without a case post nothing either.
            case 0:
                DataMap purchase = new DataMap();

                purchase.parseJson(purchaseData);
                DebugLog.getInstance().log(this, "BILLING", purchase.toJsonObject());
                break;
            case 1:
                toast.type = 1;
                toast.positiveLabel = "Error";
                toast.negativeLabel = "Canceled!";
                BusProvider.getBus().post(toast);
                break;
            case 3:
                toast.type = 1;
                toast.positiveLabel = "Error";
                toast.negativeLabel = "The playing store servers seem to be a little bit down! Try later";
                BusProvider.getBus().post(toast);
                break;
            case 4:
                toast.type = 1;
                toast.positiveLabel = "Error";
                toast.negativeLabel = "This item is not available";
                BusProvider.getBus().post(toast);
                break;
            case 5:
                toast.type = 1;
                toast.positiveLabel = "Error";
                toast.negativeLabel = "The developer (me) did something a bit wrong!";
                BusProvider.getBus().post(toast);
                break;
            case 6:
                toast.type = 1;
                toast.positiveLabel = "Error";
                toast.negativeLabel = "Some generic error happend, god knows!";
                BusProvider.getBus().post(toast);
                break;
            case 7:
                toast.type = 1;
                toast.positiveLabel = "Error";
                toast.negativeLabel = "You already own this item!";
                BusProvider.getBus().post(toast);
                break;
        }

        // Stored purchases are refreshed whatever the response code was.
        try {
            queryPurchases();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches owned in-app items and subscriptions with two getPurchases calls, turns each entry
     * into a DataMap, and stores the combined list, in-app items first. service must be connected,
     * and a RemoteException from either call propagates to the caller.
     */
    public final void queryPurchases() throws RemoteException {

        ArrayList<DataMap> filledList = new ArrayList<DataMap>();
        ArrayList<DataMap> inAppItems = new ArrayList<DataMap>();
        Bundle ownedItems = service.getPurchases(3, activity.getPackageName(), "inapp", null);

        Bundle subItems = service.getPurchases(3, activity.getPackageName(), "subs", null);

        // A non-zero code leaves the in-app list empty instead of failing the whole refresh.
        int response = ownedItems.getInt("RESPONSE_CODE");

        if (response == 0) {
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

            if (purchaseDataList != null) {
                // The three parallel lists are matched by index i. orderId is parsed from the
                // purchase JSON itself, while purchaseData, signature and productId are added only
                // when their list and entry are non-null.
                for (int i = 0; i < purchaseDataList.size(); ++i) {

                    DataMap filledItem = new DataMap();

                    filledItem.put("orderId", DataMap.fromJson(purchaseDataList.get(i)).getString("orderId"));

                    if (purchaseDataList != null && purchaseDataList.get(i) != null)
                        filledItem.put("purchaseData", purchaseDataList.get(i));

                    if (signatureList != null && signatureList.get(i) != null)
                        filledItem.put("signature", signatureList.get(i));

                    if (ownedSkus != null && ownedSkus.get(i) != null)
                        filledItem.put("productId", ownedSkus.get(i));

                    filledItem.put("type", "inapp");

                    inAppItems.add(filledItem);
                }
            }
        }

        ArrayList<DataMap> subItemsList = new ArrayList<DataMap>();
        int response2 = subItems.getInt("RESPONSE_CODE");

        // Same steps as the in-app block, tagging each entry with type subs.
        if (response2 == 0) {
            ArrayList<String> ownedSkus2 = subItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList2 = subItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList2 = subItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            String continuationToken2 = subItems.getString("INAPP_CONTINUATION_TOKEN");

            if (purchaseDataList2 != null) {
                for (int i = 0; i < purchaseDataList2.size(); ++i) {

                    DataMap filledItem = new DataMap();

                    filledItem.put("orderId", DataMap.fromJson(purchaseDataList2.get(i)).getString("orderId"));

                    if (purchaseDataList2 != null && purchaseDataList2.get(i) != null)
                        filledItem.put("purchaseData", purchaseDataList2.get(i));

                    if (signatureList2 != null && signatureList2.get(i) != null)
                        filledItem.put("signature", signatureList2.get(i));

                    if (ownedSkus2 != null && ownedSkus2.get(i) != null)
                        filledItem.put("productId", ownedSkus2.get(i));

                    filledItem.put("type", "subs");

                    subItemsList.add(filledItem);
                }
            }
        }

        if (inAppItems.size() > 0)
            filledList.addAll(inAppItems);

        if (subItemsList.size() > 0)
            filledList.addAll(subItemsList);

        // Example: two in-app items and no subscriptions store a two-element list; owning nothing
        // stores null rather than an empty list.
        if (filledList.size() > 0) {
            SecurePreferences.getInstance().saveProductList(filledList);
        } else {
            SecurePreferences.getInstance().saveProductList((ArrayList<DataMap>) null);
        }
    }

    /**
     * Starts PurchaseSyncTask on a new thread and returns false at once; results arrive later as
     * posts on the bus.
     */
    public final boolean queryItemsAsync(Pairs pairs) {

        PurchaseSyncTask runnable = new PurchaseSyncTask(this, pairs);

        this.startThread(runnable);

        return false;
    }

    /**
     * Mapping fields are reused: title is the SKU, subtitle the item type and icon the developer
     * payload. A non-null record overrides SKU and type with its productId and type columns.
     */
    public final void handleRequest(Mapping request) {

        String sku = request.title;
        String type = request.subtitle;
        String developerPayload = request.icon;

        if (request.record != null) {
            sku = request.record.getString("productId");
            type = request.record.getString("type");
        }

        // Default payload example: type inapp, package pkg, SKU coins and account acct give
        // "inapp:pkg:coins:(acct)"; an unset account leaves "()".
        if (developerPayload == null) {
            developerPayload = type + ":" + activity.getPackageName() + ":" + sku + ":(" + SecurePreferences.getInstance().getStringWithDefault("GDRIVE_ACCOUNT", "") + ")";
        }

        // The consume token uses the same type:package:sku form, without the account suffix.
        String purchaseToken = type + ":" + activity.getPackageName() + ":" + sku;

        // Kind 0 launches a purchase, 3 refreshes stored purchases and 5 consumes; any other kind
        // does nothing.
        switch (request.kind) {
            case 0:
                launchPurchase(sku, type, developerPayload);
                break;
            case 3:
                try {
                    queryPurchases();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                consumeItem(purchaseToken);
                break;
        }
    }

    /**
     * Asks the service for a buy intent and starts it for result. The outcome is delivered to the
     * Activity's onActivityResult under the request code given here.
     */
    private void launchPurchase(String sku, String type, String developerPayload) {

        DebugLog.getInstance().log(this, "BILLING", "requestPurchase");

        Bundle buyIntentBundle;

        try {
            buyIntentBundle = service.getBuyIntent(3, activity.getPackageName(), sku, type, developerPayload);

            int response = buyIntentBundle.getInt("RESPONSE_CODE");

            if (response == 0) {

                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The three zeros are the flag mask, flag values and extra flags of
                // startIntentSenderForResult.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 396734342, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));

                DebugLog.getInstance().log(this, "", "");

            } else {
                // Non-zero codes go to showError, which has messages only for 1 and 3 through 7.
                showError(response);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void consumeItem(String purchaseToken) {

        DebugLog.getInstance().log(this, "BILLING", "consumePurchase");

        try {
            service.consumePurchase(3, activity.getPackageName(), purchaseToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the same error messages as onActivityResult. Codes without a case leave toast null, so
     * nothing is posted.
     */
    private static void showError(int response) {

        Toast2 toast = null;

        switch (response) {
            case 1:
                toast = new Toast2();
                toast.type = 1;
                toast.positiveLabel = "Error";
                toast.negativeLabel = "Canceled!";
                break;
            case 3:
                toast = new Toast2();
                toast.type = 1;
                toast.positiveLabel = "Error";
                toast.negativeLabel = "The playing store servers seem to be a little bit down! Try later";
                break;
            case 4:
                toast = new Toast2();
                toast.type = 1;
                toast.positiveLabel = "Error";
                toast.negativeLabel = "This item is not available";
                break;
            case 5:
                toast = new Toast2();
                toast.type = 1;
                toast.positiveLabel = "Error";
                toast.negativeLabel = "The developer (me) did something a bit wrong!";
                break;
            case 6:
                toast = new Toast2();
                toast.type = 1;
                toast.positiveLabel = "Error";
                toast.negativeLabel = "Some generic error happend, god knows!";
                break;
            case 7:
                toast = new Toast2();
                toast.type = 1;
                toast.positiveLabel = "Error";
                toast.negativeLabel = "You already own this item!";
                break;
        }

        if (toast != null) {
            toast.iconName = "ICON_CIRCLE_ERROR";
            BusProvider.getBus().post(toast);
        }
    }


    /**
     * Each call creates and starts a fresh BillingThread and returns it; the lock only serializes
     * creation.
     */
    private synchronized Thread startThread(Runnable runnable) {

        Thread thread = new BillingThread(this, runnable);

        thread.start();

        return thread;
    }

    /**
     * Lets background tasks post bus messages from the main thread; MainThreadPoster does the
     * actual post.
     */
    public final void postToMainThread(Object message) {

        this.mainHandler.post(new MainThreadPoster(this, message));

    }
}
