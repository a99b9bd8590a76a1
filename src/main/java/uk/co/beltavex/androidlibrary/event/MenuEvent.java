package uk.co.beltavex.androidlibrary.event;

import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.model.ClickActions;

/**
 * A popup menu: its items in the order added, a position type code (0 keeps the popup's current
 * one), the separator style key and the view it is shown from. The setters come in several names
 * that store the same value, as the menu builders use them. The width, gravity and title the
 * builders set are not kept: the popup does not use them.
 */
public class MenuEvent extends BaseEvent implements Serializable {

    public View anchor;
    private ArrayList<ClickActions> items = new ArrayList<>();
    private int positionType;
    private String separatorStyle;

    public final ArrayList<ClickActions> getItems() {
        return items;
    }

    public final void addItem(ClickActions item) {
        items.add(item);
    }

    public final void addAction(ClickActions item) {
        items.add(item);
    }

    public final void addButton(ClickActions item) {
        items.add(item);
    }

    public final int getPositionType() {
        return positionType;
    }

    public final void setType(int positionType) {
        this.positionType = positionType;
    }

    public final void setLayoutId(int positionType) {
        this.positionType = positionType;
    }

    public final void setId(int positionType) {
        this.positionType = positionType;
    }

    /**
     * Replaces the position type; a later call wins.
     */
    public final void addAttribute(int positionType) {
        this.positionType = positionType;
    }

    public final String getSeparatorStyle() {
        return separatorStyle;
    }

    public final void setDividerStyle(String style) {
        this.separatorStyle = style;
    }

    public final void setStyle(String style) {
        this.separatorStyle = style;
    }

    public final void setTag(String style) {
        this.separatorStyle = style;
    }

    public final void setWidth(String dimen) {
    }

    public final void setWidthDimen(String dimen) {
    }

    public final void setDimension(String dimen) {
    }

    public final void setGravity(int gravity) {
    }

    public final void setPriority(int gravity) {
    }

    public final void setTitle(String title) {
    }
}
