/*
 * Fires on the window's first layout after prepareLayout. It copies the measured width and height
 * into the fragment's menu size, has the fragment position, clamp and pad the window, then shows
 * it 250 ms later through PopupShowRunnable.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.os.Build;

/**
 * ongloballayoutlistener to for showing the window as soon as its
 * measured
 *
 */
final class PopupLayoutListener
        implements
            android.view.ViewTreeObserver.OnGlobalLayoutListener {
final PopupFragment	owner;

PopupLayoutListener(PopupFragment pf) {
    super();
    owner = pf;
}

@SuppressWarnings("synthetic-access")
@Override
public void onGlobalLayout() {
    int actualWidth = owner.windowLayout.getWidth();
    int actualHeight = owner.windowLayout.getHeight();

    // The listener is removed at once, so only one layout pass positions the window.
    if (Build.VERSION.SDK_INT >= 16) {
        owner.windowLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    } else {
        owner.windowLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    owner.menuHeight = actualHeight;
    owner.menuWidth = actualWidth;

    owner.positionPopup();
    owner.clampToScreen();
    owner.applyPadding();

    owner.windowLayout.postDelayed(new PopupShowRunnable(this), 250);
}
}
;
