package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

/**
 * state -1 means collapsed; height is in pixels.
 */
public final class LayoutEvent extends BaseEvent implements Serializable {

    public int state;
    public int height;
}
