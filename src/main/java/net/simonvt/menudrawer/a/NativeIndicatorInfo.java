package net.simonvt.menudrawer.a;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Method;

final class NativeIndicatorInfo
{
    /**
     * Stays null unless both reflective lookups fail and the fallback finds an ImageView.
     */
    public ImageView upIndicatorView;
    public Method setHomeAsUpIndicator;
    public Method setHomeActionContentDescription;

    NativeIndicatorInfo(Activity activity)
    {
        try {
            // If either lookup throws, the fallback runs; setHomeAsUpIndicator may already be set while
            // setHomeActionContentDescription stays null.
            setHomeAsUpIndicator = ActionBar.class.getDeclaredMethod("setHomeAsUpIndicator", new Class[] { Drawable.class });

            setHomeActionContentDescription = ActionBar.class.getDeclaredMethod("setHomeActionContentDescription", new Class[] { Integer.TYPE });
        } catch (Throwable t) {
            // Fall back to looking up the up indicator next to the home view
            View homeView = activity.findViewById(android.R.id.home);
            if (homeView != null) {
                ViewGroup parent = (ViewGroup)homeView.getParent();
                // Only a parent with exactly two children is recognised; the up view is whichever
                // child is not the home view.
                if (parent.getChildCount() == 2) {
                    View v1 = parent.getChildAt(0);
                    View v2 = parent.getChildAt(1);
                    View upView = v1.getId() == android.R.id.home ? v2 : v1;
                    if ((upView instanceof ImageView))
                        upIndicatorView = ((ImageView)upView);
                }
            }
        }
    }
}
