package uk.co.beltavex.androidlibrary.event;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.model.DataMap;

/**
 * Base of every bus event. Not Serializable; subclasses that are serializable rely on the public
 * no-arg constructor. A delay above 0 makes AppBus hold the event back that many ms, then clear
 * the delay and post it again.
 */
public class BaseEvent {

    public DataMap record;
    public DataMap defines;
    public Object payload;
    public Object followUpEvent;
    public boolean closeSlider;
    public String source;
    public String tag;

    public long delay;
    public long postedAt;
    public long processedAt;
    public long handledAt;

    public ArrayList<Object> events = new ArrayList<>();
    public ArrayList<Object> messages = new ArrayList<>();
    public ArrayList<Object> followUps = new ArrayList<>();

    public BaseEvent() {
    }

    public void setSource(String source) {
        this.source = source;
    }
}
