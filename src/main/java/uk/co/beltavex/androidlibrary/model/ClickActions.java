package uk.co.beltavex.androidlibrary.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes one menu or bar item (label, button, image, spacer ...) that ViewBuilder turns into a
 * view, together with the events posted when it is clicked and the rules that decide whether a
 * popup shows it. Strings stay null until set.
 *
 * @name Clickable item model
 */
public final class ClickActions implements Serializable {

    /**
     * The widget code that selects the kind of view (for example 5683457 label, 4692169 image
     * button).
     */
    private int sortOrder;
    /**
     * The theme style key.
     */
    private String value;
    /**
     * The text shown on the item.
     */
    private String description;
    /**
     * The icon key (ICON_*). Null means no icon.
     */
    private String category;
    private int iconResId;
    /**
     * The height dimension key.
     */
    private String note;
    /**
     * The width dimension key.
     */
    private String targetName;
    /**
     * Used as the layout weight.
     */
    private float opacity;
    private int priority;
    private String mode;
    private Object tag;
    /**
     * Stays null until addTag() is called.
     */
    private ArrayList<Integer> extraCodes;
    public boolean useObjects = false;

    /**
     * @name Handlers
     * Events by click type ("CLICK", "CLICK_LONG"), then by state name.
     */
    private HashMap<String, Map<String, ArrayList<Object>>> handlers = new HashMap<>();

    /**
     * @name Rules
     * keys, codes and labels are parallel lists; index i in each describes the same rule.
     */
    public boolean hasEntries = false;
    private ArrayList<String> keys = new ArrayList<>();
    private ArrayList<Integer> codes = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();

    /*
    TYPE
     */

    public final void setSortOrder(int code) {
        this.sortOrder = code;
    }

    /**
     * Same as setSortOrder().
     *
     * @sa setSortOrder()
     */
    public final void setType(int code) {
        this.sortOrder = code;
    }

    public final int getSortOrder() {
        return this.sortOrder;
    }

    /*
    STYLE
     */

    public final void setValue(String str) {
        this.value = str;
    }

    /**
     * Same as setValue().
     *
     * @sa setValue()
     */
    public final void setStyle(String str) {
        this.value = str;
    }

    public final String getValue() {
        return this.value;
    }

    /*
    TEXT AND ICON
     */

    public final void setDescription(String str) {
        this.description = str;
    }

    /**
     * Same as setDescription().
     *
     * @sa setDescription()
     */
    public final void setLabel(String str) {
        this.description = str;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setCategory(String str) {
        this.category = str;
    }

    public final String getCategory() {
        return this.category;
    }

    public final void setIconResId(int resId) {
        this.iconResId = resId;
    }

    public final int getIconResId() {
        return this.iconResId;
    }

    /*
    SIZE
     */

    public final void setNote(String str) {
        this.note = str;
    }

    /**
     * Same as setNote().
     *
     * @sa setNote()
     */
    public final void setHeightDimen(String str) {
        this.note = str;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setTargetName(String str) {
        this.targetName = str;
    }

    /**
     * Same as setTargetName().
     *
     * @sa setTargetName()
     */
    public final void setWidthDimen(String str) {
        this.targetName = str;
    }

    public final String getTargetName() {
        return this.targetName;
    }

    public final void setOpacity(float weight) {
        this.opacity = weight;
    }

    public final float getOpacity() {
        return this.opacity;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final String getMode() {
        return this.mode;
    }

    /**
     * The tag ViewBuilder gives the item's view, so a fragment can find it, for example CHAT_SEND.
     */
    public final void setMode(String str) {
        this.mode = str;
    }

    /*
    TAGS
     */

    /**
     * Store the data key used to bind a record value to the item's text.
     */
    public final void setTag(Object data) {
        this.tag = data;
    }

    public final String getTag() {
        // The tag is read as a string key, so data set here must be a String or null.
        return (String) this.tag;
    }

    public final void addTag(Integer code) {
        if (this.extraCodes == null) {
            this.extraCodes = new ArrayList<>();
        }
        this.extraCodes.add(code);
    }

    public final ArrayList<Integer> getExtraCodes() {
        return this.extraCodes;
    }

    /*
    HANDLERS
     */

    /**
     * Add an event (or a state entry name) to post when the item is clicked in a state.
     *
     * @param type  The click type, "CLICK" or "CLICK_LONG".
     * @param state The state name, for example ":STATE_DEFUALT" or ":STATE_ALL".
     * @param event The event to post.
     */
    public final void addHandler(String type, String state, Object event) {
        if (!this.handlers.containsKey(type)) {
            this.handlers.put(type, new HashMap<String, ArrayList<Object>>());
        }
        Map<String, ArrayList<Object>> byState = this.handlers.get(type);
        if (!byState.containsKey(state)) {
            byState.put(state, new ArrayList<Object>());
        }
        byState.get(state).add(event);
    }

    /**
     * Add an event to post on a click in the default state.
     *
     * @sa addHandler()
     */
    public final void setDefaultHandler(Object event) {
        addHandler("CLICK", ":STATE_DEFUALT", event);
    }

    /**
     * Returns the internal map of events by state for a click type, or null when none was added.
     */
    public final Map<String, ArrayList<Object>> getHandlers(String type) {
        return this.handlers.get(type);
    }

    /*
    RULES
     */

    /**
     * Add a visibility rule.
     *
     * @param key   The name of the define the rule tests.
     * @param code  The kind of test.
     * @param label The value (or second define name) tested against.
     */
    public final void addEntry(String key, Integer code, String label) {
        this.hasEntries = true;
        this.keys.add(key);
        this.codes.add(code);
        this.labels.add(label);
    }

    public final ArrayList<String> getKeys() {
        return this.keys;
    }

    public final ArrayList<Integer> getCodes() {
        return this.codes;
    }

    public final ArrayList<String> getLabels() {
        return this.labels;
    }
}
