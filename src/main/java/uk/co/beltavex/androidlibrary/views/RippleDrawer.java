/*
 * Draws an expanding, fading circle around a touch point, one step per call. drawRipple grows the
 * radius and lowers the alpha each time, and asks the caller's animation handler to rerun its task
 * after the frame delay. Once the radius reaches the distance to the farthest canvas corner,
 * capped at a maximum, it resets and posts the done task. Both callback setters must be called
 * before running is set to true, because drawRipple posts to those handlers.
 */
package uk.co.beltavex.androidlibrary.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;

public final class RippleDrawer {
	private Paint		paint		= null;
	private int			radius		= 0;
	private int			alphaStep	= 128;
	public boolean		running		= false;
	private int			maxRadius	= 1000;
	private int			finalRadius	= -1;
	private int			minRadius	= 50;
	private int			radiusStep	= 30;
	private int			delay		= 500;
	private int			color		= Color.WHITE;
	private int			alpha1		= 20;
	private int			alpha2		= -1;
	private int			frames		= 20;
	private Handler		animHandler	= null;
	private Runnable	rTask		= null;
	private Runnable	dTask		= null;
	private Handler		dHandler	= null;

	/**
	 * The maximum radius comes from the SYSTEM_WIDTH preference, or 500 when that is unset.
	 */
	public RippleDrawer() {
		final SecurePreferences prefs = SecurePreferences.getInstance();
		this.maxRadius = prefs.getInt("SYSTEM_WIDTH", 500);
		this.paint = new Paint(0);
	}

	/**
	 * Does nothing unless running is true. The target radius and the step sizes are recomputed
	 * from the canvas and the touch point on every call.
	 */
	public final void drawRipple(final Canvas canvas, final float x, final float y) {
		if (this.running) {
			computeMaxRadius(canvas, x, y);
			computeSteps(this.finalRadius);

			this.alpha2 -= this.alphaStep;
			this.paint.setAlpha(this.alpha2);
			this.radius += this.radiusStep;
			// Below the target radius the next frame is scheduled. Otherwise the radius, alpha and
			// running flag are reset, the paint becomes fully transparent and the done task is
			// posted; this call still draws one last circle at the minimum radius with alpha 0.
			if (this.radius < this.finalRadius) {
				this.animHandler.postDelayed(this.rTask, this.delay);
			} else {
				this.radius = this.minRadius;
				this.running = false;
				this.alpha2 = this.alpha1;
				this.paint.setAlpha(0);
				this.dHandler.post(this.dTask);
			}
			canvas.drawCircle(x, y, this.radius, this.paint);
		}
	}

	/**
	 * Splits the target radius and the starting alpha evenly over the frame count. A target of 500
	 * with 20 frames and alpha 255 gives steps of 25 pixels and 12 alpha, the alpha step rounding
	 * down from 12.75.
	 */
	private void computeSteps(final int radius) {
		this.radiusStep = radius / this.frames;
		this.alphaStep = (int) ((float) this.alpha1 / this.frames);
	}

	/**
	 * Takes the distance from the touch point to the farthest of the four canvas corners, so the
	 * circle can cover the whole canvas. A 300 by 400 canvas touched at its top left gives 500,
	 * which is then capped at maxRadius.
	 */
	private void computeMaxRadius(final Canvas canvas, final float x, final float y) {
		final int width = canvas.getWidth(), height = canvas.getHeight(), x2 = (int) x, y2 = (int) y;

		// 1 - bottom right
		final double a = Math.sqrt((x2 - width) * (x2 - width) + (y2 - height) * (y2 - height));
		// 2 - bottom left
		final double b = Math.sqrt((y2 - height) * (y2 - height) + (x2 - 0) * (x2 - 0));
		// 3 - top right
		final double c = Math.sqrt((x2 - width) * (x2 - width) + (y2 - 0) * (y2 - 0));
		// 4 - top left
		final double d = Math.sqrt((x2 - 0) * (x2 - 0) + (y2 - 0) * (y2 - 0));

		int finalRadius = 0;
		if (a > finalRadius) {
			finalRadius = (int) a;
		}
		if (b > finalRadius) {
			finalRadius = (int) b;
		}
		if (c > finalRadius) {
			finalRadius = (int) c;
		}
		if (d > finalRadius) {
			finalRadius = (int) d;
		}

		// hard cap to max radius
		if (finalRadius > this.maxRadius) {
			finalRadius = this.maxRadius;
		}

		this.finalRadius = finalRadius;
	}

	public final void setAnimationCallbacks(final Handler handler, final Runnable task) {
		this.animHandler = handler;
		this.rTask = task;
	}

	/**
	 * The string is a total animation time in milliseconds: 320 gives 20 frames of 16 ms each.
	 * Text that fails to parse falls back to 500, which gives 31 frames.
	 */
	public final void setDelay(final String string) {
		try {
			setFrames(Integer.parseInt(string));
		} catch (final Exception e) {
			setFrames(500);
			e.printStackTrace();
		}
	}

	private void setFrames(final int frameTime) {
		// fixed 16 ms per frame; the frame count follows from the total time
		this.delay = 16;
		this.frames = Math.max(1, frameTime / this.delay);
	}

	/**
	 * The color's own alpha channel becomes the starting opacity of each ripple.
	 */
	public final void setColor(final int color) {
		this.alpha1 = Color.alpha(color);
		this.alpha2 = this.alpha1;
		this.color = color;
		this.paint.setColor(this.color);
	}

	public final void setDoneCallbacks(final Handler handler, final Runnable task) {
		this.dHandler = handler;
		this.dTask = task;
	}
}
