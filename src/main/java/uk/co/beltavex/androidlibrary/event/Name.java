/*
 * Serializable event holding a single name string.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Name extends BaseEvent implements Serializable {
    public String name;
}
