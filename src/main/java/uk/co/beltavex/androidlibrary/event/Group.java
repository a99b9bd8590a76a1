/*
 * Serializable event naming a list of DataMap items; the list is not created here, so it is null
 * until assigned.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.model.DataMap;

public final class Group extends BaseEvent implements Serializable {

    public String name;
    public ArrayList<DataMap> items;
}
