package uk.co.beltavex.androidlibrary.event;

import android.content.Intent;

import java.io.Serializable;

/**
 * Asks the activity to start intent for a result, or to post event. requestCode, tag and field
 * tell the result where to go back to.
 */
public final class ChooserEvent extends BaseEvent implements Serializable {

    public Intent intent;
    public int requestCode;
    public String field;
    public Object event;
}
