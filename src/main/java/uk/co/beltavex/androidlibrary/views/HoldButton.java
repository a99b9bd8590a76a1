/*
 * A Button that holds back its click until a ripple finishes: the first performClick starts the
 * RippleDrawer and registers HoldButtonClick as its done callback, and that task calls
 * performClick again with clickPending set so the real click reaches the listener. onTouchEvent
 * records the touch point, which onDraw uses as the ripple origin.
 */
package uk.co.beltavex.androidlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Button;

public final class HoldButton extends Button {

	private RippleDrawer renderer;
	
	private Handler mainHandler = new Handler();
	private Runnable redrawTask = new HoldButtonRedraw(this);
	
	private Handler longPressHandler = new Handler();
	private Runnable longPressTask= new HoldButtonClick(this);

    private float touchX = 10;
    private float touchY = 10;

    /**
     * Package-private so HoldButtonClick can mark the next performClick as the delayed real click.
     */
    boolean clickPending = false;
    
    public HoldButton(Context context) {
        super(context);
        
        init();
    }

    private void init() {
    	renderer = new RippleDrawer();
    	renderer.setAnimationCallbacks(mainHandler, redrawTask);
    }
    
    public final RippleDrawer getRenderer() { return this.renderer; }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }
    
    public final float getTouchX() { return touchX; }
    public final float getTouchY() { return touchY; }
    
    @Override
    public final boolean performClick() {
        
        // Clicks that arrive while a ripple runs are dropped.
        if (renderer.running) {
            return false;
        }

        if (clickPending) {
            clickPending = false;
            return super.performClick();
        }
        renderer.running = true;
        renderer.setDoneCallbacks(longPressHandler, longPressTask);
        this.invalidate();

        // No listener has run yet; it only runs on the second pass, after the ripple.
        return false;
    }
   
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.drawRipple(canvas, touchX, touchY);
    }
}
