package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class MmsSavedEvent extends BaseEvent implements Serializable {

    public String path;
}
