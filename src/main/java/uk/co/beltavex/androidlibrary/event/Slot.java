/*
 * Serializable event holding one index that starts at -1, outside any zero-based position.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Slot extends  BaseEvent implements Serializable {
    public int index;

    public Slot() {
        this.index = -1;
    }
}
