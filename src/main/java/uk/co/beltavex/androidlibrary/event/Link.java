/*
 * Serializable event holding three DataMap slots, main, secondary and tertiary, plus a title and
 * subtitle, all unset on construction.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

import uk.co.beltavex.androidlibrary.model.DataMap;

public class Link  extends BaseEvent implements Serializable {

    public DataMap  main;
    public DataMap  secondary;
    public DataMap  tertiary;
    public String   title;
    public String   subtitle;
}
