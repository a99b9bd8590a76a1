/*
 * Event with no fields and an empty constructor, carrying only its type.
 */
package uk.co.beltavex.androidlibrary.event;

public final class Plain extends BaseEvent {

    public Plain() {

    }
}
