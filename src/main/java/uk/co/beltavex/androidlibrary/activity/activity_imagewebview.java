/*
 * Shows an image in a WebView that has pinch zoom but no on-screen zoom buttons. The PATH extra is
 * loaded as a URL, and an initial scale is chosen from the image's WIDTH and HEIGHT extras and the
 * stored screen size.
 */
package uk.co.beltavex.androidlibrary.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;

public class activity_imagewebview extends Activity {

	private WebView webView;

	private int imageHeight = 0;
	private int imageWidth = 0;

	private String path;
	private Bundle extras;

	public activity_imagewebview() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Extras?
		extras = getIntent().getExtras();
		if (extras != null) {
			path = extras.getString("PATH");
			imageWidth = extras.getInt("WIDTH");
			imageHeight = extras.getInt("HEIGHT");
		}

		if (path != null && path.startsWith("/")) {
			path = "file://" + path;
		}

		String data = "<html><body style=\"text-align: center; background-color: null; vertical-align: middle;\"><img src = \"%s\" /></body></html>";
		String html = String.format(data, path);

		webView = new WebView(this);
		webView.setBackgroundColor(Color.DKGRAY);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.loadUrl(path);
		setContentView(webView);

		webView.addOnLayoutChangeListener(new WebViewLayoutChangeListener(this));
		applyInitialScale();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Returns without scaling when either image dimension is 0, which is also what getInt gives
	 * when the extra is absent.
	 */
	void applyInitialScale() {

		if (imageHeight == 0 || imageWidth == 0) {
			return;
		}

		double x = SecurePreferences.getInstance().getIntOrNegative(
				"SYSTEM_WIDTH");
		double y = SecurePreferences.getInstance().getIntOrNegative(
				"SYSTEM_HEIGHT");

		// In landscape the stored SYSTEM_WIDTH and SYSTEM_HEIGHT are read swapped, so x is always
		// the width across the current orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			x = SecurePreferences.getInstance().getIntOrNegative(
					"SYSTEM_HEIGHT");
			y = SecurePreferences.getInstance().getIntOrNegative(
					"SYSTEM_WIDTH");
		} else {
			x = SecurePreferences.getInstance().getIntOrNegative(
					"SYSTEM_WIDTH");
			y = SecurePreferences.getInstance().getIntOrNegative(
					"SYSTEM_HEIGHT");
		}

		double initialDisplayPercentX = (x / imageWidth);
		double initialDisplayPercentY = (y / imageHeight);

		initialDisplayPercentX = initialDisplayPercentX * 100;
		initialDisplayPercentY = initialDisplayPercentY * 100;

		// The smaller screen-to-image percentage wins, so the whole image fits, and the cast
		// truncates. Example: screen 1080x1920 with image 2160x1920 gives 50 and 100, so the scale
		// is 50.
		int togo = 0;
		if (initialDisplayPercentX < initialDisplayPercentY) {
			togo = (int) (initialDisplayPercentX);
		} else {
			togo = (int) (initialDisplayPercentY);
		}

		webView.setInitialScale(togo);

	}
}
