package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class SliderEvent extends BaseEvent implements Serializable {

    public boolean toggle;
}
