/*
 * Holds a wide snapshot of UI and Android messaging state, from text and layout values to an
 * Intent, a Message and a Messenger, and can be duplicated through clone. clone delegates to copy,
 * which builds a fresh instance and assigns every field declared in this class from the original.
 * Only view, position, name and key are public; the rest are private and are carried over to a
 * duplicate only through copy.
 */
package uk.co.beltavex.androidlibrary.event;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;

public final class UiState extends BaseEvent implements Serializable, Cloneable {

    /**
     * Builds the duplicate through copy instead of calling super.clone, so no
     * CloneNotSupportedException can arise; the return type stays Object, so callers cast the
     * result to UiState.
     */
    @Override
    public final Object clone() {
        return copy();
    }

    /**
     * Makes a shallow copy: references such as extras, fallback, names, records, choices, args,
     * intent, message, view and parent are shared, so changing a list, array or map through the
     * clone also changes it in the original, while primitives and the string references stay
     * independent per instance. A field added to this class must also be assigned here, or clones
     * will silently hold its default value.
     */
    private UiState copy() {
        UiState clone = new UiState();
        clone.body = this.body;
        clone.intent = this.intent;
        clone.checked = this.checked;
        clone.extras = this.extras;
        clone.visible = this.visible;
        clone.loading = this.loading;
        clone.color = this.color;
        clone.title = this.title;
        clone.offsetY = this.offsetY;
        clone.offsetX = this.offsetX;
        clone.parent = this.parent;
        clone.mimeType = this.mimeType;
        clone.dataString = this.dataString;
        clone.count = this.count;
        clone.cancelable = this.cancelable;
        clone.description = this.description;
        clone.action = this.action;
        clone.category = this.category;
        clone.level = this.level;
        clone.name = this.name;
        clone.key = this.key;
        clone.args = this.args;
        clone.caption = this.caption;
        clone.summary = this.summary;
        clone.maxLines = this.maxLines;
        clone.footer = this.footer;
        clone.view = this.view;
        clone.payload = this.payload;
        clone.extra = this.extra;
        clone.data = this.data;
        clone.index = this.index;
        clone.fallback = this.fallback;
        clone.label = this.label;
        clone.choices = this.choices;
        clone.position = this.position;
        clone.names = this.names;
        clone.records = this.records;
        clone.width = this.width;
        clone.height = this.height;
        clone.gravity = this.gravity;
        clone.enabled = this.enabled;
        clone.event = this.event;
        clone.message = this.message;
        clone.messenger = this.messenger;
        clone.requestCode = this.requestCode;
        clone.resultCode = this.resultCode;
        clone.flags = this.flags;
        clone.priority = this.priority;
        clone.url = this.url;
        clone.text = this.text;
        clone.subtitle = this.subtitle;
        clone.tag = this.tag;
        return clone;
    }

    private int offsetY;
    private int offsetX;
    private String body;
    private Intent intent;
    private String mimeType;
    private String dataString;
    private boolean cancelable;
    private String description;
    private String action;
    private String category;
    private String footer;
    public View view;
    public int position;
    private Object payload;
    private Object extra;
    private Object data;
    private int index;
    private DataMap fallback;
    private String label;
    private String[] choices;
    private ArrayList<String> names;
    private ArrayList<DataMap> records;
    private int width;
    private int height;
    private int gravity;
    private boolean enabled;
    private ViewDefinition event;
    private Message message;
    private Messenger messenger;
    private int requestCode;
    private int resultCode;
    private int flags;
    private int priority;
    private String url;
    private String text;
    private String subtitle;
    private String tag;
    private boolean checked;
    private DataMap extras;
    private boolean visible;
    private boolean loading;
    private int color;
    private String title;
    /**
     * Links to another UiState; copy shares this reference rather than copying the parent, so a
     * clone keeps pointing at the same parent object.
     */
    private UiState parent;
    private int count;
    private int level;
    public String name;
    public String key;
    private String[] args;
    private String caption;
    private String summary;
    private int maxLines;
}
