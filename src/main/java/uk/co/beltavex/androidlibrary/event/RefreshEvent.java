package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

/**
 * A table changed. table is the table's sort-order key; null refreshes every list.
 */
public final class RefreshEvent extends BaseEvent implements Serializable {

    public String table;
}
