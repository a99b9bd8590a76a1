/*
 * An on/off switch view whose state field holds 3 when left, 2 while sliding right, 1 when right
 * and 4 while sliding left, with toggled holding 1 or 0. A click starts a slide only from a
 * settled state. onDraw then moves pos by speed pixels per frame and posts ToggleTicker after
 * animDelay ms until the thumb reaches an end, where the state settles and the callback receives
 * the payload. applyState sets a settled state directly, with no slide and no callback.
 */
package uk.co.beltavex.androidlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import uk.co.beltavex.androidlibrary.model.Element;

public final class SlideToggle extends View implements View.OnClickListener {

	private int state = 3;
    private int toggled = 0;
	
	private ScrollIndicator renderer;
	
	private Element payload;

    private Handler.Callback callback;

    private Runnable animator = new ToggleTicker(this);
	
    private int animDelay = 16;
    private int speed = 30;
 
    private int lPos = -1;
    private int sPos = -1;
    private int rPos = -1;
    private int pos = -1;

    private Handler handler = new Handler();
    
    private void init() {
        this.setOnClickListener(this);
        renderer = new ScrollIndicator();
    }
    
    public SlideToggle(Context context) {
        super(context);

        this.init();
    }
    
    public final void setCallback(Handler.Callback callback) {
        this.callback = callback;
    }

    /**
     * Calls handleMessage directly on the current thread rather than through a message queue;
     * msg.obj is the payload, which stays null if none was set.
     */
    private void notifyCallback() {
        if (this.callback != null) {
            Message msg = new Message();
            msg.obj = payload;
            this.callback.handleMessage(msg);
        }
    }
    
    /**
     * Text that fails to parse counts as 0 and so sets state 3.
     */
    public final void setStateFromText(String text) {
        int intVal = 0;
        try {
            intVal = Integer.parseInt(text);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        applyState(intVal);
    }

    private void applyState(int state) 
    {
        if (state == 1) {
            // Alpha changes only here; slides started by a click keep whatever alpha was set last.
            renderer.setAlpha(255);
            this.state = 1;
            this.toggled = this.state;
        }
        else {
            renderer.setAlpha(0);
            this.state = 3;
            this.toggled = 0;
        }

        invalidate();
    }
    
    public final int getToggled() { return this.toggled; }
    
    public final void setPayload(Element payload) {
        this.payload = payload;
    }
    
    @Override
    public final void onClick(View v) {

        this.toggle();

    }
    
    public final ScrollIndicator getRenderer() { return renderer; }
    
    private void animateOn() {
    	this.state = 2;
        this.toggled = 1;
    }
    
    private void animateOff() {
    	this.state = 4;
        this.toggled = 0;
    }

    private void onSettled() {
        this.notifyCallback();
    }

    /**
     * Clicks during a slide (states 2 and 4) match neither branch and only cause a redraw.
     */
    private void toggle() {
        if (this.state == 3) {
            animateOn();
        }
        else if (this.state == 1) {
            animateOff();
        }

        this.invalidate();
    }
    
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Track ends are inset by half the height and computed once, on the first draw: a 200x60
        // canvas gives lPos 30 and rPos 170.
        if (lPos < 0 || sPos < 0) {
        	lPos = canvas.getHeight() >> 1;
            sPos = lPos;
            rPos = canvas.getWidth() - lPos;
            pos = sPos;
        }

        if (state == 3) {
            pos = lPos;
        }
        else if (state == 1) {
            pos = rPos;
        }

        if (state == 4 || state == 2) {
            stepAnimation(canvas);
        }
        else
        {
            renderer.drawAt(canvas, pos);
        }
    }

    public final void redraw() { this.invalidate(); }
    
    /**
     * With speed 30 on that track, a slide to the right draws at 60, 90, 120 and 150, then clamps
     * 180 to 170 and settles on the fifth frame.
     */
    private void stepAnimation(Canvas canvas) {
        boolean completed = false;
        if (state == 2) {
            pos += speed;
            if (pos > rPos) {
                pos = rPos;
                completed = true;
            }
        }
        else if (state == 4) {
            pos -= speed;
            if (pos < lPos) {
                pos = lPos;
                completed = true;
            }
        }

        renderer.drawAt(canvas, pos);

        if (completed) {
            if (state == 2) {
                state = 1;
                onSettled();
            }
            else {
                state = 3;
                onSettled();
            }
        }
        else
        {
            // The ticker's redraw brings onDraw back here, so frames keep coming until an end is
            // reached.
            handler.postDelayed(animator, animDelay);
        }
    }
    
    
}
