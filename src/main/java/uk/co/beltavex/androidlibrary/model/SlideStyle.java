package uk.co.beltavex.androidlibrary.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The look of one state of a view map: its layout, colours, and for each view id its text, image,
 * animation and click payload. Values looked up by a view id that has none read as null or 0.
 *
 * @name View map style model
 */
public final class SlideStyle implements Serializable {

    private int layoutId;
    private int backgroundColor;
    private int textColor;
    private int[] slideIds = new int[0];
    private HashMap<Integer, String> extraTexts = new HashMap<>();
    private HashMap<Integer, Integer> imageIds = new HashMap<>();
    /**
     * @name Animation
     * By view id: the animation resource (titleIds), the start offset (iconIds) and the duration
     * (descriptionIds), both in milliseconds.
     */
    private HashMap<Integer, Integer> titleIds = new HashMap<>();
    private HashMap<Integer, Long> iconIds = new HashMap<>();
    private HashMap<Integer, Long> descriptionIds = new HashMap<>();
    private HashMap<Integer, Object> payloads = new HashMap<>();

    public final int getLayoutId() {
        return this.layoutId;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final int[] getSlideIds() {
        return this.slideIds;
    }

    public final String getExtraText(int id) {
        return this.extraTexts.get(id);
    }

    public final int getImageId(int id) {
        Integer value = this.imageIds.get(id);
        return value == null ? 0 : value;
    }

    public final int getTitleId(int id) {
        Integer value = this.titleIds.get(id);
        return value == null ? 0 : value;
    }

    public final long getIconId(int id) {
        Long value = this.iconIds.get(id);
        return value == null ? 0L : value;
    }

    public final long getDescriptionId(int id) {
        Long value = this.descriptionIds.get(id);
        return value == null ? 0L : value;
    }

    /**
     * @return Object The event posted when the view with this id is clicked, or null.
     */
    public final Object getPayload(int viewId) {
        return this.payloads.get(viewId);
    }
}
