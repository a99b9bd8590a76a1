// Stand-in for the side-drawer library's action-bar compat holder, which the app calls by its
// obfuscated name (no registry serves these names): it finds the support action bar, its
// setDisplayHomeAsUpEnabled(boolean) method and the up-indicator image next to the home view,
// for a_2.java.
package net.simonvt.menudrawer.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Method;

final class b {

    ImageView a;
    Object b;
    Method c;

    b(Activity activity) {
        try {
            b = activity.getClass().getMethod("getSupportActionBar").invoke(activity);
            c = b.getClass().getMethod("setDisplayHomeAsUpEnabled", Boolean.TYPE);
        } catch (Throwable t) {
        }

        View homeView = activity.findViewById(android.R.id.home);
        if (homeView != null && homeView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) homeView.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != homeView && child instanceof ImageView) {
                    a = (ImageView) child;
                    break;
                }
            }
        }
    }
}
