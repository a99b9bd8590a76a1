/*
 * Serializable event holding session text plus priority, seed, timeout and retry settings; timeout
 * starts at -1, retries at 0 and priority at 1.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;
import java.util.Random;

public final class Session extends BaseEvent implements Serializable {

    public String detail;
    public String text;
    public String title;
    public int priority;
    public int seed;
    public int timeout;
    public int retries;

    public Session() {
        // Seeds Random with the current time and draws from 0 to 999998, so two sessions made in
        // the same millisecond get the same seed.
        this.seed = new Random(System.currentTimeMillis()).nextInt(999999);
        this.timeout = -1;
        this.retries = 0;
        this.priority = 1;
    }
}
