/*
 * Paints a view background from two stacked layers: a rounded drawable built with the argument 20
 * underneath, and a solid color drawable on top that starts as blue. setColor parses a color
 * string and updates the top layer, falling back to blue when parsing throws.
 */
package uk.co.beltavex.androidlibrary.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;

import uk.co.beltavex.androidlibrary.drawables.RoundedDrawable;

public final class ColorBackgroundView extends View {
	private RoundedDrawable	gradient			= new RoundedDrawable(20);
	private ColorDrawable	colorBackground	= new ColorDrawable(Color.BLUE);
	private LayerDrawable	layers			= new LayerDrawable(new Drawable[] { this.gradient, this.colorBackground });

	public ColorBackgroundView(final Context context) {
		super(context);
		applyBackground();
	}

	/**
	 * Uses setBackground on Jelly Bean and later, and the older setBackgroundDrawable before it;
	 * both install the same layer stack.
	 */
	@SuppressLint("NewApi")
	private void applyBackground() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackground(this.layers);
		} else {
			this.setBackgroundDrawable(this.layers);
		}
	}

	public final void setColor(final String color) {
		int realColor = Color.BLUE;
		try {
			realColor = Color.parseColor(color);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// On newer releases the existing color layer is recolored in place. On older ones the
		// color drawable and the layer stack are rebuilt and installed again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.colorBackground.setColor(realColor);
		} else {
			this.colorBackground = new ColorDrawable(realColor);
			this.layers = new LayerDrawable(new Drawable[] { this.gradient, this.colorBackground });
			applyBackground();
		}
	}
}
