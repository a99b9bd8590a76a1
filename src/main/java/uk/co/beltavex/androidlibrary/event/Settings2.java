/*
 * Serializable event gathering title, subtitle, message, url and label text, a DataMap, width,
 * height and padding, and seven boolean switches, all left at Java defaults; the constructor sets
 * showIcon and expanded to false, which they already are.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

import uk.co.beltavex.androidlibrary.model.DataMap;

public final class Settings2 extends BaseEvent implements Serializable {

    public String title;
    public String subtitle;
    public String message;
    public String url;
    public String label;
    public DataMap data;
    public boolean cancelable;
    public int width;
    public int height;
    public int padding;
    public boolean enabled;
    public boolean checked;
    public boolean selected;
    public boolean showIcon;
    public boolean expanded;
    public boolean dismissable;

    public Settings2() {
        this.showIcon = false;
        this.expanded = false;
    }
}
