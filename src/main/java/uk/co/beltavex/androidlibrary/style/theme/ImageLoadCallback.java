/*
 * Picasso load callback that tints the loaded ImageView. colors[0] is a "#" color string and
 * colors[1] names the PorterDuff mode. Both outcomes write a debug log entry.
 */
package uk.co.beltavex.androidlibrary.style.theme;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

import uk.co.beltavex.androidlibrary.bus.DebugLog;

final class ImageLoadCallback implements Callback {

    private ThemeManager theme;
    private String[] colors;
    private View view;

    ImageLoadCallback(ThemeManager t, String[] c, View v) {
        theme = t;
        colors = c;
        view = v;
    }

    @Override
    public final void onSuccess() {

        DebugLog.getInstance().log("", "", "");

        try {

            // Colors not starting with "#" leave the image untinted. Any exception while tinting
            // is caught and ignored.
            if ((colors != null) && colors[0].startsWith("#")) {
                ((ImageView) view).setColorFilter(Color.parseColor(colors[0]), ThemeManager.toPorterDuffMode(colors[1]));
            }

        } catch (Exception e) {
        }
    }

    @Override
    public final void onError() {

        DebugLog.getInstance().log("", "", "");
    }
}
