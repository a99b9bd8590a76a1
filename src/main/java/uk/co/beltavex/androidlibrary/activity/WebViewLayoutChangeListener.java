package uk.co.beltavex.androidlibrary.activity;

import android.view.View;

/**
 * Applies the image viewer's starting zoom again whenever its WebView is laid out, for example
 * after a rotation.
 */
final class WebViewLayoutChangeListener implements View.OnLayoutChangeListener {

	private activity_imagewebview holder;

	WebViewLayoutChangeListener(activity_imagewebview holder) {
		this.holder = holder;
	}

	@Override
	public final void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		holder.applyInitialScale();
	}

}
