package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class PageSelectEvent extends BaseEvent implements Serializable {
}
