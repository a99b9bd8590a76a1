package uk.co.beltavex.androidlibrary.event;

import android.view.View;

import java.io.Serializable;

public final class ViewEvent extends BaseEvent implements Serializable {

    public View view;
}
