/*
 * Hides the owning PopupFragment when its full-screen root layout is tapped, using the owner's
 * backgroundTapped flag so only the first tap after each show calls hide.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.view.View;

/**
 * Catch clicks on the fader/background and hide
 */
final class PopupBackgroundClickListener
        implements
            android.view.View.OnClickListener {
/** the parent */
private PopupFragment	owner;

PopupBackgroundClickListener(PopupFragment owner) {
    super();
    this.owner = owner;
}

@SuppressWarnings("synthetic-access")
@Override
public void onClick(View v) {
    if (owner.backgroundTapped == false) {
        owner.hide();
    }
    owner.backgroundTapped = true;
}
};
