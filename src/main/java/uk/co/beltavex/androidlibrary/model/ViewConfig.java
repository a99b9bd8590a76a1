package uk.co.beltavex.androidlibrary.model;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.beltavex.androidlibrary.event.Weight;
import uk.co.beltavex.smartmessenger.R;

/**
 * A data structure for storing various configurations of views (includes tags, attributes etc.).
 *
 * @name Android view configuration model
 */
public final class ViewConfig implements Serializable {
    public ArrayList<String> tags = new ArrayList<>();
    private String subtitle = "";
    /**
     * @name Common properties
     */
    public String label = "";
    /**
     * Unlike subtitle and label, title starts as null, so getTitle() can return null.
     */
    private String title;
    private HashMap<String, Object> extras = new HashMap<>();
    private ArrayList<Integer> resIds = new ArrayList<>();
    public boolean iconSet = false;
    private int iconRes = 0;
    public boolean hidden = false;
    public int gridWidth = 4;
    public int gridHeight = 4;
    public boolean groupIconSet = false;
    private Map<String, String> attrs = new HashMap<>();
    private Map<String, String> altAttrs = new HashMap<>();
    private ArrayList<String> tagNames = new ArrayList<>();
    private ArrayList<Integer> tagIds = new ArrayList<>();
    private ArrayList<Integer> tagValues = new ArrayList<>();
    private ArrayList<String> pendingTags = new ArrayList<>();
    public boolean pressable = false;
    /**
     * @name Events and actions
     */
    public boolean hasListeners = false;
    private Map<Integer, String> clickTexts = new HashMap<>();
    private Map<Integer, String> longClickTexts = new HashMap<>();
    private ArrayList<Integer> clickIds = new ArrayList<>();
    private Map<Integer, Object> clickData = new HashMap<>();
    private Map<Integer, Object> longClickData = new HashMap<>();
    private ArrayList<String> actionKeys = new ArrayList<>();
    private HashMap<String, ArrayList<String>> actionValues = new HashMap<>();
    private HashMap<String, Integer> actionTypes = new HashMap<>();
    public boolean hasActions = false;
    private ArrayList<String> arrayKeys = new ArrayList<>();
    private HashMap<String, int[]> arrayValues = new HashMap<>();
    private HashMap<String, HashMap<String, String>> nestedMaps = new HashMap<>();
    /**
     * @name Subkeys
     * Subkeys provide alternative strings for a key, chosen by the value that key holds in a data map.
     */
    public boolean hasSubKeys = false;
    private ArrayList<String> subKeyList = new ArrayList<>();
    private HashMap<String, String> subKeyValues = new HashMap<>();

    /**
     * @name Sparse names
     * Labels looked up by number.
     */
    private transient SparseArray<String> sparseNames = new SparseArray<>();

    /*
    Local keys
     */
    public boolean hasLocal = false;
    private Map<String, String> localMap = new HashMap<>();

    /**
     * Add a tag to the view.
     *
     * @param key The tag value.
     */
    public final void addTag(String key) {
        this.tags.add(key);
    }

    /*
    SUBTITLE
     */

    public final void setSubtitle(String str) {
        this.subtitle = str;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    /*
    EXTRAS
     */

    public final void putExtra(String key, Weight value) {
        // Stored as Weight but returned as Object, so callers of getExtra() must cast.
        this.extras.put(key, value);
    }

    public final Object getExtra(String key) {
        return this.extras.get(key);
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void addResId(int resId) {
        this.resIds.add(resId);
    }

    public final void setIconRes(int resId) {
        this.iconSet = true;
        this.iconRes = resId;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    public final void setGroupIcon(int resId) {
        this.groupIconSet = true;
        this.gridHeight = resId;
    }

    /**
     * Store a key value pair to represent an attribute of the view.
     *
     * @param key   The key of the data subject.
     * @param value The value of the data subject.
     */
    public final void putAttr(String key, String value) {
        this.attrs.put(key, value);
    }

    /**
     * Same as putAttr but stores an alternative label.
     *
     * @sa putAttr()
     */
    public final void putAltAttr(String key, String value) {
        this.altAttrs.put(key, value);
    }

    /**
     * Retrieve a key value pair which represents an attribute of the view.
     *
     * @param key The key of the data subject.
     * @return String The value of the data subject.
     */
    public final String getAttr(String key) {
        return this.attrs.get(key);
    }

        /*
        VIEW TAGS
         */

    /**
     * Retrieve an alternative label stored with putAltAttr().
     *
     * @sa putAltAttr
     * @param key The key of the data subject.
     * @return String The value of the data subject.
     */
    public final String getAltAttr(String key) {
        return this.altAttrs.get(key);
    }

    /**
     * Store a tag name/value pair. Tags are stored with a particular ID associated with them.
     *
     * @param key     The string representation of the tag name.
     * @param tagId   The Android R.id retrieved from the view's resource. This is a unique integer.
     * @param tagType Any of the Android tag types (TAG_CLICK etc.).
     */
    public final void putTag(String key, int tagId, int tagType) {
        // tagIds, tagNames and tagValues are parallel lists, so index i in each describes the same
        // tag. Putting an id that already exists replaces its name and type in place and keeps its
        // position. New ids are appended, so this method never adds a duplicate id.
        if (this.tagIds.contains(tagId)) {
            int index = this.tagIds.lastIndexOf(tagId);
            this.tagNames.remove(index);
            this.tagValues.remove(index);
            // Removing and then re-inserting at the same index keeps all three lists aligned.
            // Removing alone would shift later names and types away from their ids.
            this.tagNames.add(index, key);
            this.tagValues.add(index, tagType);
        } else {
            this.tagIds.add(tagId);
            this.tagNames.add(key);
            this.tagValues.add(tagType);
        }
    }

    /**
     * Retrieve a list of the tag names (as strings).
     *
     * @return String[] An array of strings.
     */
    public final String[] getTagNames() {
        return this.tagNames.toArray(new String[this.tagNames.size()]);
    }

    /**
     * Retrieve a list of the tag IDs as integers.
     *
     * @return int[] An array of numeric Android R.id usable by Android to identify tags.
     */
    public final int[] getTagIds() {
        // Unboxes into a new array in the same order as getTagNames() and getTagValues(), so index
        // i matches across all three results.
        int[] ids = new int[this.tagIds.size()];
        for (int f = 0; f < this.tagIds.size(); f++) {
            ids[f] = this.tagIds.get(f);
        }
        return ids;
    }

    /**
     * Return the particular Android tag type (lookup by tag ID). Tags must have been previously added.
     *
     * @param tagId The Android R.id of the tag.
     * @return int Any of the Android tag types (TAG_CLICK etc.).
     */
    public final int getTagValue(int tagId) {
        // The tag must have been added with putTag. For an unknown id, indexOf returns -1 and get
        // throws IndexOutOfBoundsException.
        return this.tagValues.get(this.tagIds.indexOf(tagId));
    }

    /**
     * Retrieve a sequential list of tag types in the same order as getTagIds().
     *
     * @return int[] The array of tag types.
     */
    public final int[] getTagValues() {
        int[] values = new int[this.tagValues.size()];
        for (int f = 0; f < this.tagValues.size(); f++) {
            values[f] = this.tagValues.get(f);
        }
        return values;
    }

    public final void addPendingTag(String tag) {
        this.pendingTags.add(tag);
    }

    public final boolean hasPendingTag(String tag) {
        return this.pendingTags.contains(tag);
    }

        /*
        ACTIONS
         */

    /**
     * Stores a click command and its data for a view.
     *
     * @param str     The command string.
     * @param id      The tag ID of the resulting view as it will appear in the Android UI.
     * @param data    Arbitrary data stored along with the command.
     * @param subType Any valid Android tag type. Currently only CLICK and CLICK_LONG.
     */
    public final void addClickEntry(String str, Integer id, Object data, Integer subType) {
        this.hasListeners = true;
        // subType is unboxed for the comparison, so a null subType throws NullPointerException.
        if (subType == R.id.TAG_CLICK) {
            this.clickTexts.put(id, str);
            this.clickData.put(id, data);
        }
        if (subType == R.id.TAG_CLICK_LONG) {
            this.longClickTexts.put(id, str);
            this.longClickData.put(id, data);
        }
        // The id is recorded for every call, including subtypes other than the two click types and
        // repeated calls. clickIds can therefore hold duplicates; hasClickId only tests
        // membership.
        this.clickIds.add(id);
    }

    /**
     * Gets the command string associated with an Android tag type.
     *
     * @param tagId   The R.id of an Android view tag.
     * @param subType Any valid Android tag type. Currently only CLICK and CLICK_LONG.
     * @return String The command string (null type can indicate the click text was not set).
     */
    public final String getClickText(int tagId, int subType) {
        // Any other subtype returns null, which is the same result as an id with no click text.
        if (subType == R.id.TAG_CLICK) {
            return this.clickTexts.get(tagId);
        } else if (subType == R.id.TAG_CLICK_LONG) {
            return this.longClickTexts.get(tagId);
        }
        return null;
    }

    /**
     * Checks if a click entry was added for a view. Tag is referenced by Android view R.id.
     *
     * @param id The Android R.id
     * @return boolean True if a click entry exists for the view.
     */
    public final boolean hasClickId(Integer id) {
        return this.clickIds.contains(id);
    }

    /**
     * Retrieves any data stored along with a click handler.
     *
     * @param id      The Android R.id of the view corresponding to the click text set in ::addClickEntry().
     * @param subType Any valid Android tag type. Currently only CLICK and CLICK_LONG.
     * @return Object The data passed to ::addClickEntry().
     */
    public final Object getClickData(Integer id, Integer subType) {
        // As in addClickEntry, a null subType throws NullPointerException when unboxed.
        if (subType == R.id.TAG_CLICK) {
            return this.clickData.get(id);
        } else if (subType == R.id.TAG_CLICK_LONG) {
            return this.longClickData.get(id);
        }
        return null;
    }

    /**
     * Tags a view with a custom action. Only the first value is stored, and every action gets the same fixed type.
     *
     * @sa addClickEntry()
     */
    public final void addAction(String key, String[] values, int attribLabel) {
        this.hasActions = true;
        // The key is appended on every call, so actionKeys can list the same key more than once.
        this.actionKeys.add(key);
        // The list for a key is created once. Later calls append to it, so values accumulate per
        // key.
        if (!this.actionValues.containsKey(key)) {
            ArrayList<String> list = new ArrayList<>();
            this.actionValues.put(key, list);
        }
        for (int f = 0; f <= 0; f++) {
            // values must hold at least one element; an empty array throws
            // ArrayIndexOutOfBoundsException.
            this.actionValues.get(key).add(values[f]);
        }
        this.actionTypes.put(key, 97898953);
    }

    public final void addArrayAction(String key, int[] value) {
        this.hasActions = true;
        this.arrayKeys.add(key);
        // A second call with the same key replaces the stored array, but the key is appended to
        // arrayKeys again.
        this.arrayValues.put(key, value);
    }

    public final ArrayList<String> getArrayKeys() {
        // Returns the internal list itself, so changes made by a caller change this config.
        return this.arrayKeys;
    }

    public final int[] getArrayValues(String key) {
        return this.arrayValues.get(key);
    }

    public final void putNested(String key, String subKey, String value) {
        // The inner map for a key is created on first use.
        if (!this.nestedMaps.containsKey(key)) {
            this.nestedMaps.put(key, new HashMap<String, String>());
        }
        this.nestedMaps.get(key).put(subKey, value);
    }

    public final String getNested(String key, String subKey) {
        // An unknown outer key yields null instead of throwing.
        if (this.nestedMaps.get(key) == null) {
            return null;
        }
        return this.nestedMaps.get(key).get(subKey);
    }

    public final void addSubKey(String key, String check, String value) {
        this.hasSubKeys = true;
        if (!this.subKeyList.contains(key)) {
            this.subKeyList.add(key);
        }
        // The lookup key is key and check joined with no separator. For example, ("state", "1") is
        // stored as "state1". Also, ("ab", "c") and ("a", "bc") share the slot "abc".
        this.subKeyValues.put(key + check, value);
    }

    public final String getSubKeyValue(DataMap map) {
        String result = null;
        // Returns null when no subkey was ever added, without touching map. Otherwise map must be
        // non-null.
        if (this.hasSubKeys) {
            for (String key : this.subKeyList) {
                // Each subkey is looked up with the value it holds in map. For example, after
                // addSubKey("state", "1", "Online"), a map with state = "1" finds "state1" →
                // "Online". Keys are tried in insertion order and the last match wins.
                if (this.subKeyValues.get(key + map.getString(key)) != null) {
                    result = this.subKeyValues.get(key + map.getString(key));
                }
            }
        }
        return result;
    }

    public final String getSparseName(int num) {
        // Returns null for any number without a stored name.
        if (this.sparseNames == null) {
            return null;
        }
        return this.sparseNames.get(num, null);
    }

    public final void putLocal(String key, String value) {
        this.localMap.put(key, value);
    }

    public final boolean hasLocal(String key) {
        // True even when the stored value is null, so this tells an absent key apart from a null
        // value that getLocal() cannot distinguish.
        return this.localMap.containsKey(key);
    }

    public final String getLocal(String key) {
        return this.localMap.get(key);
    }
}
