package uk.co.beltavex.androidlibrary.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle over the whole bounds: a light fill with a thin grey border. The radius is
 * in pixels and applies to all four corners.
 */
public final class RoundedDrawable extends Drawable {
	private static final int	BORDER_WIDTH	= 2;

	private final RectF			rect			= new RectF();
	private final Paint			fillPaint		= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint			borderPaint		= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float			radius;

	public RoundedDrawable(final int radius) {
		this.radius = radius;
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setColor(Color.WHITE);
		this.borderPaint.setStyle(Paint.Style.STROKE);
		this.borderPaint.setStrokeWidth(BORDER_WIDTH);
		this.borderPaint.setColor(Color.LTGRAY);
	}

	@Override
	public final void draw(final Canvas canvas) {
		// The border is centred on its path, so the rectangle is inset by half its width to keep
		// the whole stroke inside the bounds.
		final float inset = BORDER_WIDTH / 2f;
		this.rect.set(getBounds());
		this.rect.inset(inset, inset);
		canvas.drawRoundRect(this.rect, this.radius, this.radius, this.fillPaint);
		canvas.drawRoundRect(this.rect, this.radius, this.radius, this.borderPaint);
	}

	@Override
	public final void setAlpha(final int alpha) {
		this.fillPaint.setAlpha(alpha);
		this.borderPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public final void setColorFilter(final ColorFilter colorFilter) {
		this.fillPaint.setColorFilter(colorFilter);
		this.borderPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	/**
	 * The corners outside the rounded rectangle stay clear.
	 */
	@Override
	public final int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
