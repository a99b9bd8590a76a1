/*
 * Serializable event whose constructor stores the given label text.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Label extends BaseEvent implements Serializable {

    public String label;

    public Label(String label, Object o) {
        this.label = label;
    }

}
