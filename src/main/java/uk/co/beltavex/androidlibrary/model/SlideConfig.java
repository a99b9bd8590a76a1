package uk.co.beltavex.androidlibrary.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A form or record configuration: its fields in order, its flags and the events posted after a
 * save. Strings stay null until set.
 *
 * @name Form configuration model
 */
public final class SlideConfig implements Serializable {

    private ArrayList<Element> fields = new ArrayList<>();
    /**
     * The key the config is registered under.
     */
    private String label;
    private String name;
    private String placeholder;
    /**
     * {source, target} key pairs.
     */
    private ArrayList<String[]> stringArrays = new ArrayList<>();
    private ViewConfig topLeftC;
    public boolean enabled = false;
    public boolean visible = false;
    public boolean showTitle = false;
    public boolean nameSet = false;
    public boolean hasGroups = false;
    public boolean autoAdvance = false;
    /**
     * Events posted after the record is saved.
     */
    public ArrayList<Object> items = new ArrayList<>();

    public final void addField(Element field) {
        this.fields.add(field);
    }

    /**
     * Returns the internal list, so caller changes affect this config.
     */
    public final ArrayList<Element> getFields() {
        return this.fields;
    }

    /**
     * Find a field by its key.
     *
     * @param key The field key.
     * @return Element The first field with that key, or null.
     */
    public final Element findField(String key) {
        for (Element field : this.fields) {
            if (key.equals(field.getKey())) {
                return field;
            }
        }
        return null;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getName() {
        return this.name;
    }

    public final void setShowTitle(boolean flag) {
        this.showTitle = flag;
    }

    public final String getPlaceholder() {
        return this.placeholder;
    }

    /**
     * Names the record's list field, for example the recipients of a message.
     */
    public final void setPlaceholder(String str) {
        this.placeholder = str;
    }

    public final ArrayList<String[]> getStringArrays() {
        return this.stringArrays;
    }

    public final ViewConfig getTopLeftC() {
        return this.topLeftC;
    }

    /**
     * The row binding of a record list entry of this kind (ListEditorView).
     */
    public final void setTopLeftC(ViewConfig row) {
        this.topLeftC = row;
    }
}
