/*
 * Serializable event with label, title, subtitle and summary text; only label is initialised, to
 * an empty string.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Info extends BaseEvent implements Serializable {

    public String label;
    public String subtitle;
    public String summary;
    public String title;

    public Info() {
        this.label = "";
    }
}
