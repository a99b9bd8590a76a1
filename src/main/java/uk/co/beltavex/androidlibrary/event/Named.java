/*
 * Serializable event keeping a private name behind a setter and getter; getName returns null until
 * setName runs.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Named extends BaseEvent implements Serializable {
    private String name;

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDefaultName() {
        return null;
    }
}
