package uk.co.beltavex.androidlibrary.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.beltavex.androidlibrary.bus.RandomStrings;

/**
 * Implements Serializable, so every object held here must be serializable for Java serialization
 * of an element to succeed. This includes the tag object, entry values, extras, children and
 * style.
 */
public class Element implements Serializable {
    public boolean hasOptionsFlag = false;
    public boolean active;
    public boolean hasSelectable;
    public boolean hasMargin;
    public boolean hasPadding;
    public boolean focusable;
    public boolean checked;
    public boolean highlighted;
    public boolean hasShadow;
    public boolean hasOptions;
    public boolean hasChildren;
    private String key;
    private String displayName;
    private ViewDefinition style;
    private int startIndex;
    private int endIndex;
    private String hintText;
    private int maxLength;
    private String labelText;
    private int inputType;
    private String topLeftA;
    private String topLeftB;
    private String topLeftC;
    private String topLeftD;
    private String secondA;
    private String secondB;
    private String secondC;
    private String secondD;
    private String value;
    private String unit;
    private String format;
    private int priority = 0;
    private int gravity;
    private float offsetX;
    private float offsetY;
    private float blurRadius;
    private int shadowColor;
    private float[] matrix;
    private ArrayList<String> keys = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    private ArrayList<Object> values = new ArrayList<>();
    private Object tag;
    private ViewConfig config;
    private String bgColor;
    private HashMap<String, ArrayList<String>> optionMap = new HashMap<>();
    private HashMap<String, String[]> optionArrays = new HashMap<>();
    // Options only:
    private String[] options;

    private ArrayList<String> entryValues;
    private ArrayList<String> entryKeys;
    private ArrayList<Integer> entryWeights;

    public boolean selected;

    private int count;

    /**
     Default constructor
     */
    public Element() {
        new RandomStrings();
        // The default key comes from RandomStrings.randomString(32); setKey() replaces it. A
        // parent records a child's key when addChild() runs, so a later setKey() on the child is
        // not reflected in the parent's childKeys.
        this.key = RandomStrings.randomString(32);
        this.endIndex = 0;
        // The suffix defaults to a single space, not an empty string.
        this.suffix = " ";
        this.entryValues = new ArrayList<>();
        this.entryKeys = new ArrayList<>();
        this.entryWeights = new ArrayList<>();
        this.children = new ArrayList<>();
        this.childKeys = new ArrayList<>();
        this.count = 0;
        this.selected = false;
        this.specialKeys = new ArrayList<>();
        this.specialEntries = new HashMap<>();
        this.specialIndexes = new HashMap<>();
        this.specialKeyMap = new HashMap<>();
        this.specialValues = new HashMap<>();
        this.state = "";
    }

    public final int getGravity() {
        return this.gravity;
    }

    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Add a local entry containing a value and a label.
     *
     * @param key   A String to identify the entry.
     * @param label A corresponding label for the entry.
     * @param value The value of the entry.
     */
    public final void addEntry(String key, String label, Object value) {
        // keys, labels and values stay index-aligned only while entries are added through
        // addEntry() or addValues(). addValue() adds no label, so after it, label i no longer
        // belongs to key i. For example, with addEntry(a), addValue(b), addEntry(c), labels[1] is
        // c's label.
        this.keys.add(key);
        this.labels.add(label);
        this.values.add(value);
    }

    /**
     * Add a single value to the config list. Lists can be used to drive Android views.
     *
     * @param value The data to append.
     */
    public final void addValue(String key, Object value) {
        // No label is appended here.
        this.keys.add(key);
        this.values.add(value);
    }

    public final void addValues(String[] valueList) {
        for (String aValueList : valueList) {
            // Each string becomes a key with an empty label and a null value.
            this.keys.add(aValueList);
            this.labels.add("");
            this.values.add(null);
        }
    }

    /**
     * Get the key list.
     * @return ArrayList<String> A list of keys.
     */
    public final ArrayList<String> getKeys() {
        // Returns the internal list; getLabels() and getValues() do the same, so caller changes
        // affect this element.
        return this.keys;
    }

    /**
     * Get the labels list.
     * @return ArrayList<String> A list of labels.
     */
    public final ArrayList<String> getLabels() {
        return this.labels;
    }

    /**
     * Get the value list.
     * @return ArrayList<Object> A list of objects.
     */
    public final ArrayList<Object> getValues() {
        return this.values;
    }

    /**
     * Set associated object for tag purposes.
     * @param data The tag object.
     */
    public final void setTagObject(Object data) {
        this.tag = data;
    }

    /**
     * Get associated object.
     * @return Object The tag object.
     */
    public final Object getTagObject() {
        return this.tag;
    }

        /*
        CONF
         */

    public final void addOption(String category, String optionName, String[] values) {
        this.hasOptionsFlag = true;
        // Each category keeps its option names in insertion order; adding the same name twice
        // lists it twice.
        if (!this.optionMap.containsKey(category)) {
            this.optionMap.put(category, new ArrayList<String>());
        }
        this.optionMap.get(category).add(optionName);
        // The arrays are stored under optionName followed by category, with no separator, and a
        // later call for the same pair replaces the array.
        this.optionArrays.put(optionName+category, values);
    }

    public final ArrayList<String> getOptions(String category) {
        // Null for a category that has no options.
        return this.optionMap.get(category);
    }

    public final String[] getOptionArray(String category, String optionName) {
        return this.optionArrays.get(optionName+category);
    }

        /*
    VISIBLE
     */
    public final void setActive(boolean enabled) {
        this.active = enabled;
    }

    /*
    SELECTABLE
     */
    public final void markSelectable(boolean enabled) {
        this.hasSelectable = true;
    }

    /*
    KVC
     */

    public final void setDisplayName(String str) {
        this.displayName = str;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final void setKey(String str) {
        this.key = str;
    }

    public final String getKey() {
        return this.key;
    }

    /*
    MARGIN
     */

    public final void markDirty(boolean enabled) {
        this.hasMargin = true;
    }

    public final void markHidden(boolean enabled) {
        this.hasPadding = true;
    }

    /*
    FOCUSABLE
     */
    public final void setFocusable(boolean enabled) {
        this.focusable = enabled;
    }

    /*
    CHECKABLE
     */
    public final void setChecked(boolean enabled) {
        this.checked = enabled;
    }

    /*
    INDEXES
     */

    public final void setStartIndex(int index) {
        this.startIndex = index;
    }

    public final int getStartIndex() {
        return this.startIndex;
    }

    public final int getEndIndex() {
        return this.endIndex;
    }

    public final void setEndIndex(int index) {
        this.endIndex = index;
    }

    /*
    HIGHLIGHTS
     */

    public final void setHighlighted(boolean enabled) {
        this.highlighted = enabled;
    }

        /*
        STRINGS
         */

    /**
     * @name Persistent view attributes
     */

    /**
     * Assign a hint_key for form fields/text etc.
     *
     * @param str The hint_key text.
     */
    public final void setHintText(String str) {
        this.hintText = str;
    }

    public final String getHintText() {
        return this.hintText;
    }

    /*
    SUFFIX
     */
    private String suffix;

    public final void setSuffix(String str) {
        this.suffix = str;
    }

    public final String getSuffix() {
        return this.suffix;
    }

    /**
     * Sets the 'label' (main heading text) for a view.
     *
     * @param str The label text.
     */
    public final void setLabelText(String str) {
        this.labelText = str;
    }

    public final String getLabelText() {
        return this.labelText;
    }

    public final void setMaxLength(int i) {
        this.maxLength = i;
    }

    public final int getMaxLength() {
        return this.maxLength;
    }

    /**
     * Only the second and fourth strings are kept; the first and third are cleared.
     */
    public final void setTopLeftGroup(String a, String b, String c, String d) {
        this.topLeftA = null;
        this.topLeftB = b;
        this.topLeftC = null;
        this.topLeftD = d;
    }

    public final String getTopLeftA() {
        return this.topLeftA;
    }

    public final String getTopLeftB() {
        return this.topLeftB;
    }

    public final String getTopLeftC() {
        return this.topLeftC;
    }

    public final String getTopLeftD() {
        return this.topLeftD;
    }

    /**
     * Only the second and fourth strings are kept; the first and third are cleared.
     */
    public final void setSecondGroup(String a, String b, String c, String d) {
        this.secondA = null;
        this.secondB = b;
        this.secondC = null;
        this.secondD = d;
    }

    public final String getSecondA() {
        return this.secondA;
    }

    public final String getSecondB() {
        return this.secondB;
    }

    public final String getSecondC() {
        return this.secondC;
    }

    public final String getSecondD() {
        return this.secondD;
    }

    public final void setValue(String i) {
        this.value = i;
    }

    public final void setValueInt(int i) {
        // Stores the decimal text, e.g. 42 → "42" and -7 → "-7".
        this.value = Integer.toString(i);
    }

    public final String getValue() {
        return this.value;
    }

    /**
     * Units can be used to append information to input data such as currency or weight size.
     *
     * @param str The text for the unit.
     */
    public final void setUnit(String str) {
        this.unit = str;
    }

    public final String getUnit() {
        return this.unit;
    }

        /*
        PRIORITIES
         */

    /**
     * Custom format for views.
     *
     * @param str The format string.
     */
    public final void setFormat(String str) {
        this.format = str;
    }

    public final String getFormat() {
        return this.format;
    }

    /**
     * Sets the priority for the view.
     *
     * @param level The priority.
     */
    public final void setPriority(int level) {
        this.priority = level;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setShadowOffsets(int i, int j, int k) {
        // Records offsets and blur, widened to float, but leaves hasShadow false and the color 0.
        // Only setShadow() turns the shadow on.
        this.hasShadow = false;
        this.offsetX = i;
        this.offsetY = j;
        this.blurRadius = k;
        this.shadowColor = 0;
    }

    public final void setShadow(float off_x, float off_y, float blur, int color) {
        this.hasShadow = true;
        this.offsetX = off_x;
        this.offsetY = off_y;
        this.blurRadius = blur;
        this.shadowColor = color;
    }

    public final float getOffsetX() {
        return this.offsetX;
    }

    public final float getOffsetY() {
        return this.offsetY;
    }

    public final float getBlurRadius() {
        return this.blurRadius;
    }

    public final int getShadowColor() {
        return this.shadowColor;
    }

        /*
        OPTIONS
         */
    public final void setOptionsArray(String[] options) {
        this.hasOptions = true;
        this.options = options;
        // Overwrites offsetY, so calling this after setShadow() replaces the shadow's vertical
        // offset.
        this.offsetY = 6.0f;
    }

    public final void putLabel(int chosen, String title) {
        // The key is the decimal text of chosen, and the weight is always 0.
        addListEntry(Integer.toString(chosen), title, 0);
    }

    public final void putLabelPair(String id, String title) {
        addListEntry(id, title, 0);
    }

    /**
     * Allow label arrays within loaded views. Items can be retrieved by their index in the array. This facilitates spinners, controled vocabularies etc. this method is for data that has weights.
     *
     * @param id    A index name for the entry set
     * @param title The item at this position in the entry set
     * @param index A numeric weight for the entry.
     */
    public final void addListEntry(String id, String title, int index) {
        this.entryValues.add(title);
        // A null id falls back to the title, so this method never adds a null key. entryValues,
        // entryKeys and entryWeights stay index-aligned.
        if (id != null) {
            this.entryKeys.add(id);
        } else {
            this.entryKeys.add(title);
        }
        this.entryWeights.add(index);
    }

    /**
     * Retrieves the list of entries for this config item.
     *
     * @return ArrayList<String> a labels.
     */
    public final ArrayList<String> getEntryValues() {
        return this.entryValues;
    }

    /**
     * Retrieves the list of entry keys for this config item.
     *
     * @return ArrayList<String> keys for the labels.
     */
    public final ArrayList<String> getEntryKeys() {
        return this.entryKeys;
    }

    public final String resolveEntry(String key) {
        // Linear search that returns the first match. For example, with keys ["1","2"] and values
        // ["Red","Blue"], "2" → "Blue", while "3" is returned unchanged as "3". A null key throws
        // NullPointerException once any entry exists.
        for (int f=0; f<this.entryKeys.size(); f++) {
            if (this.entryKeys.get(f).contentEquals(key)) {
                return this.entryValues.get(f);
            }
        }
        return key;
    }
        /*
        VALUES
         */

    public final int getZero() {
        return 0;
    }

    public final void setInputType(int type) {
        this.inputType = type;
    }

    public final int getInputType() {
        return this.inputType;
    }

    /**
     * Set a styles class for an element.
     *
     * @param styles The styles object.
     */
    public final void setStyle(ViewDefinition styles) {
        this.style = styles;
    }

    public final ViewDefinition getStyle() {
        return this.style;
    }

    /*
    CHILDREN
     */
    /*
    Children elements can be added to enable nesting.
     */
    private ArrayList<Element> children;
    private ArrayList<String> childKeys;

    public final void addChild(Element child) {
        // hasChildren is set before the child is read, so a null child throws at getKey() with the
        // flag already true. The child's key is copied at this moment.
        this.hasChildren = true;
        this.childKeys.add(child.getKey());
        this.children.add(child);
    }

    public final ArrayList<Element> getChildren() {
        // Returns the internal list of children; modifying it bypasses childKeys.
        return this.children;
    }

    /*
    MATRICES
     */

    /**
     * Assign a transform matrix.
     *
     * @param matrix The transform matrix.
     */
    public final void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    public final float[] getMatrix() {
        return this.matrix;
    }

    /*
    COUNT
     */

    public final void resetCount(int i) {
        this.count = 0;
    }

    public final int getCount() {
        return this.count;
    }

        /*
        VIEW CONFIG
        */

    /**
     * Set the view configuration object. The configuration object contains key-values for the view which act to represent definitions and data.
     *
     * @param conf The view configuration object.
     */
    public final void setConfig(ViewConfig conf) {
        this.config = conf;
    }

    public final ViewConfig getConfig() {
        return this.config;
    }

    public final int getDefaultCount() {
        return 0;
    }

    /*
    SELECTED
     */


    public final void markSelected(boolean selected) {
        this.selected = true;
    }

    /**
     * Sets the element's background color.
     *
     * @param color The color string.
     */
    public final void setBgColor(String color) {
        this.bgColor = color;
    }

    public final String getBgColor() {
        return this.bgColor;
    }

        /*
        SPECIAL
        */
    /*
    Special entries map keys to slide configurations, indexes and data.
     */
    private ArrayList<String> specialKeys = new ArrayList<String>();
    private Map<String, SlideConfig> specialEntries = new HashMap<String, SlideConfig>();
    private Map<String, Integer> specialIndexes = new HashMap<String, Integer>();
    private Map<String, String> specialKeyMap = new HashMap<String, String>();
    private Map<String, Object> specialValues = new HashMap<String, Object>();
    private String state = "";

    /**
     * Adds a special item to the element.
     * @param key     A String, generally a key from model.
     * @param id      A String which links to a local value.
     * @param item    A slide style configuration.
     * @param segment An index for the entry.
     * @param data    The data associated with this special.
     */
    public final void addSpecialEntry(String key, String id, SlideConfig item, int segment, Object data) {
        // specialKeys grows on every call, so it can repeat keys. The maps keyed by id keep only
        // the latest item, segment and data for that id.
        this.specialKeys.add(key);
        this.specialEntries.put(id, item);
        this.specialIndexes.put(id, segment);
        this.specialKeyMap.put(key, id);
        this.specialValues.put(id, data);
    }

    /**
     * Gathers a list of special entry keys.
     * @return ArrayList a list of keys which look up the entries.
     */
    public final ArrayList getSpecialKeys() {
        return this.specialKeys;
    }

    /**
     * Looks up a special entry by its internal association key (id).
     * @param key The association key (id).
     * @return SlideConfig a slide style configuration.
     */
    public final SlideConfig getSpecialEntry(String key) {
        return this.specialEntries.get(key);
    }

    /**
     * Looks up a special entries value by its external reference key.
     * @param key A string which is used to look up the special, not the association key.
     * @return Object a value stored in the special.
     */
    public final Object getSpecialValueByKey(String key) {
        // Two-step lookup: external key → id → value. An unknown key gives a null id, and HashMap
        // returns null for it unless some entry was stored with a null id.
        return specialValues.get(specialKeyMap.get(key));
    }

    /**
     * Looks up a special entries value by its association key (id).
     * @param key The association key (id).
     * @return Object a value stored in the special.
     */
    public final Object getSpecialValue(String key) {
        return specialValues.get(key);
    }

    /**
     * Sets a string state value.
     * @param str The new state.
     */
    public final void setState(String str) {
        this.state = str;
    }

    /**
     * Retrieves the state.
     * @return String the string. State starts empty.
     */
    public final String getState() {
        return this.state;
    }

    /**
     * Finds a special entries index by its association key (id).
     * @param key The association key (id).
     * @return int the index. If the special is not found then -1 is returned.
     */
    public final int indexOfSpecial(String key) {
        // The containsKey check avoids unboxing a missing Integer into int, which would throw
        // NullPointerException; -1 marks an absent special.
        if (specialIndexes.containsKey(key)) {
            return specialIndexes.get(key);
        }
        return -1;
    }

    private Map<String, ArrayList<Object>> extras = new HashMap<String, ArrayList<Object>>();

    /*
     Set once an extra has been added.
     */
    public boolean dirty;

    public final void addExtra(String key, Object data) {
        // dirty is set by any addExtra call and is never cleared in this class.
        this.dirty = true;
        // Each key holds a list whose values accumulate in insertion order; getExtras() returns
        // null for a key never added.
        if (!extras.containsKey(key)) {
            extras.put(key, new ArrayList<Object>());
        }
        extras.get(key).add(data);
    }

    public final ArrayList<Object> getExtras(String key) {
        return extras.get(key);
    }
}
