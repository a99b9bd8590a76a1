/*
 * Serializable event carrying one boolean that starts as true.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Flag extends BaseEvent implements Serializable {

    public boolean enabled;

    public Flag() {
        this.enabled = true;
    }
}
