/*
 * Lets the user pick a color on a wheel with saturation, value and opacity bars, and posts the
 * chosen color as a hex string on the event bus. setResultTarget supplies the result tag, the
 * field name and the starting color, and these survive recreation through the saved-instance
 * bundle. Views are bound only when a FragmentRegistry event arrives while the dialog is resumed
 * and registered on the bus; binding seeds the picker from colorHex. Every picker change runs
 * updateColor, which rebuilds colorHex and the RGBA label, and the SET button posts a FieldResult
 * and dismisses.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.squareup.otto.Subscribe;

import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.drawables.RoundedDrawable;
import uk.co.beltavex.androidlibrary.event.Config;
import uk.co.beltavex.androidlibrary.event.FieldResult;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.smartmessenger.R;

public final class ColorPickerDialog extends DialogFragment implements View.OnClickListener, ColorPicker.OnColorChangedListener {
	
	/**
	 * Only the value 1 hides the opacity bar in bindViews; setResultTarget sets 0, and otherwise
	 * the value comes from the saved bundle.
	 */
	private int messageType;
	private String resultTag; 
	private String resultField; 
	
	private View rootView;
	private Button setButton;
	private ColorPicker colorPicker;
	private ValueBar valueBar;
	private OpacityBar opacityBar;
	private TextView rgbaText;
	private SaturationBar saturationBar;
	
	/**
	 * Opaque black, used when colorHex cannot be parsed in bindViews.
	 */
	private int color = 0xFF000000;
	private int alpha = 0;
	private int red = 0;
	private int green = 0;
	private int blue = 0;
	
	private String rgbaLabel = "";
	/**
	 * Starting color for the picker; replaced by setResultTarget and then rewritten by updateColor
	 * in #RRGGBB or #AARRGGBB form.
	 */
	private String colorHex = "#ff000000";
	
	/**
     * Create a new instance of ColorPickerDialog.
     */
    public static ColorPickerDialog newInstance() {
    	
    	ColorPickerDialog frag = new ColorPickerDialog();
        return frag;
    
    }
    
    /**
     * Set the config to return result 
     */
    public final void setResultTarget(Config config) {
    
    	// Config fields are reused here: hint becomes the result tag, tooltip the field name and
    	// description the starting hex color.
    	this.resultTag = config.hint;
    	this.resultField = config.tooltip;
    	this.colorHex = config.description;
    	this.messageType = 0;
    	
    }
    
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        
        // Restores the target and the last color, so a recreated dialog reopens on the color that
        // was showing.
        if (savedInstanceState != null) {
        	restoreState(savedInstanceState);
        }
        
    }
    
    @Subscribe
	public final void receiveAppData(FragmentRegistry event) { 
    	
    	// Views are bound here rather than in onCreateView, so the picker stays unconfigured until
    	// a registry event is delivered; each further event binds the views again.
    	getDialog().setCanceledOnTouchOutside(true);
    	bindViews();
    
    }
    
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        
    	// These keys must match the ones read in restoreState.
    	outState.putString("_currentColor_hex", colorHex);
    	outState.putString("_resultTag", resultTag);
    	outState.putString("_resultField", resultField);
    	outState.putInt("_messageType", messageType);
    	super.onSaveInstanceState(outState);
    	
    }
    
    private void restoreState(Bundle inState) {
    
    	colorHex = inState.getString("_currentColor_hex");
    	resultTag = inState.getString("_resultTag");
    	resultField = inState.getString("_resultField");
    	messageType = inState.getInt("_messageType");
    	
    }
    
    @Override
    public final void onPause() {
    	
    	// The bus is registered only between onResume and onPause, so receiveAppData can fire only
    	// while the dialog is in the foreground.
    	BusProvider.getBus().unregister(this);
        super.onPause();
    
    }
    
    @Override
    public final void onResume() {
      
    	BusProvider.getBus().register(this);
        super.onResume();
   
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	final RoundedDrawable background = new RoundedDrawable(20);
    	LayoutInflater li = LayoutInflater.from(getActivity());
		// Inflated with no parent; the layout's views are looked up later in bindViews.
		rootView = li.inflate(R.layout.dialog_colorpicker, null);
		return rootView;
        
    }
    
    /**
     * Bind views and apply the theme
     */
    private void bindViews() {
        
    	colorPicker = (ColorPicker) rootView.findViewById(R.id.picker);
     	valueBar = (ValueBar) rootView.findViewById(R.id.valueBar);
         
    	opacityBar = (OpacityBar) rootView.findViewById(R.id.opacitybar);
    	saturationBar = (SaturationBar) rootView.findViewById(R.id.saturationbar);
    	
    	if (messageType == 1) {
    		opacityBar.setVisibility(View.GONE);
    	}
        
    	setButton = (Button) rootView.findViewById(R.id.button1);
    	setButton.setText("SET");
        setButton.setOnClickListener(this);
         
        // Bound before the listener is attached below, so updateColor always has a label to write
        // to.
        rgbaText = (TextView) rootView.findViewById(R.id.colorpicker_rgba);
  
    	// Link the bars and the listener to the picker
    	colorPicker.addValueBar(valueBar);
    	colorPicker.addOpacityBar(opacityBar);
    	colorPicker.addSaturationBar(saturationBar);
    	colorPicker.setOnColorChangedListener(this);
    	
    	try {
    			// Parsing failures are swallowed and color keeps its previous value; on first use
    			// that is opaque black.
    			color = Color.parseColor(colorHex);
    	} catch (Exception e) { e.printStackTrace(); }
    	
    	// Moves the wheel and the linked bars to the parsed starting color.
    	colorPicker.setColor(color);
    
    	// Themes are applied in order; setButton gets DIALOG_BUTTON and then DIALOG_MESSAGE.
    	ThemeManager.getInstance().applyTheme(getActivity(), rootView, "DIALOG_COLOR_PICKER");
    	ThemeManager.getInstance().applyTheme(getActivity(), setButton, "DIALOG_BUTTON");
    	ThemeManager.getInstance().applyTheme(getActivity(), rgbaText, "DIALOG_MESSAGE");
     	ThemeManager.getInstance().applyTheme(getActivity(), setButton, "DIALOG_MESSAGE");
    	
    }
	
    @Override
	public final void onClick(View v) {
			
    	// The color is read again before posting, so the result matches the picker even if no
    	// change event has been handled.
    	updateColor();
    	postResult();
    	
	}
    
    @Override
    public final void onColorChanged(int color) {
    	
    	updateColor();
    
    }

    /**
     * Read the picker's color and update the hex string and RGBA label
     */
    private void updateColor() { 
        
    	// For example, 0x80FF0000 gives alpha 128 and red 255, so colorHex becomes "#80FF0000" and
    	// the label reads "R:255 G:0 B:0 A:128".
    	color = colorPicker.getColor();
    	
    	String hexAlpha = "";
    	String hexRed = "";
    	String hexGreen = "";
    	String hexBlue = "";
    	 
    	alpha = Color.alpha(color);
    	// "%02X" pads each channel to two uppercase hex digits; for example, 10 becomes "0A".
    	hexAlpha = String.format("%02X", (alpha) & 0xFFFFFF);
    	
    	red = Color.red(color);
    	hexRed = String.format("%02X", red & 0xFFFFFF);
    	
    	green = Color.green(color);
    	hexGreen = String.format("%02X", (green) & 0xFFFFFF);
    	
    	blue = Color.blue(color);
    	hexBlue = String.format("%02X", (blue) & 0xFFFFFF);
    
    	// A fully opaque color drops the alpha pair, so 0xFFFF0000 becomes "#FF0000".
    	if (alpha == 255) {
    		colorHex = "#" + hexRed + hexGreen + hexBlue;
    	} else {
    		colorHex = "#" + hexAlpha + hexRed + hexGreen + hexBlue;
    	}
    	     
    	rgbaLabel = "R:"+Integer.toString(red)+" G:"+Integer.toString(green)+" B:"+Integer.toString(blue)+" A:"+Integer.toString(alpha);
       	rgbaText.setText(rgbaLabel);
    
    }
    
	/**
     * Post the result to bus
     */
    private void postResult() {
    	
    	// The hex value goes back to whoever matches the result tag and field name given in
    	// setResultTarget; the dialog closes right after posting.
    	FieldResult result = new FieldResult();
		result.value = colorHex;
		result.target = resultTag;
		result.fieldName = resultField;
		BusProvider.getBus().post(result);
    	dismiss();
    
    }
    
}
