package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

/**
 * An action that a data dialog tags with its table id and record before posting.
 */
public final class RecordAction extends BaseEvent implements Serializable {

    public String tableId;
}
