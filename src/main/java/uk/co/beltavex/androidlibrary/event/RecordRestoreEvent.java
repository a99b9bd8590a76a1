package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class RecordRestoreEvent extends BaseEvent implements Serializable {

    public String screen;
}
