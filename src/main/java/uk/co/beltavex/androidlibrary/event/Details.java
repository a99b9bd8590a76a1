/*
 * Serializable event bundling a code, title, subtitle, message, url and enabled flag, all left at
 * Java defaults.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

public class Details extends BaseEvent  implements Serializable {
    public int code;
    public String title;
    public String subtitle;
    public String message;
    public String url;
    public boolean enabled;
}
