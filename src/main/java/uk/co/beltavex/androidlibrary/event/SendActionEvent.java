package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class SendActionEvent extends BaseEvent implements Serializable {

    public int action;
    public String personNumber;
    public String message;
}
