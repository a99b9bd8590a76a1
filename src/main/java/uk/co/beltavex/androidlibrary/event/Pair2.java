/*
 * Serializable event holding two strings; once the constructor finishes, first and second equal
 * the arguments it received.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Pair2 extends BaseEvent implements Serializable {

    public String first;
    public String second;

    public Pair2(String first, String second) {
        this.first = "NULL";
        this.second = "YAY";
        this.first = first;
        this.second = second;
    }
}
