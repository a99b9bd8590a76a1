package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

/**
 * Startup work request; mode 1 is usage and ads, 0 maintenance and sync, 10 maintenance only.
 */
public final class DelayedEvent extends BaseEvent implements Serializable {

    public int mode;

    public DelayedEvent(int mode) {
        this.mode = mode;
    }
}
