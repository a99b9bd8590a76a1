package uk.co.beltavex.androidlibrary.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The layout of one state of a bar or page: its items by group, theme keys, size, orientation and
 * show/hide animation. Strings stay null until set.
 *
 * @name Page layout configuration model
 */
public final class PageConfig implements Serializable {

    private HashMap<Integer, ArrayList<ClickActions>> items = new HashMap<>();
    /**
     * The theme (background) key.
     */
    private String title;
    /**
     * A theme key resolving to a layout resource, used when dirty.
     */
    private String subtitle;
    /**
     * Width and height dimension keys.
     */
    private String primaryText;
    private String secondaryText;
    /**
     * True once a size has been set with setText(); until then the page wraps its content.
     */
    public boolean ready = false;
    public boolean dirty = false;
    /**
     * The orientation, 0 meaning horizontal.
     */
    private int count;
    private int position;
    private ViewConfig listener;

    /**
     * @name Animation
     * stepIndex and durationMillis describe the entrance, intervalMillis the exit.
     */
    private int stepIndex;
    private long durationMillis;
    private long intervalMillis;

    /**
     * Append an item to a group.
     *
     * @param group The group index.
     * @param item  The item.
     */
    public final void addItem(int group, ClickActions item) {
        if (!this.items.containsKey(group)) {
            this.items.put(group, new ArrayList<ClickActions>());
        }
        this.items.get(group).add(item);
    }

    /**
     * @return ArrayList<ClickActions> The internal list of a group's items in the order added, or
     * null when the group has none.
     */
    public final ArrayList<ClickActions> getItems(int group) {
        return this.items.get(group);
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    /**
     * Set the width and height dimension keys, and mark the page ready to use them.
     */
    public final void setText(String width, String height) {
        this.primaryText = width;
        this.secondaryText = height;
        this.ready = true;
    }

    public final String getPrimaryText() {
        return this.primaryText;
    }

    public final String getSecondaryText() {
        return this.secondaryText;
    }

    /**
     * Set the show and hide animations.
     *
     * @param animIn   The entrance animation resource.
     * @param msIn     The entrance duration in milliseconds.
     * @param animOut  The exit animation resource; not kept, as no bar reads it.
     * @param msOut    The exit duration in milliseconds.
     */
    public final void setTiming(int animIn, long msIn, int animOut, long msOut) {
        this.stepIndex = animIn;
        this.durationMillis = msIn;
        this.intervalMillis = msOut;
    }

    public final int getStepIndex() {
        return this.stepIndex;
    }

    public final long getDurationMillis() {
        return this.durationMillis;
    }

    public final long getIntervalMillis() {
        return this.intervalMillis;
    }

    public final void setCount(int num) {
        this.count = num;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getPosition() {
        return this.position;
    }

    public final ViewConfig getListener() {
        return this.listener;
    }
}
