/*
 * Serializable event tying a label, a DataMap, a kind number, an Android View and an arbitrary tag
 * object to one item.
 */
package uk.co.beltavex.androidlibrary.event;

import android.view.View;

import java.io.Serializable;

import uk.co.beltavex.androidlibrary.model.DataMap;

public final class ItemView extends BaseEvent implements Serializable {
    public String label;
    public DataMap data;
    public int kind;
    public View view;
    public Object tag;
}
