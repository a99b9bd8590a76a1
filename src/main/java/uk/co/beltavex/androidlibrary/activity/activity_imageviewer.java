/*
 * Shows one image full screen without a title bar. Picasso loads the PATH extra into an ImageView
 * that fills a FrameLayout, scaled to fit inside the view with its aspect ratio kept.
 */
package uk.co.beltavex.androidlibrary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class activity_imageviewer extends Activity {

	private FrameLayout container;
	private ImageView imageView;

	private String path;
	private Bundle extras;

	public activity_imageviewer()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or the window feature cannot be requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		extras = getIntent().getExtras();
		if (extras != null) {
			path = extras.getString("PATH");
		}

		container =  new FrameLayout(this);
		
		imageView = new ImageView(this);
		
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		// fit() waits until the view has a measured size, since the view is not laid out at this
		// point.
		Picasso.with(this).load(path).fit().centerInside().into(imageView);
		
		container.addView(imageView);
		
		setContentView(container);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
