/*
 * On each layout pass, compares the activity root's height with a content view's height and saves
 * the results in SecurePreferences. Keys are split by windowed or fullscreen mode and by
 * orientation, such as WINDOWEDSYSTEM_KB_HEIGHT:ORIENTATION_LANDSCAPE.
 */
package uk.co.beltavex.androidlibrary.activity;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewTreeObserver;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;

final class KeyboardHeightListener implements
		ViewTreeObserver.OnGlobalLayoutListener {

	private AppBaseActivity activity;
	private View view;

	KeyboardHeightListener(
			AppBaseActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void onGlobalLayout() {

		/**
		 * Dependent on the local activity being:
		 * 
		 * 1: In windowed mode or not 2: What orientation Is in
		 */

		String prefix = "FULLSCREEN";

		String postfix = ":ORIENTATION_PORTRAIT";
		if (activity.isWindow) {
			prefix = "WINDOWED";
		}

		if (activity.getApplicationContext().getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			postfix = ":ORIENTATION_LANDSCAPE";
		}

		/**
		 * Sizing and measuring...
		 */
		int rootH = view.getRootView().getHeight();
		int viewH = view.getHeight();

		// Available height is saved only while something takes space, that is while the view is
		// shorter than its root.
		if (rootH != viewH) {
			SecurePreferences.getInstance().putInt(
					prefix + "SYSTEM_AVAILABLE_HEIGHT" + postfix,
					viewH);
		}

		/**
		 * Store the new difference in sysbar height and keyboard height.
		 */
		view.getRootView().getHeight();
		view.getHeight();

		int barDelta = (rootH - viewH);

		// This is read before any write below, so the keyboard height uses the bar height saved on
		// an earlier pass; a negative value counts as 0 through Math.max.
		int sysBarHeight = SecurePreferences.getInstance()
				.getIntOrNegative(
						prefix + "SYSTEM_SYSBAR_HEIGHT"
								+ postfix);

		// A gap of 21 to 149 px counts as a system bar, and a gap over a quarter of the root
		// counts as keyboard plus bar. Example: root 1920, view 1100 gives gap 820 > 480; with a
		// stored bar of 80 the keyboard height is 740.
		if (barDelta > 20 && barDelta < 150) {
			SecurePreferences.getInstance().putInt(
					prefix + "SYSTEM_SYSBAR_HEIGHT"
							+ postfix, barDelta);
		} else {
			if (barDelta > (rootH / 4)) {
				SecurePreferences.getInstance()
						.putInt(prefix + "SYSTEM_KB_HEIGHT"
								+ postfix,
								(barDelta - Math.max(sysBarHeight, 0)));
			}
		}
	}
}
