package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * preEvents are posted before action runs and postEvents after; both start empty.
 */
public final class SystemCommand extends BaseEvent implements Serializable {

    public String action;
    public ArrayList<Object> preEvents;
    public ArrayList<Object> postEvents;

    public SystemCommand() {
        this.preEvents = new ArrayList<>();
        this.postEvents = new ArrayList<>();
    }
}
