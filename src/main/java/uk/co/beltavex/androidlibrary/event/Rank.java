/*
 * Serializable event storing the priority passed to its constructor as value.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Rank extends BaseEvent implements Serializable {

    public int value;

    public Rank(int priority) {
        this.value = priority;
    }
}
