package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

import uk.co.beltavex.androidlibrary.model.DataMap;

/**
 * A log record to send to the server; type names the log, e.g. TYPE_MMS_LOG.
 */
public final class ActionRequest extends BaseEvent implements Serializable {

    public String type;
    public DataMap data;
}
