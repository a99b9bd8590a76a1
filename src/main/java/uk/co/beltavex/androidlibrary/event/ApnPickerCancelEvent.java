package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class ApnPickerCancelEvent extends BaseEvent implements Serializable {
}
