/*
 * Draws a signature_strip's paths on a SurfaceView from its own thread. start launches a loop
 * that, while running stays true, locks the canvas, fills it opaque white, draws every path with
 * the strip's paint and posts the frame. stop clears the flag and waits for the thread to end.
 */
package uk.co.beltavex.androidlibrary.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Iterator;

public final class SignatureView extends SurfaceView implements
		Runnable {

	private Thread drawThread = null;
	/**
	 * Volatile so the draw thread sees the write from stop and leaves its loop.
	 */
	private volatile boolean running = false;
	private SurfaceHolder holder;
	private signature_strip strip;

	public SignatureView(signature_strip strip, Context context) {
		super(context);
		this.strip = strip;
		holder = getHolder();
	}

	@Override
	@SuppressLint("WrongCall")
	public final void run() {
		while (running) {
			// An invalid surface or a null canvas makes the loop retry at once, without sleeping.
			if (!holder.getSurface().isValid()) {
				continue;
			}

			Canvas c = holder.lockCanvas();
			if (c == null) {
				continue;
			}
			c.drawARGB(255, 255, 255, 255);
			onDraw(c);
			holder.unlockCanvasAndPost(c);
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Iterates strip.paths under the lock on strip.points, so code that changes the paths must
		// hold that same lock.
		synchronized (strip.points) {
			Iterator<Path> i = strip.paths.iterator();
			while (i.hasNext()) {
				Path path = i.next();
				canvas.drawPath(path, strip.paint);
			}
		}
	}

	/**
	 * Needs a prior start, because drawThread is null otherwise.
	 */
	public final void stop() {
		running = false;
		try {
			drawThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		drawThread = null;
	}

	public final void start() {
		running = true;
		drawThread = new Thread(this);
		drawThread.start();
	}

}
