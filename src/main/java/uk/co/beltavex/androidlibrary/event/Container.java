/*
 * Serializable event that pairs one DataMap item with a ViewConfig handler, each set and read
 * through its own accessor. Neither is set on construction, so both getters return null until the
 * matching setter runs.
 */
package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.ViewConfig;

public class Container extends BaseEvent implements Serializable {
    private DataMap item;
    private ViewConfig handler;

    public final void setItem(DataMap item) {
        this.item = item;
    }

    public final DataMap getItem() {
        return this.item;
    }

    public final void setHandler(ViewConfig handler) {
        this.handler = handler;
    }

    public final ViewConfig getHandler() {
        return this.handler;
    }
}
