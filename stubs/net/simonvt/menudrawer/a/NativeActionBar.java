// Stand-in for the side-drawer library's native action-bar helper, which the served library keeps
// package-private: the framework action bar's up indicator and home-as-up flag, for
// ActionBarHelper.java.
package net.simonvt.menudrawer.a;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class NativeActionBar {

    private NativeActionBar() {
    }

    static Object getIndicatorInfo(Activity activity) {
        return new NativeIndicatorInfo(activity);
    }

    static Drawable getThemeUpIndicator(Activity activity) {
        TypedArray values = activity.obtainStyledAttributes(new int[] { android.R.attr.homeAsUpIndicator });
        Drawable indicator = values.getDrawable(0);
        values.recycle();
        return indicator;
    }

    static void setDisplayHomeAsUpEnabled(Activity activity, boolean displayHomeAsUp) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUp);
        }
    }
}
