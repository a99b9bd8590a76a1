/*
 * Serializable event carrying a single text string.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Tag extends BaseEvent implements Serializable {

    public String text;
}
