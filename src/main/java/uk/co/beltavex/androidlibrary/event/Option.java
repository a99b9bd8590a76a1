/*
 * Serializable event pairing a name with an enabled flag.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public class Option extends BaseEvent implements Serializable {
    public String name;
    public boolean enabled;
}
