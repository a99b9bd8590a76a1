/*
 * Describes one view: id, label, name and type, layout, icon, text fields, menu items, a preset
 * ViewConfig, arguments and query records. Several setters also raise a public flag (hasRecords,
 * hasNames, hasTarget, selected, hasFlag), so each flag shows that its setter ran at least once;
 * none is cleared in this class. Arguments are kept as parallel name and value lists exposed as
 * arrays. Records live in two lists: records, paired by index with keys and values through
 * addRecord, and recordList, which getRecordList seeds with a blank record.
 */
package uk.co.beltavex.androidlibrary.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ViewDefinition implements Serializable {
    private String label;
    private ArrayList<String> keys;
    private ArrayList<String> values;
    private ArrayList<QueryDefinition> records;
    public boolean hasRecords;

    public final void setLabel(String s) {
        label = s;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * keys, records and values stay parallel, so index i of each belongs to one record.
     */
    public final void addRecord(String s, QueryDefinition querydefinition,
                                String s1) {
        hasRecords = true;
        keys.add(s);
        records.add(querydefinition);
        values.add(s1);
    }

    public final ArrayList<String> getKeys() {
        return keys;
    }

    public final ArrayList<QueryDefinition> getRecords() {
        return records;
    }

    public final ArrayList<String> getValues() {
        return values;
    }
    private ArrayList<String> aliases;

    public final void addAlias(String s) {
        aliases.add(s);
    }

    public boolean hasFlag;
    public boolean hasNames;

    /**
     * Sets hasFlag to true whatever the argument, so passing false does not clear it.
     */
    public final void setFlag(boolean flag) {
        hasFlag = true;
    }

    private String id;

    public final void setId(String s) {
        id = s;
    }

    public final String getId() {
        return id;
    }

    private String name;
    private String type;

    /**
     * Only the first two arguments are stored.
     */
    public final void setNameAndType(String s, String s1, String s2, String s3) {
        hasNames = true;
        name = s;
        type = s1;
    }

    public final String getName() {
        return name;
    }

    public final String getType() {
        return type;
    }
    private String layout;
    private String icon;

    public final void setLayout(String s) {
        layout = s;
    }

    public final String getLayout() {
        return layout;
    }

    public final void setIcon(String s) {
        icon = s;
    }

    public final String getIcon() {
        return icon;
    }
    private ArrayList<String> tagNames;
    private ArrayList<String> tagAliases;
    private Map<String, String> options;

    public final void addTagName(String s) {
        tagNames.add(s);
    }

    public final ArrayList<String> getTagNames() {
        return tagNames;
    }

    /**
     * Appends s to tagAliases; the options map is not touched.
     */
    public final void addOption(String s) {
        addTagAlias(s, null);
    }

    private void addTagAlias(String s, String s1) {
        tagAliases.add(s);
    }

    private String url;
    private String thumbnail;
    private int mode;
    public boolean enabled;

    /**
     * Setting either the url or the thumbnail marks the view as having a target.
     */
    public final void setUrl(String s) {
        hasTarget = true;
        url = s;
    }

    public final String getUrl() {
        return url;
    }

    public final void setThumbnail(String s) {
        hasTarget = true;
        thumbnail = s;
    }

    public final String getThumbnail() {
        return thumbnail;
    }

    public boolean hasTarget;

    public final void setMode(int i) {
        mode = i;
    }

    public final int getMode() {
        return mode;
    }

    public final void setEnabled(boolean flag) {
        enabled = flag;
    }

    private ArrayList<DataMap> menuItems;
    public boolean selected;

    /**
     * Adding any menu item marks the view selected.
     */
    public final void addMenuItem(DataMap datamap) {
        selected = true;
        menuItems.add(datamap);
    }

    public final ArrayList<DataMap> getMenuItems() {
        return menuItems;
    }
    private String hint;

    public final void setHint(String s) {
        hint = s;
    }

    public final String getHint() {
        return hint;
    }
    private String message;

    public final void setMessage(String s) {
        message = s;
    }

    public final String getMessage() {
        return message;
    }
    private String caption;

    public final void setCaption(String s) {
        caption = s;
    }

    public final String getCaption() {
        return caption;
    }
    private String footer;

    public final String getFooter() {
        return footer;
    }
    private String header;

    public final void setHeader(String s) {
        header = s;
    }

    public final String getHeader() {
        return header;
    }
    private String subheader;

    public final void setSubheader(String s) {
        subheader = s;
    }

    public final String getSubheader() {
        return subheader;
    }
    private ArrayList<String> argNames;
    private ArrayList<String> argValues;
    private ArrayList<Integer> argFlags;

    /**
     * argFlags is not cleared, so flags outlive a clear.
     */
    public final void clearArgs() {
        argNames.clear();
        argValues.clear();
    }

    /**
     * The first argument goes into argValues and the second into argNames; the shared index pairs
     * them.
     */
    public final void addArg(String s, String s1) {
        argValues.add(s);
        argNames.add(s1);
    }

    public final String[] getArgNames() {
        // Returns null rather than an empty array when there are no arguments.
        return argNames.size() != 0 ? argNames.toArray(new String[argNames.size()]) : null;
    }

    public final String[] getArgValues() {
        return argValues.size() != 0 ? argValues.toArray(new String[argValues.size()]) : null;
    }

    /**
     * Replaces the name at index i while keeping its position; i must be below the current size.
     */
    public final void setArg(int i, String s) {
        argNames.remove(i);
        argNames.add(i, s);
    }

    public final void addArgFlag(int i) {
        argFlags.add(Integer.valueOf(i));
    }

    public final ArrayList<Integer> getArgFlags() {
        return argFlags;
    }
    private DataMap menuItem;

    public final void setMenuItem(DataMap datamap) {
        menuItem = datamap;
    }

    public final DataMap getMenuItem() {
        return menuItem;
    }
    private ViewConfig preset;

    public final void setPreset(ViewConfig viewconfig) {
        preset = viewconfig;
    }

    public final ViewConfig getPreset() {
        return preset;
    }
    /**
     * Separate from records; filled only through addRecordItem and the blank record created by
     * getRecordList.
     */
    private ArrayList<QueryDefinition> recordList;

    // Never returns an empty list: a blank record is created on first access
    public final ArrayList<QueryDefinition> getRecordList() {
        if (recordList.size() == 0) {
            recordList.add(new QueryDefinition());
        }
        return recordList;
    }

    public final void addRecordItem(QueryDefinition querydefinition) {
        recordList.add(querydefinition);
    }

    public final QueryDefinition getFirstRecord() {
        // Going through getRecordList means an empty list gets a blank record instead of throwing.
        return getRecordList().get(0) != null ? getRecordList().get(0) : null;
    }

    /**
     * Text fields start as empty strings and flags as false.
     */
    public ViewDefinition() {
        label = "";
        keys = new ArrayList();
        values = new ArrayList();
        records = new ArrayList();
        aliases = new ArrayList();
        tagNames = new ArrayList();
        tagAliases = new ArrayList();
        options = new HashMap();
        enabled = false;
        selected = false;
        menuItems = new ArrayList();
        hint = "";
        message = "";
        caption = "";
        footer = "";
        header = "";
        subheader = "";
        new ArrayList();
        argNames = new ArrayList();
        argValues = new ArrayList();
        argFlags = new ArrayList();
        recordList = new ArrayList();
    }
}
