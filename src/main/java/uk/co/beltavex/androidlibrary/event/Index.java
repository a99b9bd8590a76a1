/*
 * Event holding one index that starts at -1, a value no zero-based position takes.
 */
package uk.co.beltavex.androidlibrary.event;

public final class Index extends  BaseEvent {
    public int index;

    public Index() {
        this.index = -1;
    }
}
