/*
 * Serializable event describing an entry by kind, title, subtitle and icon name, with kind
 * starting at 0.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Mapping extends BaseEvent implements Serializable {

    public int kind;
    public String title;
    public String subtitle;
    public String icon;

    public Mapping() {
        this.kind = 0;
    }

    /**
     * Builds a filled instance in one call, copying title, subtitle and icon onto a new Mapping
     * with kind 0.
     */
    public static Mapping create(int flag, String title, String subtitle, String icon) {
        Mapping mapping = new Mapping();
        mapping.kind = 0;
        mapping.title = title;
        mapping.subtitle = subtitle;
        mapping.icon = icon;
        return mapping;
    }
}
