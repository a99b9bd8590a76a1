package uk.co.beltavex.androidlibrary.dialog;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the PopupFragment's fader once its out animation has ended.
 */
final class FaderOutListener implements Animation.AnimationListener {
    private PopupFragment fragment;

    FaderOutListener(PopupFragment owner) {
        fragment = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.fader.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
