package uk.co.beltavex.androidlibrary.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with a linear gradient of fixed geometry. dimensions holds the gradient line
 * {x0, y0, x1, y1} in pixels; it does not follow the drawable's size. colors and positions must
 * be the same length, as LinearGradient requires.
 */
public final class ShaderGradientDrawable extends Drawable {
	private final Paint	paint	= new Paint(Paint.ANTI_ALIAS_FLAG);

	public ShaderGradientDrawable(final int[] dimensions, final int[] colors, final float[] positions, final Shader.TileMode tileMode) {
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setShader(new LinearGradient(dimensions[0], dimensions[1], dimensions[2], dimensions[3], colors, positions, tileMode));
	}

	@Override
	public final void draw(final Canvas canvas) {
		canvas.drawRect(getBounds(), this.paint);
	}

	@Override
	public final void setAlpha(final int alpha) {
		this.paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public final void setColorFilter(final ColorFilter colorFilter) {
		this.paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	/**
	 * Gradient colours may carry alpha.
	 */
	@Override
	public final int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
