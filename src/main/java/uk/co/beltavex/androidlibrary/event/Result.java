/*
 * Serializable event reporting an outcome as a code, a boolean flag and an arbitrary payload, all
 * three taken from the constructor arguments.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public final class Result extends BaseEvent implements Serializable {

    public boolean flag;
    public Object payload;
    public int code;

    public Result(int code, boolean flag, Object data) {
        this.flag = false;
        this.payload = data;
        this.code = code;
        this.flag = flag;
    }
}
