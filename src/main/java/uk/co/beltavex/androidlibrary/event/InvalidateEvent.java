package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class InvalidateEvent extends BaseEvent implements Serializable {
}
