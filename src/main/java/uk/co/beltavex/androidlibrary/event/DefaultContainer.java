/*
 * Container subtype that adds no state or behaviour of its own.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class DefaultContainer extends Container implements Serializable {
}
