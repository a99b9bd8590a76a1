/*
 * Shows one record as a themed, scrolling list of label/value rows above a row of icon buttons,
 * with every view built in code. setRequest copies the title, the record, the button icons and
 * actions, and, for each field name, the type and label from the event's table schema;
 * onSaveInstanceState and restoreState carry this across recreation, with the record stored as
 * JSON. While resumed, the dialog is registered on the bus and posts Result events when it shows
 * and hides. Each FragmentRegistry it receives triggers refresh, which rebuilds the layout, shows
 * a loading row and then renders the fields and buttons. A button tap either closes the dialog or
 * posts the actions registered for the button's key and then dismisses.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.event.ActionEvent;
import uk.co.beltavex.androidlibrary.event.RecordAction;
import uk.co.beltavex.androidlibrary.event.Result;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.database.ValueFormatter;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;

/**
 * Data DataDialog
 * 
 */
public final class DataDialog extends DialogFragment implements View.OnClickListener {
	
	// Layout
	private FrameLayout rootLayout;
	/**
	 * Holds one row per field; cleared and refilled by showLoading and renderFields.
	 */
	private LinearLayout fieldContainer;
	/**
	 * Holds one image button per entry in buttonIcons.
	 */
	private LinearLayout buttonRow;
	private TextView titleView;
	
	// Events
	private FragmentRegistry dataEvent; // App Events (called on receiveAppData() )
	
	/**
	 * Passed back inside the show and hide Result events; it is not written to the saved bundle.
	 */
	private ActionEvent request;
	
	// DataMap data
	private String title;
	/**
	 * Read by field name for each row value, and attached to posted RecordAction and SqlOperation
	 * events.
	 */
	private DataMap record;
	/**
	 * fieldNames, fieldLabels and fieldTypes are parallel lists read with the same index i in
	 * renderFields.
	 */
	private ArrayList<String> fieldNames = new ArrayList<String>();
	private ArrayList<String> fieldLabels = new ArrayList<String>();
	private ArrayList<Integer> fieldTypes = new ArrayList<Integer>();
	/**
	 * buttonIcons and buttonActions are paired by index, so buttonActions needs at least as many
	 * entries as buttonIcons.
	 */
	private ArrayList<String> buttonIcons = new ArrayList<String>();
	private ArrayList<String> buttonActions = new ArrayList<String>();
	/**
	 * Copied onto posted RecordAction events in onClick.
	 */
	private String tableId;
	
	// UI Params
	private int rowCount = 0;
	
	/**
     * Create a new instance of DataDialog; the arguments are not used.
     */
    public static DataDialog newInstance(Bundle args) {
       
    	// The Bundle argument is ignored; all configuration comes through setRequest.
    	final DataDialog frag = new DataDialog();
    	return frag;
    	
    }

	@Subscribe
	public final void receiveAppData(FragmentRegistry event) { 
	
        // Kept so onClick can look up the actions registered for a button key.
        this.dataEvent = event;
    	refresh();
    	
	}
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
    	
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (savedInstanceState != null) {
        	restoreState(savedInstanceState);
        }
        
        setCancelable(true);
        
    }
    
    /**
     * Configure form
     */
    public final void setRequest(ActionEvent event) {
        
    	this.request = event;
    	this.title = event.title;
    	
    	// Appends rather than replaces, so calling setRequest twice adds the fields again, along
    	// with their types and labels.
    	this.fieldNames.addAll(event.fieldNames);
    	
    	// An attached table takes precedence over the bare tableId on the event.
    	if (event.table != null) {
    		this.tableId = event.table.getId();
    	} else {
    		this.tableId = event.tableId;
    	}
    	
    	for (String field : this.fieldNames) {
    		// The types and labels come from the event's table schema, so this loop reads
    		// event.table for every field name.
    		this.fieldTypes.add(event.table.getSchema().getFieldType(field));
    		this.fieldLabels.add(event.table.getSchema().getFieldLabel(field));
    	}
    	
    	this.record = event.record;
    	// The button lists are shared with the event, not copied.
    	this.buttonIcons = event.buttonIcons;
    	this.buttonActions = event.buttonActions;
    	
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	// Show Immersive Mode if enabled
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    	// When enabled, the dialog window takes on the activity's current system UI visibility
	    	// flags, so the dialog does not change how the system bars appear.
	    	boolean isImmersiveMode = SecurePreferences.getInstance().getBoolean("UI_IMMERSIVE_MODE", false);
	    	if (isImmersiveMode) {
	    		getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
	    	}
    	}
    	
    	// Root layout
    	this.rootLayout = new FrameLayout(getActivity().getBaseContext());
    	
    	return rootLayout;
    	
    }
    
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        
    	outState.putStringArrayList("_data_fields", this.fieldNames);
    	outState.putStringArrayList("_data_labels", this.fieldLabels);
    	outState.putIntegerArrayList("_data_types", this.fieldTypes);
    	outState.putStringArrayList("_button_actions", this.buttonActions);
    	outState.putStringArrayList("_button_icons", this.buttonIcons);
    	
    	outState.putString("_title", this.title);
    	// The record is kept as a JSON string, which restoreState parses back into a new DataMap.
    	outState.putString("_data_record", this.record.toJsonObject());
    	
    	outState.putString("_tableID", this.tableId);
    	
    	super.onSaveInstanceState(outState);
    	
    }
    
    private void restoreState(Bundle inState) {
        
    	// Replaces the field initialisers' empty lists with the saved ones.
    	this.fieldNames = inState.getStringArrayList("_data_fields");
    	this.fieldLabels = inState.getStringArrayList("_data_labels");
    	this.fieldTypes = inState.getIntegerArrayList("_data_types");
    	this.buttonActions = inState.getStringArrayList("_button_actions");
    	this.buttonIcons = inState.getStringArrayList("_button_icons");
    	this.title = inState.getString("_title");
    	
    	// Load data from JSON
    	this.record = new DataMap();
    	this.record.parseJson(inState.getString("_data_record"));
    	this.tableId = inState.getString("_tableID");

    }
    
    @Override
    public final void onDismiss(DialogInterface dialog) {
    	
    	super.onDismiss(dialog);
    	
    }
    
    @Override
    public final void onPause() {
    	
    	BusProvider.getBus().unregister(this);
    	// Unregistering comes before the hide announcement, so this dialog receives no bus events
    	// once it starts pausing.
    	BusProvider.getBus().post(new Result(1, true, this.request)); // Announce that the dialog is going away
        super.onPause();
    
    }
    
    @Override
    public final void onResume() {
      
    	// Registering here means a FragmentRegistry posted while the dialog is resumed reaches
    	// receiveAppData.
    	BusProvider.getBus().register(this);
    	BusProvider.getBus().post(new Result(0, true, this.request)); // Announce that the dialog is showing
        super.onResume();
   
    }
  
    
    
    /**
     * The order matters: buildLayout creates fieldContainer and buttonRow, which showLoading and
     * renderFields then use.
     */
    private void refresh() {
    	
    	buildLayout(); // Initialise the layout
    	showLoading(); // Show spinner
    	renderFields(); // Populate layout / dismiss spinner
    	
    }
    
    /**
     * Each pass replaces whatever is in the field container, including the loading row, with one
     * row per field in fieldNames order.
     */
    private void renderFields() {
    	
    	// Clear existing fields
    	fieldContainer.removeAllViews();
    	
    	// Set Form title
    	titleView.setText(this.title);
    	
    	// Render Fields
    	for (int i=0; i<fieldNames.size(); i++) {
    		
    		// Type 568323248 renders the value as an image URL, and type 797807883 passes the
    		// value through ValueFormatter with key 5683 and an empty third argument. Every other
    		// type shows the raw string.
    		switch (fieldTypes.get(i)) { // Custom Views
    		
    			case 568323248:
    				addImageRow(fieldLabels.get(i), (this.record.getString(fieldNames.get(i))));
    			break;
    			
	    		case 797807883:
	    			String text = this.record.getString(fieldNames.get(i));
	    			ValueFormatter formatter = new ValueFormatter(getActivity());
	    			addTextRow(fieldLabels.get(i), formatter.formatValueKeyed(text, 5683, ""));
    			break;
    			
	    		default: // Standard Views (TEXT)
	    			addTextRow(fieldLabels.get(i), (this.record.getString(fieldNames.get(i))));
    		}
    		
    	}
    	
    	// Remove already added buttons
    	buttonRow.removeAllViews();
    	
    	// Render Buttons
    	for (int i=0; i<buttonIcons.size(); i++) {
    		addButton(buttonIcons.get(i), buttonActions.get(i));
    	}
    	
    }
    
    /**
     * Build the layout
     */
    private void buildLayout() {
    
    	// Remove all views first
    	rootLayout.removeAllViews();
    	
    	// Outer Layout
    	LinearLayout outerView = new LinearLayout(getActivity());
    	outerView.setOrientation(LinearLayout.VERTICAL);
    	// The dialog width comes from the theme's DIALOG width dimension; the height wraps the
    	// content.
    	FrameLayout.LayoutParams outerViewLp = new FrameLayout.LayoutParams(ThemeManager.getInstance().getDimensionReference("DIALOG", "PROPERTY_SIZE_WIDTH"), ViewGroup.LayoutParams.WRAP_CONTENT);
    	outerView.setLayoutParams(outerViewLp);
        rootLayout.addView(outerView);
    	
    	// Title Bar
    	LinearLayout titleContainer = new LinearLayout(getActivity());
    	titleContainer.setOrientation(LinearLayout.HORIZONTAL);
    	LinearLayout.LayoutParams titleContainerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	titleContainerLp.weight = 0;
    	titleContainer.setLayoutParams(titleContainerLp);
    	
    	// Title
    	titleView = new TextView(getActivity());
    	// Placeholder text, replaced with the form title by renderFields.
    	titleView.setText("Loading");
    	titleContainer.addView(titleView);
    	
    	// Content Scroll view
    	ScrollView innerView = new ScrollView(getActivity());
    	LinearLayout.LayoutParams innerViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	innerViewLp.weight = 1;
    	innerView.setLayoutParams(innerViewLp);
    	
    	// Field Layout
    	fieldContainer = new LinearLayout(getActivity());
    	fieldContainer.setOrientation(LinearLayout.VERTICAL);
    	LinearLayout.LayoutParams fieldContainerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	fieldContainerLp.gravity = Gravity.CENTER_HORIZONTAL;
    	fieldContainer.setLayoutParams(fieldContainerLp);
    	
    	// Holder inside the scroll view
    	LinearLayout viewHolder = new LinearLayout(getActivity());
    	viewHolder.setOrientation(LinearLayout.VERTICAL);
    	FrameLayout.LayoutParams savedViewLp = new FrameLayout.LayoutParams(ThemeManager.getInstance().getDimensionReference("DIALOG", "PROPERTY_SIZE_WIDTH"), ViewGroup.LayoutParams.WRAP_CONTENT);
    	viewHolder.setLayoutParams(savedViewLp);
    	
    	// Buttons
    	buttonRow = new LinearLayout(getActivity());
    	buttonRow.setOrientation(LinearLayout.HORIZONTAL);
    	LinearLayout.LayoutParams buttonIconsLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	buttonIconsLp.weight = 0;
    	buttonRow.setLayoutParams(buttonIconsLp);
    	
    	// Assemble Layout
    	outerView.addView(titleContainer);
    	outerView.addView(innerView);
    	innerView.addView(viewHolder);
    	viewHolder.addView(fieldContainer);
    	outerView.addView(buttonRow);
    	
    	// The theme is applied after the layout is assembled, so the whole tree exists when it is
    	// styled.
    	ThemeManager.getInstance().applyTheme(getActivity(), rootLayout, "DIALOG");
    	ThemeManager.getInstance().applyTheme(getActivity(), titleView, "DIALOG_TITLE");
    	ThemeManager.getInstance().applyTheme(getActivity(), titleContainer, "DIALOG_TITLE_CONTAINER");
    	
    }
    
    /**
     * Add a button to the container
     */
    private void addButton(String iconName, String actionKey) {
		
    	// Each button spans the full row height given by the theme, and weight 1 splits the width
    	// equally; for example, three buttons each get a third.
    	int dim = ThemeManager.getInstance().getDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_HEIGHT");
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dim);
		lp.weight = 1;
		
		ImageButton b = new ImageButton(getActivity());
		b.setImageDrawable(ThemeManager.getInstance().getIconDrawable(getActivity(), iconName, "DIALOG"));
		b.setScaleType(ImageView.ScaleType.FIT_CENTER);
		b.setTag(actionKey); // Tag carries the action key
		b.setLayoutParams(lp);
		b.setOnClickListener(this); // Set click listener
		
		buttonRow.addView(b);
		
		ThemeManager.getInstance().applyTheme(getActivity(), b, "DIALOG_BUTTON");
		
	}
    
    private void addTextRow(String key, String value) {
    	
    	// Returns without adding a row once the fragment is detached, and then rowCount is not
    	// advanced either.
    	if (getActivity() == null) return;
    	
    	// Create Linear Layout Params
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);	
		
		// Create Linear Layout
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(lp);
		linearLayout.setBackgroundColor(rowCount%2==0?Color.parseColor("#22000000"):Color.parseColor("#22ffffff")); // Alternating translucent row background
		
		TextView labelView = new TextView(getActivity());
		labelView.setText(key);
 		
		// Set Layout Params
		LinearLayout.LayoutParams labelViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The row is a label at its natural width, a fixed 20x10 spacer, and a right-aligned value
		// filling the remaining width.
		labelViewLp.setMargins(10,5,10,5); // left, top, right, bottom
		labelView.setLayoutParams(labelViewLp);	
		linearLayout.addView(labelView);
		
		// Add spacer
		View spacer = new View(getActivity());
		LinearLayout.LayoutParams spacerLp = new LinearLayout.LayoutParams(20, 10);
		spacer.setLayoutParams(spacerLp);
		linearLayout.addView(spacer);
		
		TextView valueView = new TextView(getActivity());
		valueView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		valueView.setText(value);
		valueView.setGravity(Gravity.RIGHT);
		
		// Set Layout Params
		LinearLayout.LayoutParams valueViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		valueViewLp.setMargins(10,5,10,5); // left, top, right, bottom
		valueView.setLayoutParams(valueViewLp);
		// The value wraps instead of scrolling sideways and shows at most 10 lines.
		valueView.setHorizontallyScrolling(false);
		valueView.setMaxLines(10);
		linearLayout.addView(valueView);
		
		// Add the composite layout to container
		fieldContainer.addView(linearLayout);
		
		// Apply style
		ThemeManager.getInstance().applyTheme(getActivity(), labelView, "DIALOG_MESSAGE");
		ThemeManager.getInstance().applyTheme(getActivity(), valueView, "DIALOG_MESSAGE");
		
		// Advanced only after the row has been added, so the next row gets the other shade.
		rowCount++;
    	
    }
	
    private void addImageRow(String key, String imageUrl) {
     	
    	// Same detached check as addTextRow, so no row is added and no shade is consumed.
    	if (getActivity() == null) return;
    	
    	// Create Linear Layout Params
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 700);	
		
		// Create Linear Layout
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(lp);
		linearLayout.setBackgroundColor(rowCount%2==0?Color.parseColor("#22000000"):Color.parseColor("#22ffffff")); // Alternating translucent row background
	 	
		// Add a header
		TextView headerView = new TextView(getActivity());
		headerView.setText(key);
		LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(headerLp);
		linearLayout.addView(headerView);
		
		// Load the image
		ImageView imageView = new ImageView(getActivity());
		LinearLayout.LayoutParams imageViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(imageViewLp);
		imageView.setPadding(20,20,20,20);
	    linearLayout.addView(imageView);
	    
	    // Load the image into the view, fitted and centred inside it
    	Picasso.with(getActivity()).load(imageUrl).fit().centerInside().into(imageView);
    
		// Add the composite layout to container
		fieldContainer.addView(linearLayout);
		
		// Apply style
		ThemeManager.getInstance().applyTheme(getActivity(), headerView, "DIALOG_MESSAGE");
		
		rowCount++;
    
    }
	
    /**
     * DataDialog button click handler
     */
    @Override
    public final void onClick(View v) {
		
    	// The tag is the action key that addButton stored on the button.
    	String tag = (String) v.getTag();

        // The close key dismisses without posting any events.
        if (tag != null && tag.equals("DIALOG_EVENT_CLOSE")) {
        		
        	dismiss();
        
        } else {
        	
        	// Send the actions/workflow
            ArrayList<Object> eventList = dataEvent.getStateEntries(tag, ":STATE_DEFUALT");

    		for (Object e : eventList) {
    			
    			// RecordAction events get this dialog's table id and record, and SqlOperation
    			// events get the record as params; other events are posted as they are.
    			if (e instanceof RecordAction) { // Tag action with form params
        			((RecordAction)e).tableId = this.tableId;
        			((RecordAction)e).record = this.record;
        		} else if (e instanceof SqlOperation) { // Tag action with the record
    				((SqlOperation) e).params = this.record;
        		}
    			
 	    		BusProvider.getBus().post(e);
        		
        	}
        
    		// Dismisses after every event for the key has been posted.
    		dismiss();
        
        }
    	
	}
	
	/**
	 * Show a loading spinner
	 */
	private void showLoading() {
    	
    	// Clears the field rows first so the spinner row appears on its own.
    	fieldContainer.removeAllViews();
    	
    	// Message
    	addTextRow("Please Wait...", "Loading");
    	
    	// Progress indicator
    	ProgressBar progress = new ProgressBar(getActivity());
    	fieldContainer.addView(progress);
    	
    }
	
}
