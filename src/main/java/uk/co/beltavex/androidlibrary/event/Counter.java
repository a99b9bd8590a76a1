/*
 * Serializable event holding a named count that starts at zero.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Counter extends BaseEvent implements Serializable {

    public int count;
    public String name;

    public Counter() {
        this.count = 0;
    }
}
