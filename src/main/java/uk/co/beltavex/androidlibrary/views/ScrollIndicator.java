/*
 * Draws a horizontal slider track: a ring at the current position, with line segments to either
 * end. An overlay line and the ring's fill fade in as the position moves right. The geometry is
 * taken from the first canvas passed to drawAt and kept, so later canvases of other sizes reuse
 * it. setColors sets the four colors and the stroke width and reapplies every paint; setAlpha
 * changes only the overlay and fill opacity.
 */
package uk.co.beltavex.androidlibrary.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

public final class ScrollIndicator {

	// colors
	private int	leftColor	= Color.RED;
	private int	rightColor	= Color.RED;
	private int	ringColor	= Color.RED;
	private int	fillColor	= Color.RED;

	// paint declarations
	private Paint	ringPaint		= null;
	private Paint	fillPaint		= null;
	private Paint	leftPaint		= null;
	private Paint	rightPaint		= null;
	private int		minX			= -1;
	private int		centerY			= -1;
	private int		maxX			= -1;
	private int		yPoint			= -1;
	private int		position		= -1;
	private int		circleY			= -1;
	/**
	 * Ring radius, replaced by a quarter of the canvas height on the first draw.
	 */
	private int		ellipse_radius	= 10;
	private int		stroke			= 15;
	private int		range			= 0;
	/**
	 * Opacity of the right-line and fill paints: 0 at the left end of the track, 255 at the right.
	 */
	private int		alpha			= 0;

	public ScrollIndicator() {
		// Paint Objects
		this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Stores the colors and stroke, then reapplies every paint so the current alpha survives the
	 * color change, since setColor on a paint also replaces its alpha.
	 */
	public final void setColors(final int leftColor, final int rightColor, final int ringColor, final int fillColor, final int stroke) {
		// Colors
		this.leftColor = leftColor;
		this.leftPaint.setColor(this.leftColor);
		this.rightColor = rightColor;
		this.rightPaint.setColor(this.rightColor);
		this.ringColor = ringColor;
		this.ringPaint.setColor(this.ringColor);
		this.fillColor = fillColor;
		this.fillPaint.setColor(this.fillColor);
		this.stroke = stroke;
		applyPaints();
	}

	/**
	 * The ring is stroked and the fill is solid. Only the fill and right-line paints get the
	 * current alpha, so the ring and the left lines keep the opacity of their own colors.
	 */
	private void applyPaints() {
		// Ring Shape
		this.ringPaint.setColor(this.ringColor);
		this.ringPaint.setStrokeWidth(this.stroke);
		this.ringPaint.setStyle(Style.STROKE);

		// Fill Shape
		this.fillPaint.setColor(this.fillColor);
		this.fillPaint.setStrokeWidth(this.stroke);
		this.fillPaint.setStyle(Style.FILL);
		this.fillPaint.setAlpha(this.alpha);

		// Left Line
		this.leftPaint.setColor(this.leftColor);
		this.leftPaint.setStrokeWidth(this.stroke);

		// Right Line
		this.rightPaint.setColor(this.rightColor);
		this.rightPaint.setStrokeWidth(this.stroke);
		this.rightPaint.setAlpha(this.alpha);
	}

	/**
	 * The first call, or any call while minX or centerY is negative, insets the track by half the
	 * canvas height at each end. A 400 by 40 canvas gives minX 20, maxX 380, range 360 and a ring
	 * radius of 10.
	 */
	public final void drawAt(final Canvas canvas, final int x) {
		if (this.minX < 0 || this.centerY < 0) {
			this.minX = canvas.getHeight() / 2;
			this.centerY = this.minX;
			this.maxX = canvas.getWidth() - this.minX;
			this.yPoint = this.centerY;
			this.circleY = this.centerY;
			this.range = this.maxX - this.minX;
			this.ellipse_radius = canvas.getHeight() / 4;
		}

		// percentage along the track of the new position, scaled to an alpha of 0..255
		final int pos = x;
		// Uses x, the new position. Example: x
		// 200, minX 20 and range 360 give 50 percent, so alpha is 127.
		final int percent = (int) ((float) (pos - this.minX) / this.range * 100.0F);
		// A position at or past either end pins alpha to 0 or 255. The position itself is not
		// clamped, so the ring can be drawn beyond the track.
		if (x <= this.minX) {
			this.alpha = 0;
			setAlpha(this.alpha);
			this.position = x;
		} else if (x >= this.maxX) {
			this.alpha = 255;
			setAlpha(this.alpha);
			this.position = x;
		} else {
			this.alpha = (int) (percent * 2.55F);
			setAlpha(this.alpha);
			this.position = x;
		}

		drawLines(canvas);
		drawCircle(canvas);
	}

	/**
	 * Each segment stops at the ring's edge and is drawn only when the gap to that end of the
	 * track exceeds the stroke width. With minX 20, radius 10 and stroke 15, the left segment
	 * needs a position above 45. The right-line paint is drawn over the left-line paint on the
	 * same segment, so its alpha blends the two colors.
	 */
	private void drawLines(final Canvas canvas) {
		if (this.position - this.ellipse_radius - this.stroke > this.minX) {
			canvas.drawLine(this.minX, this.centerY, this.position - this.ellipse_radius, this.yPoint, this.leftPaint);
			if (this.alpha > 0) {
				canvas.drawLine(this.minX, this.centerY, this.position - this.ellipse_radius, this.yPoint, this.rightPaint);
			}
		}
		if (this.position + this.ellipse_radius + this.stroke < this.maxX) {
			canvas.drawLine(this.position + this.ellipse_radius, this.centerY, this.maxX, this.yPoint, this.leftPaint);
			if (this.alpha > 0) {
				canvas.drawLine(this.position + this.ellipse_radius, this.centerY, this.maxX, this.yPoint, this.rightPaint);
			}
		}
	}

	/**
	 * The ring is always drawn; the fill is drawn over it only once alpha is above zero.
	 */
	private void drawCircle(final Canvas canvas) {
		canvas.drawCircle(this.position, this.circleY, this.ellipse_radius, this.ringPaint);
		if (this.alpha > 0) {
			canvas.drawCircle(this.position, this.circleY, this.ellipse_radius, this.fillPaint);
		}
	}

	/**
	 * drawAt calls this on every frame, so a value set from outside lasts only until the next
	 * draw.
	 */
	public final void setAlpha(final int alpha) {
		this.alpha = alpha;
		this.rightPaint.setAlpha(this.alpha);
		this.fillPaint.setAlpha(this.alpha);
	}
}
