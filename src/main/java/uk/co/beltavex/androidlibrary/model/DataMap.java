package uk.co.beltavex.androidlibrary.model;

import android.content.ContentValues;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A flat record of string values keyed by name, kept in insertion order. Numbers and flags are
 * stored as text, and nested lists of records are stored as their JSON text.
 *
 * @name Data record model
 */
public final class DataMap implements Serializable {

    private LinkedHashMap<String, String> values = new LinkedHashMap<>();

    /*
    JSON
     */

    /**
     * Build a new map from a JSON object string.
     *
     * @param json A JSON object string. Null or empty text gives an empty map.
     * @return DataMap The new map, or null when the text is not a JSON object.
     */
    public static DataMap fromJson(String json) {
        DataMap map = new DataMap();
        if (json != null && json.length() > 0) {
            try {
                map.readObject(new JSONObject(json));
            } catch (JSONException e) {
                return null;
            }
        }
        return map;
    }

    /**
     * Same as fromJson().
     *
     * @sa fromJson()
     */
    public static DataMap fromString(String json) {
        return fromJson(json);
    }

    /**
     * Same as fromJson(). Passing toJsonObject() of another map gives an independent copy.
     *
     * @sa fromJson()
     */
    public static DataMap fromJsonObject(String json) {
        return fromJson(json);
    }

    /**
     * Same as fromJson(), for the JSON held in a row's "_record" column.
     *
     * @sa fromJson()
     */
    public static DataMap fromRecordString(String json) {
        return fromJson(json);
    }

    /**
     * Put every name/value pair of a JSON object string into this map. Existing keys not named in
     * the text are kept. Null, empty or unparsable text leaves the map unchanged.
     *
     * @param json A JSON object string.
     */
    public final void parseJson(String json) {
        if (json == null || json.length() == 0) {
            return;
        }
        try {
            readObject(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void readObject(JSONObject object) throws JSONException {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            // Nested arrays and objects are kept as their JSON text, numbers and booleans as their
            // decimal or "true"/"false" text. A JSON null is stored as null and reads back as "".
            if (value == JSONObject.NULL) {
                this.values.put(key, null);
            } else {
                this.values.put(key, value.toString());
            }
        }
    }

    /**
     * Encode this map as a JSON object string. Every value is written as a JSON string, so an
     * empty map gives "{}".
     *
     * @return String The JSON text.
     */
    public final String toJsonObject() {
        return new JSONObject(this.values).toString();
    }

    /**
     * Same as toJsonObject(); read the result back with fromJson().
     *
     * @sa toJsonObject()
     */
    public final String serialize() {
        return toJsonObject();
    }

    /*
    VALUES
     */

    public final void put(String key, String value) {
        this.values.put(key, value);
    }

    /**
     * Store a nested map as its JSON text.
     */
    public final void put(String key, DataMap value) {
        this.values.put(key, value.toJsonObject());
    }

    public final void putInt(String key, int value) {
        this.values.put(key, Integer.toString(value));
    }

    public final void putLong(String key, long value) {
        this.values.put(key, Long.toString(value));
    }

    /**
     * Flags are stored as "1" or "0", the form records use for their boolean columns.
     */
    public final void putBoolean(String key, boolean value) {
        this.values.put(key, value ? "1" : "0");
    }

    public final void putAll(DataMap map) {
        this.values.putAll(map.values);
    }

    /**
     * Retrieve a value.
     *
     * @param key The name of the value.
     * @return String The value, or "" when the key is missing or holds null. Never null.
     */
    public final String getString(String key) {
        String value = this.values.get(key);
        return value == null ? "" : value;
    }

    /**
     * Same as getString(), for maps that hold defines.
     *
     * @sa getString()
     */
    public final String getDefine(String key) {
        return getString(key);
    }

    /**
     * Retrieve the values of several keys.
     *
     * @return String[] One value per key, in the order given, as returned by getString().
     */
    public final String[] getStrings(String[] keys) {
        String[] result = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            result[i] = getString(keys[i]);
        }
        return result;
    }

    /**
     * @return int The value as a number, or 0 when it is missing or not a whole number.
     */
    public final int getInt(String key) {
        try {
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return long The value as a number, or 0 when it is missing or not a whole number.
     */
    public final long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * @return boolean True when the value is "1" or "true" (any case).
     */
    public final boolean getBoolean(String key) {
        String value = getString(key);
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    public final boolean hasEntries() {
        return !this.values.isEmpty();
    }

    /*
    KEYS
     */

    /**
     * @return ArrayList<String> A new list of the keys in insertion order.
     */
    public final ArrayList<String> getKeys() {
        return new ArrayList<>(this.values.keySet());
    }

    /**
     * Same as getKeys(): the keys in the order they were first put.
     *
     * @sa getKeys()
     */
    public final ArrayList<String> getKeyOrder() {
        return getKeys();
    }

    /**
     * Returns the internal map itself, so changes made by a caller change this record.
     */
    public final Map<String, String> getValues() {
        return this.values;
    }

    /**
     * Remove every key that is not in the list.
     */
    public final void retainKeys(ArrayList<String> keys) {
        this.values.keySet().retainAll(keys);
    }

    /**
     * @return DataMap A new map holding the same keys and values.
     */
    public final DataMap copyValues() {
        DataMap copy = new DataMap();
        copy.putAll(this);
        return copy;
    }

    /**
     * Copy the listed keys from another map into this one.
     *
     * @param source The map to copy from. Keys it lacks are copied as "".
     * @param keys   The keys to copy.
     * @return DataMap This map.
     */
    public final DataMap copyKeys(DataMap source, String[] keys) {
        for (String key : keys) {
            this.values.put(key, source.getString(key));
        }
        return this;
    }

    /*
    NESTED RECORDS
     */

    /**
     * Read a list of records stored as a JSON array under a key.
     *
     * @param key The key holding the JSON array text.
     * @return ArrayList<DataMap> The records, empty when the key is missing or not a JSON array.
     */
    public final ArrayList<DataMap> getRecords(String key) {
        ArrayList<DataMap> records = new ArrayList<>();
        String json = getString(key);
        if (json.length() == 0) {
            return records;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // An element may be an object or a string holding an object's JSON text.
                DataMap record = new DataMap();
                record.parseJson(array.get(i).toString());
                records.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Store a list of records as a JSON array (the same text as SqlUtils.toJson2()).
     */
    public final void putRecords(String key, ArrayList<DataMap> records) {
        JSONArray array = new JSONArray();
        for (DataMap record : records) {
            array.put(new JSONObject(record.values));
        }
        this.values.put(key, array.toString());
    }

    /**
     * Add one record to the end of the JSON array stored under a key.
     */
    public final void appendRecord(String key, DataMap record) {
        ArrayList<DataMap> records = getRecords(key);
        records.add(record);
        putRecords(key, records);
    }

    /**
     * Read a list of files stored as a JSON array of FileInfo.toMap() records.
     */
    public final ArrayList<FileInfo> getItems(String key) {
        ArrayList<FileInfo> items = new ArrayList<>();
        for (DataMap record : getRecords(key)) {
            FileInfo item = new FileInfo();
            item.fromMap(record);
            items.add(item);
        }
        return items;
    }

    /**
     * Store a list of files as a JSON array of FileInfo.toMap() records.
     */
    public final void putItems(String key, ArrayList<FileInfo> items) {
        ArrayList<DataMap> records = new ArrayList<>();
        for (FileInfo item : items) {
            records.add(item.toMap());
        }
        putRecords(key, records);
    }

    /*
    CONVERSIONS
     */

    /**
     * Same as toAllContentValues().
     *
     * @sa toAllContentValues()
     */
    public final ContentValues toContentValues() {
        return toAllContentValues();
    }

    /**
     * @return ContentValues Every key with its string value.
     */
    public final ContentValues toAllContentValues() {
        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, String> entry : this.values.entrySet()) {
            contentValues.put(entry.getKey(), entry.getValue());
        }
        return contentValues;
    }

    /**
     * @return ContentValues Only the keys that are in the list of columns.
     */
    public final ContentValues toFilteredContentValues(ArrayList<String> columns) {
        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, String> entry : this.values.entrySet()) {
            if (columns.contains(entry.getKey())) {
                contentValues.put(entry.getKey(), entry.getValue());
            }
        }
        return contentValues;
    }

    /**
     * The values of the named keys, each in single quotes, joined by commas. For example, names
     * (a, b) with a = 1 and b missing give "'1',''".
     */
    public final String toQuotedList(ArrayList<String> names) {
        String result = "";
        for (int i = 0; i < names.size(); i++) {
            result = result + "'" + getString(names.get(i)) + "'";
            if (i < names.size() - 1) {
                result = result + ",";
            }
        }
        return result;
    }

    /**
     * The named keys as name='value' assignments joined by commas, for example "a='1',b=''".
     */
    public final String toAttributeString(ArrayList<String> names) {
        String result = "";
        for (int i = 0; i < names.size(); i++) {
            result = result + names.get(i) + "='" + getString(names.get(i)) + "'";
            if (i < names.size() - 1) {
                result = result + ",";
            }
        }
        return result;
    }

    /**
     * @return List<NameValuePair> One pair per key, in insertion order.
     */
    public final List<NameValuePair> toNameValuePairs() {
        List<NameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : this.values.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return pairs;
    }
}
