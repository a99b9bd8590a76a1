/*
 * Serializable event with no fields, whose only content is its type.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Empty extends BaseEvent  implements Serializable {
}
