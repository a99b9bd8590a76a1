package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class RefreshEvent2 extends BaseEvent implements Serializable {

    public boolean showMenu;
}
