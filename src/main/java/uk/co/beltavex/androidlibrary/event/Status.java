/*
 * Serializable event reporting a level, text and active and cancelled flags; level starts at 0 and
 * cancelled at false.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Status extends BaseEvent  implements Serializable {

    public int     level;
    public boolean cancelled;
    public String  text;
    public boolean active;

    public Status() {
        this.level = 0;
        this.cancelled = false;
    }
}
