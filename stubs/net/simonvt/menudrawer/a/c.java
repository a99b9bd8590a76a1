// Stand-in for the side-drawer library's native action-bar helper, which the app calls by its
// obfuscated name (no registry serves these names): the framework action bar's up indicator and
// home-as-up flag, for a_2.java.
package net.simonvt.menudrawer.a;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class c {

    private c() {
    }

    static Object b(Activity activity) {
        return new d(activity);
    }

    static Drawable a(Activity activity) {
        TypedArray values = activity.obtainStyledAttributes(new int[] { android.R.attr.homeAsUpIndicator });
        Drawable indicator = values.getDrawable(0);
        values.recycle();
        return indicator;
    }

    static void a(Activity activity, boolean displayHomeAsUp) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUp);
        }
    }
}
