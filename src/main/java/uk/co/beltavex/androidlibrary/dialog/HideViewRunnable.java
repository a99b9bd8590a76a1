/*
 * Hides a PopupFragment's root layout with GONE, so it takes no space, then re-enables clicks and
 * clears the background-tap flag.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.view.View;

final class HideViewRunnable implements Runnable {
    private PopupFragment fragment;

    HideViewRunnable(PopupFragment owner) {
        fragment = owner;
    }

    @Override
    public void run() {
        fragment.rootLayout.setVisibility(View.GONE);
        fragment.clickEnabled = true;
        fragment.backgroundTapped = false;
    }
}
