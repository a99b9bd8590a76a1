/*
 * An ImageButton that remembers where it was last touched, in its own coordinates, so
 * TouchIndicatorView can start a ripple at that point; both coordinates are 10 before any touch.
 */
package uk.co.beltavex.androidlibrary.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageButton;

public final class TouchImageButton extends ImageButton {

	private float touchX = 10;
    private float touchY = 10;
	
	public TouchImageButton(Context context) {
		super(context);
	}

    public final float getTouchX() { return touchX; }
    public final float getTouchY() { return touchY; }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        touchX = event.getX();
        touchY = event.getY();

        return super.onTouchEvent(event);
    }
}
