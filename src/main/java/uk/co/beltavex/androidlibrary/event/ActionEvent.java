package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.model.ViewDefinition;

/**
 * Alert or data-dialog request. state 1 shows the dialog and 2 dismisses the one under tag; it
 * starts at 1. The three lists start empty.
 */
public final class ActionEvent extends BaseEvent implements Serializable {

    public int state;
    public String app;
    public ViewDefinition view;
    public String title;
    public String tableId;
    public Table table;
    public ArrayList<String> fieldNames;
    public ArrayList<String> buttonIcons;
    public ArrayList<String> buttonActions;

    public ActionEvent() {
        this.state = 1;
        this.fieldNames = new ArrayList<>();
        this.buttonIcons = new ArrayList<>();
        this.buttonActions = new ArrayList<>();
    }

    /**
     * The table a data dialog reads its field types and labels from.
     */
    public interface Table {
        String getId();

        Schema getSchema();
    }

    public interface Schema {
        int getFieldType(String field);

        String getFieldLabel(String field);
    }
}
