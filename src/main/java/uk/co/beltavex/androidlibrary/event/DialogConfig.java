package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Config-dialog request. action is TOGGLE, SHOW or DISMISS and starts as SHOW; the event lists
 * and button lists start empty.
 */
public final class DialogConfig extends BaseEvent implements Serializable {

    public String action;
    public String type;
    public String app;
    public int style1;
    public int style2;
    public int layoutId;
    public int width;
    public int height;
    public String title;
    public String message;
    public String icon;
    public String content;
    public ArrayList<Object> showEvents;
    public ArrayList<Object> dismissEvents;
    public ArrayList<String> buttonLabels;
    public ArrayList<String> buttonIcons;
    public ArrayList<String> buttonActions;

    public DialogConfig() {
        this.action = "SHOW";
        this.showEvents = new ArrayList<>();
        this.dismissEvents = new ArrayList<>();
        this.buttonLabels = new ArrayList<>();
        this.buttonIcons = new ArrayList<>();
        this.buttonActions = new ArrayList<>();
    }

    /**
     * Adds one button; the three lists share an index.
     */
    public final void setActions(String label, String icon, String action) {
        this.buttonLabels.add(label);
        this.buttonIcons.add(icon);
        this.buttonActions.add(action);
    }
}
