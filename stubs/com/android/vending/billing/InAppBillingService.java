// Stand-in for the Play Store's in-app billing service (the service bound with the action
// com.android.vending.billing.InAppBillingService.BIND, API 3), which the app can't have here.
// It sells nothing: getSkuDetails answers from a catalogue a test gives it (addItem), the buy
// intent opens no purchase screen, so no purchase completes, and getPurchases reports only what a
// test's own call to reportPurchase put there; with none, the user owns nothing and
// consumePurchase answers item-not-owned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends Service {

    // Response codes of the In-app Billing Version 3 API.
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    // productId -> the item's details as the store reports them.
    private static final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();
    // The purchases a test reported, as purchase data.
    private static final ArrayList<JSONObject> purchases = new ArrayList<JSONObject>();
    private static KeyPair signingKey;
    private static int orderCount;

    /** Puts an item in the catalogue, with the price and title the store shows for it. */
    public static synchronized void addItem(String productId, String type, String price, String title,
            String description) {
        JSONObject item = new JSONObject();
        try {
            item.put("productId", productId);
            item.put("type", type);
            item.put("price", price);
            item.put("title", title);
            item.put("description", description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        catalogue.put(productId, item);
    }

    /** For tests only: the user of packageName now owns productId, an item of the catalogue. */
    public static synchronized void reportPurchase(String packageName, String productId) {
        JSONObject item = catalogue.get(productId);
        if (item == null) {
            throw new IllegalArgumentException("not in the catalogue: " + productId);
        }
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("orderId", "order." + (++orderCount));
            purchase.put("packageName", packageName);
            purchase.put("productId", productId);
            purchase.put("type", item.getString("type"));
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", "");
            purchase.put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        purchases.add(purchase);
    }

    /** Empties the catalogue and the purchases. */
    public static synchronized void reset() {
        catalogue.clear();
        purchases.clear();
    }

    private static JSONObject findPurchase(String packageName, String productId) {
        for (JSONObject purchase : purchases) {
            if (purchase.optString("packageName").equals(packageName)
                    && purchase.optString("productId").equals(productId)) {
                return purchase;
            }
        }
        return null;
    }

    // The store signs purchase data with a key of its own.
    private static String sign(String data) {
        try {
            if (signingKey == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                signingKey = generator.generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signingKey.getPrivate());
            signature.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<String>();
                synchronized (InAppBillingService.class) {
                    for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                        JSONObject item = catalogue.get(productId);
                        if (item != null && item.optString("type").equals(type)) {
                            details.add(item.toString());
                        }
                    }
                }
                Bundle response = new Bundle();
                response.putInt("RESPONSE_CODE", RESULT_OK);
                response.putStringArrayList("DETAILS_LIST", details);
                return response;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> productIds = new ArrayList<String>();
                ArrayList<String> purchaseData = new ArrayList<String>();
                ArrayList<String> signatures = new ArrayList<String>();
                synchronized (InAppBillingService.class) {
                    for (JSONObject purchase : purchases) {
                        if (purchase.optString("packageName").equals(packageName)
                                && purchase.optString("type").equals(type)) {
                            String data = purchase.toString();
                            productIds.add(purchase.optString("productId"));
                            purchaseData.add(data);
                            signatures.add(sign(data));
                        }
                    }
                }
                Bundle response = new Bundle();
                response.putInt("RESPONSE_CODE", RESULT_OK);
                response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", productIds);
                response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
                response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return response;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) {
                Bundle response = new Bundle();
                synchronized (InAppBillingService.class) {
                    JSONObject item = catalogue.get(sku);
                    if (item == null || !item.optString("type").equals(type)) {
                        response.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                        return response;
                    }
                    if (findPurchase(packageName, sku) != null) {
                        response.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                        return response;
                    }
                }
                // The store would open its purchase screen here. The stand-in has none: the
                // intent names the item, no activity answers it, and sending it buys nothing.
                Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE");
                purchaseScreen.putExtra("packageName", packageName);
                purchaseScreen.putExtra("productId", sku);
                purchaseScreen.putExtra("type", type);
                purchaseScreen.putExtra("developerPayload", developerPayload);
                response.putInt("RESPONSE_CODE", RESULT_OK);
                response.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0,
                        purchaseScreen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return response;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (InAppBillingService.class) {
                    Iterator<JSONObject> owned = purchases.iterator();
                    while (owned.hasNext()) {
                        JSONObject purchase = owned.next();
                        if (purchase.optString("packageName").equals(packageName)
                                && purchase.optString("purchaseToken").equals(purchaseToken)) {
                            owned.remove();
                            return RESULT_OK;
                        }
                    }
                }
                return RESULT_ITEM_NOT_OWNED;
            }
        };
    }
}
