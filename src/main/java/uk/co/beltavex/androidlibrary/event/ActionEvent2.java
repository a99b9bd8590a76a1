package uk.co.beltavex.androidlibrary.event;

import android.view.View;

import java.io.Serializable;

import uk.co.beltavex.androidlibrary.model.DataMap;

/**
 * A named action. A null target reaches every receiver; otherwise receivers compare it with
 * their own tag.
 */
public final class ActionEvent2 extends BaseEvent implements Serializable {

    public String action;
    public String type;
    public String target;
    public DataMap data;
    public String recordId;
    public String[] columns;
    public String command;
    public String title;
    public String valueColumn;
    public int index;
    public View sourceView;

    public ActionEvent2() {
    }

    public ActionEvent2(String action) {
        this.action = action;
    }

    /**
     * The origin is not kept: no receiver reads it.
     */
    public final void setOrigin(String origin) {
    }
}
