/*
 * Serializable event with a name, a DataMap created empty on construction, and an item list that
 * stays null until assigned.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.model.DataMap;

public final class Holder extends BaseEvent implements Serializable {

    public String name;
    public DataMap  data;
    public ArrayList<Object> items;
    public Holder() {
        this.data = new DataMap();
    }

}
