/*
 * An overlay that draws a ripple where another view was touched. showAt sizes the overlay to
 * sizeSource and starts the RippleDrawer with the caller's handler and task as done callbacks. It
 * then converts the touch point from the touched view's coordinates to its own through window
 * positions and invalidates, so onDraw draws the ripple at offsetX and offsetY.
 */
package uk.co.beltavex.androidlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

public final class TouchIndicatorView extends View {

    private Handler handler;
    private Runnable callbackTask;
    private Handler callbackHandler;
    private Runnable redrawTask = new TouchIndicatorRedraw(this);
    
    private RippleDrawer renderer;
   
    
    private float offsetX = 10;
    private float offsetY = 10;

	public TouchIndicatorView(Context context) {
		super(context);
		
		init();
	}
	
	private void init() {
		handler = new Handler();
		renderer = new RippleDrawer();
		renderer.setAnimationCallbacks(handler, redrawTask);
	}
	
	public final RippleDrawer getRenderer() { return renderer; }
	
	/**
	 * Returns false without changing the callbacks while a ripple is running, though the overlay
	 * is resized even then. The view must already have layout params, since their width and height
	 * are written directly.
	 */
	public final boolean showAt(View parentView, Handler callbackHandler, Runnable callbackTask, View sizeSource) {
		
	    int width = sizeSource.getWidth();
        int height = sizeSource.getHeight();
        
        this.getLayoutParams().width = width;
        this.getLayoutParams().height = height;
		
		if (renderer.running) {
    		return false;
    	}
		
		this.callbackHandler = callbackHandler;
		this.callbackTask = callbackTask;
		
		renderer.running = true;
		renderer.setDoneCallbacks(this.callbackHandler, this.callbackTask);
		
		float touchX = 0;
		float touchY = 0;
		// Only HoldButton and TouchImageButton record touches; any other parent view starts the
		// ripple at its own top-left corner.
		if (parentView instanceof HoldButton) {
			touchX = ((HoldButton)parentView).getTouchX();
			touchY = ((HoldButton)parentView).getTouchY();
		}
		else if (parentView instanceof TouchImageButton) {
			touchX = ((TouchImageButton)parentView).getTouchX();
			touchY = ((TouchImageButton)parentView).getTouchY();
		}
		
		// Get the location of the touched view in the window
		int[] viewLocation = new int[2];
		parentView.getLocationInWindow(viewLocation);
		int touchXInWindow = (int)touchX + viewLocation[0];
	    int touchYInWindow = (int)touchY + viewLocation[1];
	    
	    // Get the location of this view in the window
	    int []touchViewLocation = new int[2];
	    getLocationInWindow(touchViewLocation);
	    // Example: a touch at (40, 20) in a button at window (100, 300), with this view at window
	    // (0, 250), gives (140, 70) here.
	    int touchViewXInWindow = touchXInWindow - touchViewLocation[0];
	    int touchViewYInWindow = touchYInWindow - touchViewLocation[1];
		
		offsetX = touchViewXInWindow;
		offsetY = touchViewYInWindow;
		
		invalidate();
		
		return true;
	}
	
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.drawRipple(canvas, offsetX, offsetY);
    }

}
