/*
 * Serializable event pairing a label and an integer weight with a DataMap.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

import uk.co.beltavex.androidlibrary.model.DataMap;

public final class Weight extends BaseEvent implements Serializable {

    public String label;

    public int weight;
    public DataMap data;
}
