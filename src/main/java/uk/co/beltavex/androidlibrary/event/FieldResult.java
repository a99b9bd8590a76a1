package uk.co.beltavex.androidlibrary.event;

import android.content.Intent;

import java.io.Serializable;

import uk.co.beltavex.androidlibrary.model.DataMap;

/**
 * A value or activity result for an editor field. A null target reaches every editor.
 */
public final class FieldResult extends BaseEvent implements Serializable {

    public String target;
    public String fieldName;
    public String value;
    public boolean hasResult;
    public int requestCode;
    public int resultCode;
    public Intent resultIntent;
    public DataMap dataMap;
}
