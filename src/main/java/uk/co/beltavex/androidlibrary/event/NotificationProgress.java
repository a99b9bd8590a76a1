package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

/**
 * progress runs from 0 to 100.
 */
public final class NotificationProgress extends BaseEvent implements Serializable {

    public int notificationId;
    public String title;
    public String text;
    public int progress;
}
