/*
 * Serializable event carrying names and values arrays, a QueryDefinition handler and a list of
 * extra objects, all unset on construction.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.model.QueryDefinition;

public final class Pairs extends  BaseEvent implements Serializable {

    public String[] names;
    public String[] values;
    public QueryDefinition handler;
    public ArrayList<Object> extras;
}
