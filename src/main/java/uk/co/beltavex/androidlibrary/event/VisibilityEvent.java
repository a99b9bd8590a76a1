package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class VisibilityEvent extends BaseEvent implements Serializable {

    public int visibility;

    public VisibilityEvent(int visibility) {
        this.visibility = visibility;
    }
}
