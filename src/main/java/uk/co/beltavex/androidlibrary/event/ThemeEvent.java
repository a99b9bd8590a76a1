package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class ThemeEvent extends BaseEvent implements Serializable {

    public String app;
}
