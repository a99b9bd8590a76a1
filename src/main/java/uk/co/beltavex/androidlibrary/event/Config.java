/*
 * Serializable event carrying a description, mode, limit and three text fields; a new instance
 * starts with mode 1, limit 0 and an empty description.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Config extends BaseEvent implements Serializable {

    public String description;
    public int mode;
    public int limit;
    public String text;
    public String hint;
    public String tooltip;

    public Config() {
        this.mode = 1;
        this.limit = 0;
        this.description = "";
    }
}
