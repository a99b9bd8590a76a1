package uk.co.beltavex.androidlibrary.event;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A preference write: values when it has entries, otherwise key and value. values starts empty.
 */
public final class ThemeLinkItem extends BaseEvent implements Serializable {

    public String key;
    public String value;
    public HashMap<String, String> values;

    public ThemeLinkItem() {
        this.values = new HashMap<>();
    }
}
