package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

/**
 * code 50 downloads url, 0 opens it as an image.
 */
public final class ExternalOperationEvent extends BaseEvent implements Serializable {

    public int code;
    public String url;
}
