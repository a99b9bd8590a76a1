/*
 * A horizontal slider that turns a touch x position into a value between minValue and maxValue and
 * shows it in an optional TextView label, rounded to step and formatted to decimals. onDraw
 * derives the track ends from the canvas, each touch clamps pos between them, and
 * updateFromPosition turns pos into percent and value before updateLabel builds the text. setValue
 * only parses a string into text and initialPercent and sets needsLayout, so the thumb is placed
 * on the next onDraw, and the ScrollIndicator track draws the thumb at pos.
 */
package uk.co.beltavex.androidlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public final class RangeSlider extends View {
	
	private boolean touching = false;

	private float percent = 0f;
	private float value;

    /**
     * Pixel positions along the x axis; -1 means onDraw has not laid them out yet. The ends are
     * inset by half the canvas height, so a 400x60 canvas gives minPos 30 and maxPos 370.
     */
    private int minPos = -1;
    private int startPos = -1;
    private int maxPos = -1;
    private int pos = -1;

    private String text = "";

    //layout should come from render event
    private boolean needsLayout = false;
    private float initialPercent = 0;
    
    // Min.Value
    private float minValue = -500;
    
    // Max.Value
    private float maxValue = 1500;
    
    // Step
    private float step = 50;
    
    // Number of decimal places shown
    private int decimals = 0;
        
    private TextView label;

    private ScrollIndicator track;
    
    public boolean integerMode = false;

	public RangeSlider(Context context) {
		super(context);

        initTrack();
	}

    private void initTrack() {
        track = new ScrollIndicator();
    }

    private void prepare() {

    }


    public final ScrollIndicator getTrack() { return track; }

    private void release() {
        prepare();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        this.getParent().requestDisallowInterceptTouchEvent(true);
        float xPos = event.getX();
        event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                touching = false;
                release();
                break;

            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (xPos >= minPos || xPos <= maxPos) {
                    pos = Math.round(xPos);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    if (xPos >= minPos || xPos <= maxPos) {
                        pos = Math.round(xPos);
                    }
                }
                break;
        }

        // Clamps pos to the track for every action, so a drag past either end pins the thumb
        // there.
        if (pos > maxPos) {
            pos = maxPos;
        }
        else if (pos < minPos)
        {
            pos = minPos;
        }

        this.updateFromPosition();
        invalidate();
        return true;
    }

    private void updateFromPosition() {
        // Example with minPos 30 and maxPos 370: pos 200 gives 170 / 340 * 100 = 50 percent, and
        // lerp between -500 and 1500 gives a value of 500.
        percent = ((float) (pos - minPos) / (float) (maxPos - minPos) * 100.0f);
        if (percent > 100.0f) {
            percent = 100.0f;
        }
        else if (percent < 0.0f) {
            percent = 0.0f;
        }
        value = lerp(percent / 100.0f, minValue, maxValue);
        updateLabel();
    }

    private void updateLabel()
    {
        if (label != null) {
            
        	// Limit between min & max
        	float value2Display = value;
        	if (value2Display < this.minValue)
        		value2Display = this.minValue;
        	else if (value2Display > this.maxValue)
        		value2Display = this.maxValue;
        	
        	// Round value to step
            if (this.step != 0) {
            	// Rounds to the nearest multiple of step counted from zero, with halves going up,
            	// using integers scaled by 100000. With step 50 and value 520: (52000000 +
            	// 2500000) / 5000000 floors to 10 steps, which gives 500.
            	int value2DisplayOnePrecision = Math.round(value2Display * 100000); // We work with 5 digits correct and do int calculation for precision
            	int stepOnePrecision = (int)(this.step * 100000);
	        	int steps = (int)Math.floor((double)(value2DisplayOnePrecision + (stepOnePrecision/2)) / stepOnePrecision);
	        	value2Display = (float)(steps * (stepOnePrecision)) / 100000;
            }
        	
            text = Float.toString(value2Display);
            
            // Limit decimal place
            text = this.formatValue(text);

            if (this.integerMode) {
                text = Integer.toString((int)value);
            }

            // applyText formats again for the label when decimals is at least zero. Already
            // formatted text passes unchanged, but integer-mode text such as "500" becomes
            // "500.00" with two decimals, while the text field keeps "500".
            applyText(text);
        }
    }
    
    public final String getText() { return text; }
    
    private static float lerp(float percent, float a, float b) {
        return b * percent + (1.0f - percent) * a;
    }

    private void setPositionFromPercent(float percent) {
        // Inverse of updateFromPosition, truncated to whole pixels: 50 percent on a 30..370 track
        // gives 30 + 3.4 * 50 = 200.
        this.pos = minPos + (int)(((float)(this.maxPos - minPos) / 100.0f) * percent);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Lays out the track on the first draw and again after setValue, then places the thumb
        // from initialPercent.
        if (this.needsLayout || minPos < 0 || startPos < 0) {
            minPos = canvas.getHeight() >> 1;
            startPos = minPos;
            maxPos = canvas.getWidth() - minPos;
            setPositionFromPercent(initialPercent);
            needsLayout = false;
        }

        if (pos < minPos) {
            pos = minPos;
        }
        else if (pos > maxPos) {
            pos = maxPos;
        }

        track.drawAt(canvas, pos);
    }

    private void applyText(String str) {
        if (decimals >= 0) {
        	str = formatValue(str);
        }

        if (label != null) {
            label.setText(str);
        }
    }
    
    /**
     * Trims or pads strValue to decimals digits after the dot, cutting without rounding. With
     * decimals 0, "500.0" becomes "500"; with 2, "5" becomes "5.00", "12.3456" becomes "12.34" and
     * "12.5" becomes "12.50".
     */
    private String formatValue(String strValue)
    {	
    	// No decimal places allowed
    	if (this.decimals == 0 && strValue.contains(".")) {
    		strValue = strValue.substring(0, strValue.lastIndexOf("."));
		}
    	// Some decimal places allowed
        else if (this.decimals > 0) {
        	
            if (!strValue.contains(".")) {
            	strValue = strValue.concat(".");
	            for (int iDecimalIndex = 0; iDecimalIndex < this.decimals; iDecimalIndex++) {
	            	strValue = strValue.concat("0");
				}
            }
            else {
            	String [] parts = strValue.split("\\.");
            	String decString = "";
            	if (parts.length > 1)
            		decString = parts[1];
            	
            	if (decString.length() > this.decimals) {
            		strValue = parts[0] + "." + decString.substring(0, this.decimals);
            	}
            	else if (decString.length() < this.decimals) {
            		for (int iDecIndex = 0; iDecIndex < this.decimals - decString.length(); iDecIndex++) {
		            	strValue = strValue.concat("0");            		
		            }
            	}
            }
		}
    	
    	// Negative decimal count: drop the fraction
    	else if (strValue.contains(".")) {
    		strValue = strValue.substring(0, strValue.indexOf("."));
    	}
    	
    	
        return strValue;
    }

    /**
     * Shows givenValue and records where the thumb should go, while value and percent keep their
     * old contents until the next touch. An empty string returns after only setting needsLayout,
     * and text that fails to parse is treated as 1.
     */
    public final void setValue(String givenValue) {
        float floatValue = 1;
        
        needsLayout = true;
        if (givenValue.length() == 0) {
            return;
        }

        try {
            floatValue = Float.parseFloat(givenValue);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (integerMode) {
            text = Integer.toString((int)floatValue);
        }
        else {
            text = Float.toString(floatValue);
        }

        floatValue = 1;
        try {
            floatValue = Float.parseFloat(givenValue);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }


        float diff = maxValue - minValue;
        // Example: "500" on a -500..1500 range gives (1000 / 2000) * 100 = 50 percent.
        initialPercent = ((floatValue - minValue) / diff) * 100;
        

        this.applyText(text);

        invalidate();
    }

    /**
     * Only stores the settings; the label and the thumb pick them up on the next touch or
     * setValue.
     */
    public final void setRange(float minimum, float maximum, float stepSize, int decimalCount) {
        this.minValue = minimum;
        this.maxValue = maximum;
        this.step = stepSize;
        this.decimals = decimalCount;
    }


    public final void setLabel(TextView label) {
        this.label = label;
    }
	
}
