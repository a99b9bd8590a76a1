/*
 * Serializable event holding a labelled count that starts at zero.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Count extends BaseEvent implements Serializable {

    public int count;
    public String label;

    public Count() {
        this.count = 0;
    }
}
