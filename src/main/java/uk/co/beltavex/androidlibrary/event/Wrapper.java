/*
 * Serializable event wrapping the DataMap given to its constructor, with a count that starts at 0.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

import uk.co.beltavex.androidlibrary.model.DataMap;

public final class Wrapper extends BaseEvent implements Serializable {

    public DataMap data;
    public int count;

    public Wrapper(DataMap item) {
        this.count = 0;
        this.data = item;
    }

}
