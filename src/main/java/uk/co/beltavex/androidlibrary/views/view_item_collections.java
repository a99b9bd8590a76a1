/*
 * A themed horizontal strip of up to five image slots that shows thumbnails for a list of DataMap
 * items. setup builds an inner LinearLayout sized from theme dimensions and fills it with the
 * ImageView slots. setItems then resizes the widget and the slots to the item count, and bindItems
 * loads each item's image with Picasso or a default icon. Items past the fifth are not shown, and
 * an empty list collapses the widget to zero size.
 */
package uk.co.beltavex.androidlibrary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;

public class view_item_collections extends LinearLayout implements View.OnClickListener
{
    private Context context;

    private SparseArray<ImageView> imageViews = new SparseArray<ImageView>();

    private LinearLayout container;
    
    /**
     * Number of slots created; setItems caps the visible count at this.
     */
    private int maxItems = 5;
    
    private int width = 0;
    private int height = 0;
    private int margin = 5;
        
    /**
     * Number of slots sharing the width. It is 1 during setup, so each slot starts at the full
     * theme width.
     */
    private int visibleCount = 1;

    private int[] paddings = null;


    public view_item_collections(Context context)
    {
        super(context);

        this.context = context;
        setup();
    }

    public view_item_collections(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        setup();
    }

    private void setup()
    {
        container = new LinearLayout(context);

        // Theme values for the inner container's size; slot widths are derived from width.
        width = ThemeManager.getInstance().getDimensionReference("COLLECTION_WIDGET_MULTI", "PROPERTY_SIZE_WIDTH");
        height = ThemeManager.getInstance().getDimensionReference("COLLECTION_WIDGET_MULTI", "PROPERTY_SIZE_HEIGHT");

        ThemeManager.getInstance().getResourceIdOrDefault("ICON_FILE");

        
        this.addView(container);
        container.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        container.setOrientation(HORIZONTAL);

        this.createImageViews();
        
        ThemeManager.getInstance().applyTheme(context, container, "COLLECTION_WIDGET_MULTI");
        ThemeManager.getInstance().applyTheme(context, this, "COLLECTION_WIDGET_CONTAINTER");
        

    }

    private void createImageViews()
    {
        for (int index = 0; index < maxItems; index++)
        {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / visibleCount, LayoutParams.MATCH_PARENT);
            lp.setMargins(margin, 0, margin, 0);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageViews.put(index, iv);
            container.addView(iv);
        }
    }

    @Subscribe
    public void receiveProgress(Session session)
    {
    }

    public final void setItems(ArrayList<DataMap> items)
    {
        // The container's params are the LinearLayout.LayoutParams set in setup, so the cast
        // holds.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)container.getLayoutParams();

        // Padding plus container margin for each side (left, top, right, bottom), captured on the
        // first call only.
        if (paddings == null)
        {
            paddings = new int[4];
            paddings[0] = getPaddingLeft() + params.leftMargin;
            paddings[1] = getPaddingTop() + params.topMargin;
            paddings[2] = getPaddingRight() + params.rightMargin;
            paddings[3] = getPaddingBottom() + params.bottomMargin;
        }

    	visibleCount = items.size();
        if (visibleCount == 0)
        {
            // An empty list hides the widget by giving it zero size and binds nothing, so earlier
            // images stay in the slots.
            getLayoutParams().height = 0;
            getLayoutParams().width = 0;
        }
        else
        {
            getLayoutParams().height = height;
            getLayoutParams().width = width;

            if (visibleCount > maxItems) {
                visibleCount = maxItems;
            }
        
            // Subtracts both side margins: width 500 with three items gives 500 / 3 - 10 = 156
            // pixels per slot.
            int itemSizeWidth = (width / visibleCount) - (margin << 1);
            int itemSizeHeight = height;

            for (int index = 0; index < maxItems; index++) {
                // A single item keeps FIT_CENTER; with several items, every slot uses CENTER_CROP.
                if (index == 0 && visibleCount == 1) {
                    imageViews.get(index).setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                else {
                    imageViews.get(index).setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                if (index < visibleCount) {
                    imageViews.get(index).getLayoutParams().width = itemSizeWidth;
                    imageViews.get(index).getLayoutParams().height = itemSizeHeight;
                }
                else {
                    // Unused slots collapse to zero size instead of being removed.
                    imageViews.get(index).getLayoutParams().width = 0;
                    imageViews.get(index).getLayoutParams().height = 0;
                }
            }

            bindItems(items);
        }
    }

    private void bindItems(ArrayList<DataMap> items)
    {
        // Replaces the params that setItems just sized with WRAP_CONTENT ones, centered
        // horizontally within a LinearLayout parent.
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams)this.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

        // Past the fifth item imageViews.get returns null, and bindItem skips it.
        for (int index = 0; index < items.size(); index++) {
            bindItem(imageViews.get(index), items.get(index));
        }
    }

    /**
     * Images load from the local path first, then the remote thumbnail, then the remote path;
     * other mime types get the theme's default file icon, centered inside.
     */
    private void bindItem(ImageView iv, DataMap item)
    {
        if (iv != null) {
            String mimetype = item.getString("mimeType");
            if (mimetype.startsWith("image")) {
                if (item.getString("path_local").length() > 0) {
                    loadImage(iv, item.getString("path_local"));
                }
                else if (item.getString("path_remote_thumbnail").length() > 0) {
                    loadImage(iv, item.getString("path_remote_thumbnail"));
                }
                else {
                    loadImage(iv, item.getString("path_remote"));
                }
            }
            else {
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                int defaultIcon = ThemeManager.getInstance().getResourceIdOrDefault("ICON_FILE");

                iv.setImageResource(defaultIcon);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
    }

    private void loadImage(View view, String url)
    {
        if (view == null) {
            return;
        }

        // A missing path leaves the slot's previous image in place.
        if (url == null || url.length() == 0) {
            return;
        }

        if (url.startsWith("/")) {
            url = "file://" + url;
        }

        // fit() makes Picasso wait until the view is measured and then scale the image to its
        // size, keeping the aspect ratio with centerInside.
        Picasso.with(getContext())
                .load(url)
                .fit()
                .centerInside()
                .into((ImageView) view);
    }
}
