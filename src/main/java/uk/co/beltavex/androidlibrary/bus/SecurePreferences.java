/*
 * Stores values in the app's private SharedPreferences file, writing numbers and booleans as
 * strings. Some entries are encrypted with AesCrypto under a key computed from device identifiers.
 * init must run first, because the preferences handle and context are static and every accessor
 * reads them; getInstance only supplies an object for the instance methods, which share that same
 * static state. Encrypted entries include JSON string lists and the product list under a fixed
 * key, which the product queries decrypt and parse with SqlUtils. Plain JSON lists, purchases,
 * booleans and a launch counter sit alongside them unencrypted.
 */
package uk.co.beltavex.androidlibrary.bus;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.UUID;

import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.SlideConfig;

/** Key value storage - encrypted where needed.
 *
 * A wrapper for the shared preferences class that also handles
 * tasks such as stored lists.
 */
public final class SecurePreferences {
    private static SecurePreferences instance = null;
    private static SharedPreferences prefs = null;
    private static Context appContext;
    /**
     * Fixed preference key that holds the launch counter.
     */
    private static String launchCountKey = "sdfkj938qy98HGU9WhgiGRWR9";

    protected SecurePreferences() {
        // Exists only to defeat instantiation.

    }

    public static SecurePreferences getInstance() {
        if(instance == null) {
            instance = new SecurePreferences();
        }
        return instance;
    }

    /**
     * Must be called before any other method; it opens the preferences file named after the
     * package in private mode and keeps the context for getDeviceUuid.
     */
    public static void init(Context context) {
        appContext = context;
        prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getStringWithDefault(String prefKey, String defaultValue) {
        return prefs.getString(prefKey, defaultValue);
    }

    public static String getString(String prefsKey) {
        return prefs.getString(prefsKey,"");
    }

    public final int getIntOrNegative(String prefKey) {
        return getInt(prefKey, -1);
    }

    /**
     * Reads the string form written by putInt. A decimal part is cut off before parsing, so "3.7"
     * gives 3 and "-2.5" gives -2; anything still unparseable leaves the default and prints a
     * stack trace.
     */
    public static int getInt(String key, int defaultValue) {
        String stored = prefs.getString(key, "");
        if (stored.length() != 0) {
            try {
                if (stored.contains(".")) {
                    // Strip off decimal place.
                    stored = stored.substring(0, stored.lastIndexOf("."));
                }
                defaultValue = Integer.parseInt(stored);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Unlike getInt, a non-numeric stored string here throws NumberFormatException to the caller.
     */
    public static float getFloat(String key, float defaultValue) {
        String stored = prefs.getString(key, "");
        if (stored.length() != 0) {
            defaultValue = Float.parseFloat(stored);
        }
        return defaultValue;
    }

    /**
     * Returns -1 when the key is missing; a non-numeric stored string throws
     * NumberFormatException.
     */
    public static long getLongOrNegative(String key) {
        long value = -1;

        String stored = prefs.getString(key, "");
        if (stored.length() != 0) {
            value = Long.parseLong(stored);
        }

        return value;
    }

    public static long getLong(String key, long defaultValue) {
        long value = defaultValue;

        String stored = prefs.getString(key, "");
        if (stored.length() != 0) {
            value = Long.parseLong(stored);
        }

        return value;
    }

    /** Updates an encrypted JSON list stored under the key:
     * an item starting with '-' is removed if present, any other item is added.
     *
     * The list is encrypted with the device UUID.
     */
    public final void toggleListItem(String key, String item) {
        // A missing key gives "", which decryptHex returns unchanged, so the list starts empty.
        String privateString = getString(key);

        String decrypted = AesCrypto.decryptHex(getDeviceUuid(), privateString);

        ArrayList<String> items = new ArrayList<>();
        if (decrypted.length() > 0) {
            items = SqlUtils.fromJsonList(decrypted);
        }
        // The item is compared as given, dash included: "-x" removes only an entry equal to "-x"
        // and is never added. Any other item is added once, so duplicates do not build up.
        if (item.startsWith("-")) {
            if (items.contains(item)) {
                items.remove(item);
            }
        } else if (!items.contains(item)) {
            items.add(item);
        }

        // Save back to prefs
        String value = SqlUtils.stringsToJson(items);

        // Encrypt
        value = AesCrypto.encryptToHex(getDeviceUuid(), value);

        // The whole list is rewritten with a fresh IV, so the stored hex changes even when the
        // list does not.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        applyEditor(editor);
    }

    /**
     * Returns a comma-delimited set of quoted string values from the stored encrypted list.
     *
     * @return String comma-delimited set of quoted string values
     */
    public final String getQuotedList(String storageKey) {
        String deImploded = "";
        // Look up the stored value
        String value = getString(storageKey);

        // Values of four characters or fewer, including a missing key, give "".
        if (value != null && value.length() > 4) {
            // Decrypt
            String decrypted = AesCrypto.decryptHex(getDeviceUuid(), value);

            // Parse the JSON list
            ArrayList<String> items = new ArrayList<>();
            try {
                if (decrypted.length() > 0) {
                    items = SqlUtils.fromJsonList(decrypted);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: items [a, b] build "'a','b',", and the trailing comma is then cut to give
            // "'a','b'".
            for (int i1 = 0; i1 < items.size(); i1++) {
                deImploded += "'" + items.get(i1) + "',";
            }

            // Lose trailing comma
            if (deImploded.length() > 2) {
                deImploded = deImploded.substring(0, deImploded.length() - 1);
            }
        }

        return deImploded;
    }

    /** Checks whether the encrypted JSON list stored under the key contains the item.
     *
     * The list is encrypted with the device UUID.
     */
    public final boolean containsItem(String key, String item) {
        boolean result = false;

        String privateString = getString(key);

        // Shorter stored values, including a missing key, answer false without decrypting.
        if (privateString.length() >= 3) {
            String decrypted = "";
            try {
                decrypted = AesCrypto.decryptHex(getDeviceUuid(), privateString);
            } catch (Exception e) {
                e.printStackTrace();

                // Not a fatal error - answer 'contains' is false.
                return false;
            }

            ArrayList<String> items = new ArrayList<>();
            if (decrypted.length() > 0) {
                items = SqlUtils.fromJsonList(decrypted);
            }

            // Exact, case-sensitive match against the decrypted list.
            result = items.contains(item);
        }

        return result;
    }

    /** Stores the value encrypted with the device UUID. **/
    public final void putEncrypted(String prefKey, String value) {

        // A null or empty value stores "", which the decrypted readers treat as missing.
        String encrypted = AesCrypto.encryptToHex(getDeviceUuid(), value);

        putString(prefKey, encrypted);
    };

    /**
     * The default applies only when nothing is stored; a stored value that cannot be decrypted
     * with the current device UUID returns "" instead.
     */
    public final String getDecryptedWithDefault(String prefKey, String defaultValue) {
        String UUID = getDeviceUuid();
        String encrypted = getString(prefKey);
        if (encrypted == null || encrypted.length() == 0) {
            return defaultValue;
        }
        String result = AesCrypto.decryptHex(UUID, encrypted);
        return result;
    }

    public final String getDecrypted(String prefKey) {
        String UUID = getDeviceUuid();
        String encrypted = getString(prefKey);
        if (encrypted == null || encrypted.length() == 0) {
            return "";
        }
        String result = AesCrypto.decryptHex(UUID, encrypted);
        return result;
    }

    public final int getDecryptedInt(String key, int defaultValue) {
        String value = getDecrypted(key);
        int result = defaultValue;
        // Empty or non-numeric decrypted text leaves the default.
        if (!value.isEmpty()) {
            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final void putString(String prefKey, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefKey, value);
        applyEditor(editor);
    }

    public final void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Ints are kept as strings so that getInt and getBoolean can read them back from the same
        // string entry.
        editor.putString(key, Integer.toString(value));
        applyEditor(editor);
    }

    /**
     * Every writer in this class ends here, and reads see the change at once. Synchronized on this
     * object.
     */
    private synchronized void applyEditor(SharedPreferences.Editor editor) {
        // NB. apply replaces commit
        // - doesn't need reporting of success - is async.
        editor.apply();
    }

    public final void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, Long.toString(value));
        applyEditor(editor);
    }

    /**
     * Each key of the DataMap becomes its own unencrypted top-level preference, overwriting any
     * entry of the same name; all are applied in one edit.
     */
    public final void putPurchase(DataMap product) {
        if (product != null) {
            ArrayList<String> keys = product.getKeys();
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : keys) {
                editor.putString(key, product.getString(key));
            }

            applyEditor(editor);
        }
    }

    public final void saveProductList(ArrayList<DataMap> products) {
        // ENCRYPTED
        String UUID = getDeviceUuid();

        // An empty or null list stores "", which hasProductId and formatProducts treat as no
        // products.
        if (products == null || products.size() == 0) {
            putString("khsgd8go8hdgO8SOHGSgds8hoSDG", "");
        } else {
            String json = SqlUtils.toJson2(products);
            String encrypted = AesCrypto.encryptToHex(UUID, json);
            putString("khsgd8go8hdgO8SOHGSgds8hoSDG", encrypted);
        }
    }

    public final boolean hasProductId(String productId) {
        // productId may list several ids split on commas, without trimming, so "a, b" looks for
        // "a" and " b". Matching ignores case and stops at the first hit.
        String[] namedProducts = productId.split(",");

        String encrypted = getString("khsgd8go8hdgO8SOHGSgds8hoSDG");
        if (encrypted.length() > 0) {
            String json = AesCrypto.decryptHex(getDeviceUuid(), encrypted);
            ArrayList<DataMap> arrayList = SqlUtils.fromJsonRows(json);

            for (DataMap item : arrayList) {

                for (String product : namedProducts) {

                    if (item.getString("productId").equalsIgnoreCase(product)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public final String getProductAndOrderIds() {
        // Example: rows (p1, o1) and (p2, o2) give "'p1','o1':'p2','o2'".
        String[] fields = {"productId", "orderId"};
        String startQuote = "'";
        String separator = ",";
        String tupleSeparator = ":";

        return formatProducts(fields, startQuote, separator, tupleSeparator);
    }

    public final String getProductIds() {
        // Example: rows p1 and p2 give "'p1','p2'"; with a single field the empty separator is
        // never used.
        String[] fields = {"productId"};
        String startQuote = "'";
        String separator = "";
        String tupleSeparator = ",";

        return formatProducts(fields, startQuote, separator, tupleSeparator);
    }

    /**
     * Wraps each field in quote, joins the fields of a row with separator and joins rows with
     * tupleSeparator, adding none after the last. Returns "" when no product list is stored.
     */
    private String formatProducts(
            String[] fields,
            String quote, String separator, String tupleSeparator) {
        String result = "";
        String encrypted = getString("khsgd8go8hdgO8SOHGSgds8hoSDG");
        if (encrypted != null && encrypted.length() > 0) {
            String json = AesCrypto.decryptHex(getDeviceUuid(), encrypted);
            ArrayList<DataMap> rows = SqlUtils.fromJsonRows(json);

            for (int i = 0; i < rows.size(); i++) {
                for (int j = 0; j < fields.length; j++) {
                    result = result
                            + quote + rows.get(i).getString(fields[j]) + quote;

                    if (j < fields.length - 1) {
                        result = result + separator;
                    }
                }

                if (i < rows.size() - 1) {
                    result = result + tupleSeparator;
                }
            }
        }

        if (result.length() > 0) {
            int break1 = 0;
        }

        return result;
    }

    /**
     * Builds a UUID string from the hash codes of the Android ID, the telephony device ID and the
     * SIM serial. Null values are concatenated as "null" so they still hash. The result keys every
     * encrypted entry, so a value is only readable under the same result. Needs init and the
     * phone-state permission for the telephony calls.
     */
    public static String getDeviceUuid() {
        TelephonyManager tm = (TelephonyManager)
                appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();
        String androidId = "" +
                Settings.Secure.getString(
                        appContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

        // The most significant 64 bits come from the Android ID hash; the least significant are
        // the device ID hash shifted up 32 bits, ORed with the serial's hash.
        UUID deviceUuid = new UUID(
                androidId.hashCode(),
                ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();

        return deviceId;
    }

    /**
     * A missing count reads as -1, is clamped to 0 and stored as 1; reset stores 0.
     */
    public final void updateLaunchCount(boolean reset) {
        if (reset) {
            putInt(launchCountKey, 0);
        } else {
            int value = getIntOrNegative(launchCountKey);
            if (value < 0) {
                value = 0;
            }
            value += 1;
            putInt(launchCountKey, value);
        }
    }

    public final boolean isLaunchCountReached() {
        boolean result = false;
        int value = getIntOrNegative(launchCountKey);
        // True once the counter has been incremented at least three times since the last reset.
        if (value >= 3) {
            result = true;
        }

        return result;
    }

    /**
     * Unlike the lists in toggleListItem, these are stored as plain JSON.
     */
    private ArrayList<String> getStringList(String key) {
        ArrayList<String> result;

        String json = getString(key);

        if (json == null || json.length() == 0) {
            result = new ArrayList<>();
        } else {
            result = SqlUtils.fromJsonList(json);
        }

        return result;
    }

    private void putStringList(String key, ArrayList<String> items) {
        putString(key, SqlUtils.stringsToJson(items));
    }

    public final ArrayList<DataMap> getPurchases(String key) {
        ArrayList<DataMap> result;

        String json = getString(key);

        if (json == null || json.length() == 0) {
            result = new ArrayList<>();
        } else {
            result = SqlUtils.fromJsonRows(json);
        }

        return result;
    }

    /**
     * Reads, modifies and rewrites the whole JSON array under key; a missing key starts an empty
     * list.
     */
    public final void addPurchase(String key, DataMap purchaseData) {
        ArrayList<DataMap> items = getPurchases(key);

        items.add(purchaseData);

        putString(key, SqlUtils.toJson2(items));
    }

    /**
     * Returns null, not an empty map, when nothing is stored.
     */
    public final DataMap getPurchase(String key) {
        DataMap result = null;

        String json = getString(key);

        if (json != null && json.length() != 0) {
            result = DataMap.fromJson(json);
        }

        return result;
    }

    /**
     * Keyed by the config's label, so one purchase is kept per label and a new one replaces it.
     */
    public final void putPurchaseFor(DataMap purchase, SlideConfig parentConfig) {
        savePurchase(parentConfig.getLabel(), purchase);
    }

    public final void savePurchase(String key, DataMap purchase) {
        putString(key, purchase.toJsonObject());
    }

    public final DataMap getPurchaseOrNull(String key) {
        DataMap result = null;

        String json = getString(key);
        if (json.length() != 0) {
            result = DataMap.fromJson(json);
        }

        return result;
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        boolean result = defaultValue;

        String value = getString(key);
        if (value.length() != 0) {
            // Accepts the 1 written by putBoolean, as well as yes or true in any case; any other
            // non-empty text, including "0", is false.
            if (     value.equalsIgnoreCase("1")
                  || value.equalsIgnoreCase("yes")
                  || value.equalsIgnoreCase("true")) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    public final void putBoolean(String key, boolean value) {
        if (value) {
            putInt(key, 1);
        } else {
            putInt(key, 0);
        }
    }

    public final void setForeground(boolean foreground) {
        putBoolean("APP_FOREGROUND", foreground);
    }

    /**
     * Keeps a rolling list: oldest entries are removed until there is room, then value is
     * appended, so with a positive cap the size stays at most maxEntries. Example: a cap of 3 with
     * [a, b, c] gives [b, c, value]. A maxEntries of 0 means no cap.
     */
    public final void addCappedInt(String key, int value, int maxEntries) {
        ArrayList<String> times = getStringList(key);

        if (maxEntries != 0 && times.size() >= maxEntries) {
            while (times.size() >= maxEntries) {
                times.remove(0);
            }
        }

        times.add(Integer.toString(value));
        putStringList(key, times);
    }

    /**
     * Pads short lists by repeating the first (oldest) entry, or "0" when empty, then trims oldest
     * entries until min remain. Example: [5, 7] with min 4 gives [5, 7, 5, 5], and [1, 2, 3, 4, 5]
     * with min 3 gives [3, 4, 5]. A min of 0 returns everything stored.
     */
    public final ArrayList<Integer> getIntList(String key, int min) {
        ArrayList<Integer> result = new ArrayList<>();
        ArrayList<String> times = getStringList(key);
        while (times.size() < min) {
            if (times.size() == 0) {
                times.add("0");
            } else {
                times.add(times.get(0));
            }
        }

        // Convert to integer
        for (String time : times) {
            // A stored entry that is not an integer throws NumberFormatException.
            result.add(Integer.parseInt(time));
        }

        if (min > 0) {
            while (result.size() > min) {
                result.remove(0);
            }
        }

        return result;
    }

}
