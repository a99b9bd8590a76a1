/*
 * Collects display data for an event: two query definitions, a title and subtitle, three parallel
 * entry lists, a second set of tagged lists, string pairs and a row limit. Callers fill it through
 * the add and set methods and read it back through getters that return the live lists, not copies.
 * Two public flags record changes: addPair raises modified and setLimit raises dirty, and nothing
 * here clears either one.
 */
package uk.co.beltavex.androidlibrary.event;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.model.QueryDefinition;

public final class Builder extends BaseEvent {

    public boolean dirty;
    public boolean modified;
    public Session config;
    private QueryDefinition primary;
    private QueryDefinition secondary;
    private String title;
    private String subtitle;
    /**
     * keys, values and indexes grow together in addEntry, so position i in each list describes one
     * entry; removing from one list through a getter breaks that alignment.
     */
    private ArrayList<String>   keys;
    private ArrayList<String>   values;
    private ArrayList<Integer>  indexes;

    private ArrayList<String> labels;
    private ArrayList<Integer> colors;
    private ArrayList<String> tags;

    private ArrayList<String[]> pairs;
    /**
     * Starts at 100 in the constructor; setLimit replaces it with no range check.
     */
    private int limit;

    public Builder() {
        this.title = "";
        this.subtitle = "";
        this.keys = new ArrayList();
        this.values = new ArrayList();
        this.indexes = new ArrayList();
        this.labels = new ArrayList();
        this.colors = new ArrayList();
        this.tags = new ArrayList();
        this.pairs = new ArrayList();
        this.limit = 100;
        this.dirty = false;
    }

    public final void setListeners(QueryDefinition primary, QueryDefinition secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public final QueryDefinition getPrimary() {
        return this.primary;
    }

    public final QueryDefinition getSecondary() {
        return this.secondary;
    }

    public final void setTitles(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    /**
     * Appends value to keys, modifier to values and index to indexes, so an entry added as ("a",
     * 3, "b") is read back at the same position from getKeys, getValues and getIndexes.
     */
    public final void addEntry(String value, Integer index, String modifier) {
        this.keys.add(value);
        this.values.add(modifier);
        this.indexes.add(index);
    }

    public final ArrayList<String> getKeys() {
        return this.keys;
    }

    public final ArrayList<String> getValues() {
        return this.values;
    }

    public final ArrayList<Integer> getIndexes() {
        return this.indexes;
    }

    public final void addTagged(String label, Integer index, String tag) {
        this.labels.add(label);
        this.colors.add(index);
        this.tags.add(tag);
    }

    public final void addPair(String key, String value) {
        this.modified = true;
        this.pairs.add(new String[]{key, value});
    }

    public final ArrayList<String[]> getPairs() {
        return this.pairs;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
        this.dirty = true;
    }

    public final int getLimit() {
        return this.limit;
    }
}
