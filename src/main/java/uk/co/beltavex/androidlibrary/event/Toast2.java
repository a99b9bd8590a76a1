/*
 * Event describing a notice to show: type, colours, icon name, timing, title and message, three
 * button labels, and action and button lists.
 */
package uk.co.beltavex.androidlibrary.event;

import java.util.ArrayList;

public final class Toast2 extends BaseEvent {

    public int type;
    public int color;
    public String iconName;
    public boolean dismissable;
    public long duration;
    public String title;
    public String message;
    public String negativeLabel;
    public String neutralLabel;
    public String positiveLabel;
    public ArrayList<Object> actions;
    public ArrayList<Object> buttons;
    public int backgroundColor;
    public int textColor;
    public int animation;
    public long displayTime;
    public boolean sticky;
    public boolean confirm;
    public String action;

    /**
     * Defaults give type 1, the ICON_CIRCLE_INFO icon, dismissable on, duration 50, animation 0
     * and empty action and button lists, so callers can append without a null check; displayTime,
     * the labels and the other colours stay unset.
     */
    public Toast2() {
        this.type = 1;
        this.color = 2948761;
        this.iconName = "ICON_CIRCLE_INFO";
        this.dismissable = true;
        this.duration = 50;
        this.actions = new ArrayList<>();
        this.buttons = new ArrayList<>();
        this.animation = 0;
    }
}
