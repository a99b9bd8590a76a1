// Stand-in for the side-drawer library's action-bar compat holder, which the served library keeps
// package-private: it finds the support action bar, its setDisplayHomeAsUpEnabled(boolean) method
// and the up-indicator image next to the home view, for ActionBarHelper.java.
package net.simonvt.menudrawer.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Method;

final class CompatIndicatorInfo {

    ImageView upIndicatorView;
    Object actionBar;
    Method setDisplayHomeAsUpEnabled;

    CompatIndicatorInfo(Activity activity) {
        try {
            actionBar = activity.getClass().getMethod("getSupportActionBar").invoke(activity);
            setDisplayHomeAsUpEnabled = actionBar.getClass().getMethod("setDisplayHomeAsUpEnabled", Boolean.TYPE);
        } catch (Throwable t) {
        }

        View homeView = activity.findViewById(android.R.id.home);
        if (homeView != null && homeView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) homeView.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != homeView && child instanceof ImageView) {
                    upIndicatorView = (ImageView) child;
                    break;
                }
            }
        }
    }
}
