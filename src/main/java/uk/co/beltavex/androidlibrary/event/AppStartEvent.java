package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class AppStartEvent extends BaseEvent implements Serializable {

    public int type;
    public String message;
    public String number;
}
