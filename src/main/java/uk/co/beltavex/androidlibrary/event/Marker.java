/*
 * Serializable event pairing an integer index with a string key.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Marker extends BaseEvent implements Serializable {
    public int index;
    public String key;
}
