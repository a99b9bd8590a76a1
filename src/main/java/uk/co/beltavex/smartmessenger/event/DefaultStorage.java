/*
 * Declares an empty final event type that adds nothing to BaseEvent.
 */
package uk.co.beltavex.smartmessenger.event;

import uk.co.beltavex.androidlibrary.event.BaseEvent;

public final class DefaultStorage extends BaseEvent {
}
