package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class HeaderEvent extends BaseEvent implements Serializable {
}
