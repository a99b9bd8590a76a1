package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class FragmentActionEvent extends BaseEvent implements Serializable {

    public int action;
    public String fragmentTag;

    public FragmentActionEvent(int action, String fragmentTag) {
        this.action = action;
        this.fragmentTag = fragmentTag;
    }
}
