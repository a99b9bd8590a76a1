/*
 * Serializable event with a unit, a width and a scale factor that starts at 1.0.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Scale extends BaseEvent implements Serializable {

    public String unit;
    public int width;
    public double scale;

    public Scale() {
        this.scale = 1.0d;
    }
}
