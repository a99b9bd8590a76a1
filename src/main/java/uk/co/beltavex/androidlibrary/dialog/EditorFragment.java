/*
 * Builds a scrolling Android form from a list of Element field definitions, keeps the entered
 * values in a DataMap record, and validates, saves or publishes that record. Nothing is built
 * until a registry arrives on the Otto bus: a FragmentRegistry when the fragment is not a window,
 * a RegistryHolder when it is. setupRecord then seeds the record and refreshFields creates,
 * attaches and fills one view per field. Values flow back from the views into the record through
 * collectViewValues before every save, state save and click. Picker, chooser and popup results
 * come in as FieldResult events or listener callbacks and are written to the record and its views.
 * Subscriptions only live from onResume to onPause, and the static current-field pair is shared by
 * every instance.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog.OnDateSetListener;
import com.doomonafireball.betterpickers.datepicker.DatePickerDialogFragment.DatePickerDialogHandler;
import com.doomonafireball.betterpickers.radialtimepicker.RadialPickerLayout;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog.OnTimeSetListener;
import com.makeramen.RoundedImageView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import uk.co.beltavex.androidlibrary.activity.WindowModeManager;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.MessageBuilder;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.ActionEvent2;
import uk.co.beltavex.androidlibrary.event.BaseEvent;
import uk.co.beltavex.androidlibrary.event.ChooserEvent;
import uk.co.beltavex.androidlibrary.event.Config;
import uk.co.beltavex.androidlibrary.event.Details;
import uk.co.beltavex.androidlibrary.event.FieldResult;
import uk.co.beltavex.androidlibrary.event.Flag;
import uk.co.beltavex.androidlibrary.event.Index;
import uk.co.beltavex.androidlibrary.event.InvalidateEvent;
import uk.co.beltavex.androidlibrary.event.LayoutEvent;
import uk.co.beltavex.androidlibrary.event.Link;
import uk.co.beltavex.androidlibrary.event.Name;
import uk.co.beltavex.androidlibrary.event.PopupEvent;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.forms.FieldViewFactory;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.model.ClickActions;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.Element;
import uk.co.beltavex.androidlibrary.model.FileInfo;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.PageConfig;
import uk.co.beltavex.androidlibrary.model.RegistryHolder;
import uk.co.beltavex.androidlibrary.model.SlideConfig;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.androidlibrary.views.CheckboxGroup;
import uk.co.beltavex.androidlibrary.views.ColorBackgroundView;
import uk.co.beltavex.androidlibrary.views.EntryFieldView;
import uk.co.beltavex.androidlibrary.views.ItemListView;
import uk.co.beltavex.androidlibrary.views.ListEditorView;
import uk.co.beltavex.androidlibrary.views.RangeSlider;
import uk.co.beltavex.androidlibrary.views.SlideToggle;
import uk.co.beltavex.smartmessenger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The fragment is itself the click, date and time listener, so form views and picker dialogs all
 * call back here and are routed by the current field and its start index.
 */
@SuppressWarnings({ "rawtypes", "unused" })
public final class EditorFragment extends Fragment implements View.OnClickListener, OnDateSetListener, DatePickerDialogHandler, OnTimeSetListener {
	
	// Inflated fragment_scroll_min layout; also used for tag lookups of list views and option
	// targets, and for posting delayed error toasts.
	private View rootView;
	// Top-level field definitions taken from validationRules.getFields(); their order sets the
	// order in which views are created, attached and refreshed.
	private ArrayList<Element> fields;
	// Children of fields marked hasChildren. The list is rebuilt on every setupRecord, searched
	// after fields by findField, and included in collecting and refreshing.
	private ArrayList<Element> extraFields;
	// Set when the seeded record has a non-empty _id. It takes the original snapshot before
	// defaults are applied and, together with showTitle, disables the first field's style.
	private boolean hasRecordId;
	// Copied from validationRules.enabled. It switches seeding to SecurePreferences and makes save
	// requests call publishRecord instead of saveRecord.
	private boolean preferencesMode;
	// Comes from the ISWINDOW argument, or from saved state when there are no arguments, and
	// decides which registry event type is accepted.
	private boolean isWindow;
	// Start index of the field last clicked, used by onClick to choose the action.
	private int fieldType;
	// Key of the SlideConfig taken from the registry. When not restored it resolves in this order:
	// the OVERRIDE extra, then the extra stored under this fragment's tag, then "RECORD_ERROR".
	private String recordId = null;
	// Spacers are created only when hasUiOffsets is set; layoutEvent sets their heights from the
	// window insets.
	private View topSpacer;
	private View bottomSpacer;
	// The inner LinearLayout with id container; fieldContainer is placed inside it, and onClick
	// looks up field roots here.
	private LinearLayout container;
	// Kept across view recreation, so rebuilt views keep the same parent container.
	LinearLayout fieldContainer;
	ScrollView scrollView;
	// Keys of fields that actually got a view, in creation order; attachViews walks this list, and
	// dataMap results only write these keys.
	private ArrayList<String> visibleFieldNames = null;
	private HashMap<String,Element> fieldsByName = null;
	private HashMap<String,View>    fieldViews = null;
	// The active SlideConfig for recordId; it supplies the fields, the mode flags and the items
	// posted after a save or publish.
	private SlideConfig validationRules;
	// Working values keyed by field key; views, pickers and bus results all write here.
	DataMap record;
	// Snapshot of the record that hasChanges compares against.
	private DataMap originalRecord;
	private SqlUtils formatter;
	private FieldViewFactory viewFactory;
	// Table helper for the record template, created only outside preferences mode and only when a
	// template exists.
	private SqliteTableHelper recordLookup;
	private Bundle arguments;
	// Registry received from the bus; setupRecord and the save paths read names, extras,
	// definitions and flags from it.
	private FragmentRegistry appData;
	
	
	// Static, so every instance shares these two fields and they outlive a recreated fragment.
	// Clicks and results set them; picker callbacks and activity results read them.
	private static String currentFieldName;
	private static Element currentField;
	// Becomes true once the registry marks this fragment's entry ready. It enables the top and
	// bottom spacers and the inset handling in layoutEvent.
	private boolean hasUiOffsets = false;
	// From the TAG argument, or else the fragment manager tag. It is compared with event targets
	// and stamped on outgoing chooser requests.
	private String tag;
	private String applicationTag;
	// Absolute path of the camera output file, kept so the capture result handler can find the
	// image; it is also saved with the instance state.
	private String currentFilePath = "";	

	private Activity activity;
	private Context context;
	// ViewDefinition found by tag; it backs recordLookup and supplies the save listener in
	// saveRecord.
	private ViewDefinition recordTemplate;

	// Arguments should carry TAG and ISWINDOW, which onCreate reads.
	public static EditorFragment newInstance(Bundle args) {
		EditorFragment fragment = new EditorFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
		
		// Saved state is applied first, so the ISWINDOW argument overrides the restored isWindow
		// flag whenever arguments exist.
		if(savedInstanceState != null) restoreState(savedInstanceState);
		arguments = getArguments();
		if(arguments != null) {
			tag = arguments.getString("TAG");
			isWindow = arguments.getBoolean("ISWINDOW");
		}
		DebugLog.getInstance().log(this, "FRAGMENT_CREATION", tag + " : " + this.toString());
	}
	

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	// Without a TAG argument, the tag the fragment was added under is used for matching event
    	// targets.
    	if(tag == null || tag.length() == 0) tag = getTag();
    	rootView = inflater.inflate(R.layout.fragment_scroll_min, container, false);
    	this.container      = (LinearLayout) rootView.findViewById(R.id.container);  
		this.scrollView     = (ScrollView) rootView.findViewById(R.id.scroll);  
		
		
		// The field container is created only once and then reused by every new view hierarchy.
		if(fieldContainer == null) {
			fieldContainer = new LinearLayout(getActivity());
			fieldContainer.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			fieldContainer.setLayoutParams(params);
		}
		// A reused fieldContainer may still sit in the old hierarchy's container, and adding a
		// view that already has a parent throws IllegalStateException, so it is detached first.
		if(fieldContainer.getParent() != null) ((ViewGroup)fieldContainer.getParent()).removeView(fieldContainer);
		this.container.addView(fieldContainer);
    	
		return rootView;
	}

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
    
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
    	// Collected first, so text typed since the last collection is part of the saved record.
    	saveViewValues();
    	
    	savedInstanceState.putString("_applicationTag", applicationTag);
    	savedInstanceState.putString("_RECORD_ID", recordId);
    	savedInstanceState.putStringArrayList("_FieldsDisabledList", 	disabledFields );
    	// The record is stored as JSON; restoreState parses it back into the record before the
    	// registry arrives.
    	savedInstanceState.putString("_RECORD", 			record.toJsonObject());
    	// Only the key is stored. setupRecord resolves it back to an Element once fields are known
    	// again.
    	if(currentField != null)savedInstanceState.putString("_currentField", 			currentField.getKey());
    	savedInstanceState.putString("_currentFilePath", 		currentFilePath);
    	savedInstanceState.putBoolean("_prefrencesMode", 		preferencesMode);
    	savedInstanceState.putBoolean("_isWindow", 			isWindow);
    	savedInstanceState.putBoolean("_datahasuioffsets", 	hasUiOffsets );
    	// Kept as x and y; refreshFields scrolls back to it after layout.
    	scrollPosition = new int[]{scrollView.getScrollX(),scrollView.getScrollY()};
    	savedInstanceState.putIntArray("_scrollPos", scrollPosition);
    	super.onSaveInstanceState(savedInstanceState);
    }
    
    
    
    // Reads back every key that onSaveInstanceState writes. Because it runs before the registry
    // arrives, setupRecord keeps the parsed record and only falls back to appData.getMenu() when
    // the record is still null.
    private void restoreState(Bundle savedInstanceState) {
    	applicationTag = savedInstanceState.getString("_applicationTag");
    	recordId = savedInstanceState.getString("_RECORD_ID");
    	disabledFields = savedInstanceState.getStringArrayList("_FieldsDisabledList");
    	String r = savedInstanceState.getString("_RECORD");
    	if(r != null) {
	    	// parseJson fills an existing record or a fresh one, so restored values win over later
	    	// seeding wherever the seeding rules keep non-empty record values.
	    	if(record == null) record = new DataMap();
	    	record.parseJson(r);
    	}
    	currentFieldName =  savedInstanceState.getString("_currentField");
    	currentFilePath = (String)savedInstanceState.get("_currentFilePath");
    	preferencesMode = savedInstanceState.getBoolean("_prefrencesMode");
    	isWindow    	 = savedInstanceState.getBoolean("_isWindow");
    	hasUiOffsets 	= savedInstanceState.getBoolean("_datahasuioffsets");
    	scrollPosition  = savedInstanceState.getIntArray("_scrollPos");
    }
    
	@Override
	public final void onResume() {
		// Registering here means every subscriber method runs only between resume and pause. The
		// dialog listeners are reattached so that a picker shown before the fragment was recreated
		// reports to this instance.
		BusProvider.getBus().register(this);
		restoreDialogListeners();
		super.onResume();
	}


	@Override
	public final void onPause() {
		BusProvider.getBus().unregister(this);
		super.onPause();
	}
	
	@Subscribe
	public final void receiveAppData(FragmentRegistry data) {
		// Only non-window editors take a plain FragmentRegistry; window editors wait for the
		// RegistryHolder variant below.
		if(!isWindow) {
			appData = data;
			setupRecord();
		}
	}
	@Subscribe
	public final void receiveAppData(RegistryHolder data) {
		if(isWindow) {
			appData = data.registry;
			setupRecord();
		}
	}
	
	// Rebuilds every view even when views already exist, unlike refreshFields, then pulls the
	// fresh view values back into the record.
	@Subscribe
	public final void receiveInvalidate(InvalidateEvent data) {
		createFieldViews();											// Create views and temp store them
		attachViews();												// Attach the views to the container view
		updateAllFields();											// Fill views with values from the record.
		saveViewValues();
	}

	@Subscribe
	public final void receiveFieldResult(FieldResult result) {
	// The entry check ignores case, but the later contentEquals checks do not. A target matching
	// the tag only when case is ignored therefore takes the untargeted branches.
	if(result.target == null||result.target.equalsIgnoreCase(tag)) {
		// A named field becomes the current field. A name found in neither fields nor extraFields
		// drops the whole result, and the later branches never run.
		if(result.fieldName != null) {
			currentField = findField(result.fieldName);
			if(currentField == null) {
				return;
			}else {
				currentFieldName = currentField.getKey();
			}
		}
		// Request code 50 carries one list entry as JSON in RESULT_STRING. It is appended to the
		// field's list editor, and the serialized list replaces the record value so the view and
		// the record stay equal.
		if(result.requestCode == 50) {
			String s  = result.resultIntent.getExtras().getString("RESULT_STRING");
			DataMap entry = new DataMap();
			entry.parseJson(s);
			ListEditorView ev = (ListEditorView)rootView.findViewWithTag(currentFieldName + ":listview");			
			if(ev != null) {
				ev.addItem(entry);
				record.put(currentFieldName,ev.serialize());
			}
		}else  if(result.hasResult && (result.target == null || result.target.contentEquals(tag))) {
						onActivityResult(result.requestCode, result.resultCode, result.resultIntent);
		}else {
			// A result aimed at this tag may write any field name.
			if(result.target != null && result.target.contentEquals(tag)) { 
						record.put(result.fieldName,result.value);
						updateFieldView(findField(result.fieldName));
			}else if(result.fieldName != null && result.fieldName.startsWith("$")) {
				record.put(result.fieldName,result.value);
				updateFieldView(findField(result.fieldName));
			}else if(result.fieldName != null){
				if(record.getKeys().contains(result.fieldName)) {
					record.put(result.fieldName,result.value);
					updateFieldView(findField(result.fieldName));
				}
			}else if(result.dataMap != null) {
				for(String key : result.dataMap.getKeys()) {
					if(visibleFieldNames.contains(key)) {
						record.put(key,result.dataMap.getString(key));
						updateFieldView(findField(key));
					}
				}
			}
			// In preferences mode the current field's value is persisted at once. That is the
			// result's field when one was named, or else the field set by the last click or
			// result.
			if(preferencesMode){
				SecurePreferences.getInstance().putString(currentFieldName, record.getString(currentFieldName));
			}
			if(currentField != null) {
				// A dirty field turns its new value into follow-up events through getExtras and
				// posts each of them on the bus.
				if(currentField.dirty) {
					ArrayList<Object> events = currentField.getExtras(record.getString(currentFieldName));
					if(events != null && events.size() > 0){
						for(Object event : events) {
							BusProvider.getBus().post(event);
						}
					}
				}
			}
		}
	}
	}
	
	// Used for merge requests: copies every key in the data's key order and then refreshes all
	// views. applyRecordUpdates, by contrast, refreshes only the fields it touched.
	private void applyRecordValues(DataMap valueRecord) {
		for(String key : valueRecord.getKeyOrder()) {
			record.put(key, valueRecord.getString(key));
		}
		updateAllFields();
	}
	
	@Subscribe
	public final void receiveAction(ActionEvent2 event) {
		if(event.target == null||event.target.equalsIgnoreCase(tag)) {
			if(event.action.equals("EDITOR_RECORD_SET_VALUES")) {
				applyRecordUpdates(event.data);
			} else if(event.action.equals("EDITOR_RECORD_SET_MERGE")) {
				applyRecordValues(event.data);
			} else if(event.action.equals("EDITOR_RECORD_SAVE")) {
				// The request is ignored while appData.hasPager is set or a save is running.
				// saveRecord returns true on success, so after a passing save the flag stays set
				// and later save requests are ignored. A failing save clears it so the user can
				// retry.
				if(!appData.hasPager && !saving) {
					if(!preferencesMode){
						saving = true;
						saving = saveRecord();
					} else {
						publishRecord();
					}
				}
			} else if(event.action.equals("PREFRENCES_RECORD_SAVE")) {
				// This request publishes even outside preferences mode and does not check or set
				// the saving flag.
				if(!appData.hasPager) {
					publishRecord();
				}
			} else if(event.action.equals("EDITOR_RECORD_CHANGE")) {
				onRecordChange(event);
				
			} else if(event.action.equals("EDITOR_ACTION_SEND_CONFIG")) {
				sendConfig();
			}
			if(event.followUps != null) {
				for(Object ev : event.followUps) {
					BusProvider.getBus().post(ev);
				}
			}
		}
	}
	
    // The activity finishes only after hasEntries and hasDriveAccount both return true. Each
    // configured item is posted with the record attached.
    private void sendConfig() {
    	// Collected first, so the entry and account checks see the current input.
    	saveViewValues();
        MessageBuilder messageBuilder = new MessageBuilder(getActivity());
        if(messageBuilder.hasEntries(	record, validationRules)) {
          getActivity();
          if(messageBuilder.hasDriveAccount(validationRules)) {
          	if(validationRules.items.size() > 0) {
          		for(Object ev : validationRules.items) {
          			BaseEvent event = (BaseEvent)ev;
          			// Every item must be a BaseEvent, which the cast requires, and each one
          			// carries the live record rather than a copy.
          			event.record    = record;
          			BusProvider.getBus().post(event);
          		}
          	}
            getActivity().finish();
          } 
        } 
    }

    // Switching to another record id collects the current values and clears the views and names,
    // so setupRecord goes through refreshFields and builds views for the new configuration.
    private void onRecordChange(ActionEvent2 event) {
		String key =event.recordId;
		if(key != recordId) {
			saveViewValues();
			recordId = key;
			if(fieldViews != null)fieldViews.clear();
    	  if(visibleFieldNames != null) visibleFieldNames.clear();
    	  // Neither record nor originalRecord is cleared, so the new configuration's fields are
    	  // seeded on top of the values already in the record.
    	  setupRecord();
		}
	}


	@Override
  	public final void onDestroyView() {
      super.onDestroyView();
  	}
	
	
	
	// Seeds the record and the field values from the registry and builds the views on the first
	// call. It can run again on every registry event or record change, so each step only fills
	// what is still missing.
	private void setupRecord() {
		// The registry entry for this tag decides whether spacers and inset offsets are used.
		if(appData.findFragment(tag).ready) {
			hasUiOffsets = true;
		}
		if(activity == null)activity = getActivity();
		if(context == null) context = getActivity();
		// The registry's record is used only when no record was restored from saved state.
		if(record == null)        record = appData.getMenu();
		if(recordTemplate == null) recordTemplate = appData.findDefinition(tag);
		// For example, with no OVERRIDE extra and "notes" stored under this fragment's tag,
		// recordId becomes "notes". With neither extra, the "RECORD_ERROR" key is looked up
		// instead.
		if(recordId == null)recordId = appData.getExtra("OVERRIDE");      
		
		if(recordId == null) recordId = appData.getExtra(tag);            
		
		if(recordId == null) recordId = "RECORD_ERROR";
		validationRules = appData.getItem(recordId);   
		preferencesMode = validationRules.enabled;		
		
		
		fields = validationRules.getFields();										// Set list of fields for easy access
		if(viewFactory == null)viewFactory = new FieldViewFactory(getActivity(),appData.getName(), "EDITOR");
		if(formatter   == null)formatter   = new SqlUtils(getActivity());			// Create the formatter for use later
		
		if(record == null) record = new DataMap();
		else {
			// A non-empty _id marks an existing record.
			if(record.getString("_id").length() > 0) hasRecordId = true;
		}				
		
		if(!preferencesMode) {
			if(recordLookup == null && recordTemplate != null) {
				recordLookup = new SqliteTableHelper(getActivity(), recordTemplate);	
			}
		}
		
		// For an existing record the snapshot is taken before defaults are written, so defaults
		// that fill empty keys count as changes in hasChanges. For a new record the snapshot is
		// taken further down, after seeding.
		if(hasRecordId && originalRecord == null) {
			originalRecord = new DataMap();
			originalRecord.putAll(record.copyValues());
		}
		
		extraFields = new ArrayList<Element>();
		if(!preferencesMode) {
			// Outside preferences mode, hasPadding fields only take a non-empty record value. A
			// checked field writes its own value when it is selected or when the record value is
			// empty. Otherwise a selected field overrides the record, a non-empty record value
			// updates the field, and an empty one takes a non-empty default.
			for(Element field : fields) {
				if(field.hasPadding) {
					if(record.getString(field.getKey()).length() > 0) field.setValue(record.getString(field.getKey()));
				} else {
					if(field.checked) {
						if(field.selected || record.getString(field.getKey()).length() == 0) {
							record.put(field.getKey(), field.getValue());
						}
					} else {
						// Example: a field with default "5" that is not checked and not selected
						// writes "5" when the record holds "", but becomes "7" when the record
						// already holds "7".
						if(field.selected) {
							record.put(field.getKey(), field.getValue());
						} else if(record.getString(field.getKey()).length() > 0) {
							field.setValue(record.getString(field.getKey()));
						}else if(record.getString(field.getKey()).length() == 0) {
							if(field.getValue() != null && field.getValue().length() > 0)record.put(field.getKey(), field.getValue());
						}
					}
				}
				// A non-empty child value is set on the parent field, not on the child. Empty
				// child keys take the child's non-empty default, and every child joins
				// extraFields.
				if(field.hasChildren) {
					ArrayList<Element> children = field.getChildren();
					for(Element child : children) {
						if(record.getString(child.getKey()).length() > 0) {
							field.setValue(record.getString(child.getKey()));
						} else if(record.getString(child.getKey()).length() == 0) {
							if(child.getValue() != null && child.getValue().length() > 0)record.put(child.getKey(), child.getValue());
						}
					}
					extraFields.addAll(children);
				}
			}
		}
		
		
		// In preferences mode a non-empty record value is kept. Otherwise a visible config writes
		// the default, even if that is empty. Failing that, the value stored in SecurePreferences
		// is used, then a non-empty default. Example: record "", not visible, stored "blue",
		// default "red" gives "blue".
		if(preferencesMode) {
			preferencesMode = true;
			for(Element field : fields) {
				if(field.hasPadding) {
					if(record.getString(field.getKey()).length() > 0) field.setValue(record.getString(field.getKey()));
				} else {
					String defaultVal = field.getValue();
					String hasValue   = SecurePreferences.getInstance().getString(field.getKey());
					if(record.getString(field.getKey()).length() > 0) {
					} else if(validationRules.visible){
						record.put(field.getKey(), defaultVal);
					} else if(hasValue != null && hasValue.length() > 0) {
						record.put(field.getKey(), hasValue);
					}else if(defaultVal != null && defaultVal.length() > 0) {
						record.put(field.getKey(), defaultVal);
					}
				}
				if(field.hasChildren) {
					ArrayList<Element> children = field.getChildren();
					for(Element child : children) {
						if(record.getString(child.getKey()).length() > 0) {
							field.setValue(record.getString(child.getKey()));
						} else if(record.getString(child.getKey()).length() == 0) {
							if(child.getValue() != null && child.getValue().length() > 0)record.put(child.getKey(), child.getValue());
						}
					}
					extraFields.addAll(children);
					extraFields.addAll(children);
				}
			}
		}
		
		
		// A new record is snapshotted after seeding, so the default values do not count as
		// changes.
		if(originalRecord == null) {
			originalRecord = new DataMap();
			originalRecord.putAll(record.copyValues());
		}	

		applyBackgrounds();
		
		// Views are built only when none exist, so a repeated registry event refreshes the seeding
		// but not the views.
		if(fieldViews == null || fieldViews.size() == 0)refreshFields();
		// After recreation only the key is known, so it is resolved again; findField also searches
		// the child fields.
		if(currentFieldName != null && currentFieldName.length() > 0)currentField = fieldsByName.get(currentFieldName);
		if(currentFieldName != null)currentField = findField(currentFieldName);
	}

	// Applies the theme entries EDITOR_BACKGROUND and EDITOR_CONTENT_BACKGROUND to the root and to
	// the inner container.
	private void applyBackgrounds() {
		ThemeManager.getInstance().applyTheme(getActivity(), rootView, "EDITOR_BACKGROUND");
		ThemeManager.getInstance().applyTheme(getActivity(), container, 	"EDITOR_CONTENT_BACKGROUND");
	}
	// Views are created only if no names are recorded yet. Attaching, filling from the record and
	// collecting back run every time.
	private void refreshFields() {
		if(visibleFieldNames == null||visibleFieldNames.size()==0)createFieldViews();											// Create views and temp store them
		attachViews();												// Attach the views to the container view
		updateAllFields();											// Fill views with values from the record.
		saveViewValues();											// Retrieve values from views and place them in the record.
		// Posted, so the scroll happens after the attached views have been laid out; scrolling
		// earlier would be clamped to the old content height.
		if(scrollPosition != null)scrollView.post(new Runnable() { public void run() { scrollView.scrollTo(scrollPosition[0], scrollPosition[1]); }});
	}

	// Only written to and read from the saved instance state.
	private ArrayList<String> disabledFields = new ArrayList<String>();
	// Creates the field views and registers each one under its key; fields that get no view are
	// left out of all three collections.
	private void createFieldViews() {
		visibleFieldNames = new ArrayList<String>();
		fieldsByName = new HashMap<String, Element>();
		fieldViews = new HashMap<String, View>();
		
		for(Element field : fields) {
			  View view = null;
              // Only the first field in list order is affected, because showTitle is cleared on
              // that pass. Its style is disabled and its mode set to 1.
              if(validationRules.showTitle && hasRecordId) {
            	  if(field.getStyle() != null) {
            		  field.getStyle().setEnabled(false);
            		  field.getStyle().setMode(1);
            	  }
            	  validationRules.setShowTitle(false);
              }
			  // With a named config, a field gets a view only when the integer stored under that
			  // name (0 if absent) is at least the field's gravity. For example, a stored 2 shows
			  // fields of gravity 0 to 2 and skips gravity 3.
			  if(validationRules.nameSet) {
				  if(SecurePreferences.getInstance().getInt(validationRules.getName(), 0) >= field.getGravity())view = viewFactory.createFieldView(field, this, handlerCallback);
			  }else {
				  view = viewFactory.createFieldView(field, this, handlerCallback);
			  }
			  
			  if(view != null) {
				  visibleFieldNames.add(field.getKey());
				  fieldsByName.put(field.getKey(), field);
				  fieldViews.put(field.getKey(), view);
			  }
			  // Fields with this start index get focus and touch listeners on their value
			  // EditText.
			  if(view != null && field.getStartIndex() == 568567583) {
				  bind(view, field);
			  }
		}
	}

	@Subscribe
	public final void receiveLink(Link event) {
		if(":STATE_EMOTICON" == null) {
			if(focusedEditText != null) {
				Index index = new Index();
				index.index = 0;
				BusProvider.getBus().post(index);
			}
		}
	}

	// The value EditText of the last field passed to bind.
	private EditText focusedEditText;
	int[] scrollPosition;
	// True while a save request is being handled; receiveAction uses it to ignore further save
	// requests.
	private boolean saving;
	
	@SuppressLint("ClickableViewAccessibility")
	private void bind(View view2, Element fieldRef) {
		// The field view must contain an EditText tagged with the field key plus ":value", or the
		// listener setup below fails.
		focusedEditText    = (EditText)view2.findViewWithTag(fieldRef.getKey() + ":value");

		focusedEditText.setOnFocusChangeListener(new FocusStateListener(this));
		focusedEditText.setOnTouchListener(new TouchStateListener(this));
		// Multi-line text input that capitalises the start of each sentence.
		focusedEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	}

	@Subscribe
	public final void layoutEvent(LayoutEvent event) {		
		// Spacer heights are the window insets plus 10 pixels, and the top one also adds
		// extraOffset. A state of -1 sets extraOffset from the event height, with 0 replaced by
		// 10. Example: top inset 24 with state -1 and height 0 gives 24+10+10 = 44, and a bottom
		// inset of 48 gives 58.
		if(hasUiOffsets) {
			int top = WindowModeManager.getInstance().topInsetOf(appData.getName()) + 10;
			int bot = WindowModeManager.getInstance().bottomInsetOf(appData.getName()) + 10;
					
			if(event.state == -1) {
				if(event.height == 0) event.height = 10;
				extraOffset = event.height;
			}
			top+=extraOffset;
			// Layout params are replaced only when the height really changes, which avoids a
			// needless relayout on repeated events.
			if(topSpacer != null && (top != topOffset)) {
				topOffset = top;
				topSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topOffset));
				
			}
			if(bottomSpacer != null && (bot != bottomOffset)) {
				bottomOffset = bot;
				bottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottomOffset));
			}
		}
		DebugLog.getInstance().log("", "", "");
	}
	
	
	// Starting at -1 lets the first layout event always apply its heights.
	private int topOffset = -1;
	private int bottomOffset = -1;
	private int extraOffset = 0;

	/**
	 * Attach the field views to the container, between the spacer views
	 */
	private void attachViews() {
		// Clearing first lets the same views be added again without adding a child that already
		// has a parent.
		fieldContainer.removeAllViews();
		if(hasUiOffsets && topSpacer == null) topSpacer = new View(getActivity());
		if(topSpacer != null) fieldContainer.addView(topSpacer);
		for(int i = 0; i < visibleFieldNames.size() ; i++) {
			DebugLog.getInstance().log(this, "attaching", visibleFieldNames.get(i));
			View child = fieldViews.get(visibleFieldNames.get(i)) ;
			if(child != null)fieldContainer.addView(child);
		}
		if(hasUiOffsets&& bottomSpacer == null) bottomSpacer = new View(getActivity());
		if(bottomSpacer != null) fieldContainer.addView(bottomSpacer);
	}

	// Options keyed by a field's hint text; findFieldOption reads it.
	private HashMap<String,PageConfig> fieldOptions = new HashMap<String,PageConfig>();

	// Parallel arrays from the last popup; onChoiceSelected uses a button's index to find the
	// value in choiceValues.
	private String[] choiceValues;
	private String[] choiceLabels;
	// Public entry that pulls the current view values into the record.
	public final void saveViewValues() {
		collectViewValues();
	}
	// Reads every attached field view, including child fields, back into the record. hasPadding
	// fields and fields with no root in fieldContainer are skipped. Start indexes not handled here
	// are never read from views; they change only through pickers and results.
	private void collectViewValues() {
        if(record == null) record = new DataMap();
		ArrayList<Element> combinedFields = new ArrayList<Element>();
		combinedFields.addAll(fields);
		combinedFields.addAll(extraFields);
		for(Element field : combinedFields) {	
			int type = field.getStartIndex();
			String key  = field.getKey();
			View fieldRoot = fieldContainer.findViewWithTag(field.getKey() + ":root");	
			if(!field.hasPadding && fieldRoot != null) {
				// Plain and bound text fields store the EditText content.
				if(type == 5685673 || type == 568567583) {
					EditText editText = ((EditText)fieldRoot.findViewWithTag(field.getKey() + ":value"));
					String value = editText.getEditableText().toString();
					record.put(key, value);
				}else if(type == 85345) {
					String value = ((TextView)fieldRoot.findViewWithTag(field.getKey() + ":value")).getText().toString();
					record.put(key, value);
				}else if(type == 568346932) {
					// The toggle state is stored as its integer in text form.
					String value = Integer.toString(((SlideToggle)fieldRoot.findViewWithTag(field.getKey() + ":value")).getToggled());
					record.put(field.getKey(), value);
				}else if(type == 58562994) {
					RangeSlider seekbar = (RangeSlider)fieldRoot.findViewWithTag(field.getKey() + ":seekbar");
					if(seekbar != null) {
						record.put(field.getKey(), seekbar.getText()); 
					}
				} else if(field.getStartIndex() == 76823523 || field.getStartIndex() == 56852235||field.getStartIndex() == 7682323) {
					EntryFieldView editView = (EntryFieldView)fieldRoot.findViewWithTag(field.getKey() + ":listview");
					record.put(key, editView.getValue());
				}else if(type == 75999963) {
					ListEditorView editList = (ListEditorView)fieldRoot.findViewWithTag(field.getKey() + ":listview");
					if(editList != null) {
						record.put(key, editList.serialize());
					}
				}
			}
		}
	}
	
	
	/**
	 * Put the given values into the record and refresh their field views
	 */
	private void applyRecordUpdates(DataMap updateSet) {
		for(String key : updateSet.getKeyOrder()) {
			// The field is looked up before the record is written. A key with no field is still
			// written; updateFieldView then logs it and returns.
			Element field = findField(key);
			record.put(key, updateSet.getString(key));
			updateFieldView(field);
		}
	}
	
	/**
	 * Refresh every field view from the record
	 */
	private void updateAllFields() {
		for(Element field : fields) {
			updateFieldView(field);
		}
		for(Element field : extraFields) {
			updateFieldView(field);
		}
	}
	
	
    // Pushes one field's record value into its view, chosen by the field's start index, and then
    // reapplies the show and hide rules that depend on it.
    private void updateFieldView( Element field) {
        if (field == null) {
        	DebugLog.getInstance().log(this, "", "");
            return;
        }

        // hasPadding fields have no view of their own. Only keys starting with "$" still drive
        // dependent fields.
        if (field.hasPadding) {
          if (field.getKey().startsWith("$")) {
            updateDependentFields(field);
          }

          return;
        }

        String value = record.getString(field.getKey());
        
        View fieldRoot = fieldContainer.findViewWithTag(field.getKey() + ":root");
		// A field without an attached root, for example one hidden by the gravity filter, gets
		// neither a view update nor a dependent update.
		if(fieldRoot != null) {
			int mode = field.getStartIndex();
            if ((mode == 5685673) || (mode == 568567001) || (mode == 568567583)) {
                ((TextView)fieldRoot.findViewWithTag(field.getKey() + ":value")).setText(record.getString(field.getKey()));
            } else if (mode == 5694562) {
              TextView view = (TextView)fieldRoot.findViewWithTag(field.getKey() + ":value");
              String desc = field.resolveEntry(record.getString(field.getKey()));
              if (desc == null || desc.length() <= 0) {
                view.setText(record.getString(field.getKey()));
              } else {
                view.setText(desc);
              }
            } else if (mode == 5685663) {
            	
                TextView view = (TextView)fieldRoot.findViewWithTag(field.getKey() + ":value");
                String desc = null;
                try {
                  Ringtone ringtone = RingtoneManager.getRingtone(
                		  getActivity(), 
                      Uri.parse(value)
                    );
                  desc = ringtone.getTitle(getActivity());
                } catch (Exception e) {
                }
                if (desc == null || desc.length() <= 0) {
                  view.setText(record.getString(field.getKey()));
                } else {
                  view.setText(desc);
                }
            } else if (mode == 85345) {
              TextView view = (TextView)fieldRoot.findViewWithTag(field.getKey() + ":value");
              view.setText(record.getString(field.getKey()));
            }
		    else if (mode == 590622134) {
                TextView view = (TextView)fieldRoot.findViewWithTag(field.getKey() + ":value");
                view.setText(record.getString(field.getKey()));
            } else if ((mode == 6794572) || (mode == 4576595)) {
                String dateFormat = SqlUtils.formatDate(record.getString(field.getKey()), field.getTopLeftA(), field.getTopLeftB());
                String timeFormat = SqlUtils.formatDate(record.getString(field.getKey()), field.getTopLeftC(), field.getTopLeftD());
                ((TextView)fieldRoot.findViewWithTag(field.getKey() + ":value")).setText(dateFormat);
                ((TextView)fieldRoot.findViewWithTag(field.getKey() + ":value_a")).setText(timeFormat);
            } else if ((mode == 357823495)) {
                String file = record.getString(field.getKey());
                String dateFormat = "";
                String timeFormat = "";
                if(file.length() > 0){
                	try{
                		java.io.File f = new java.io.File(file);
                		dateFormat = f.getName();
                		timeFormat = f.getPath() + " :: " + Long.toString(Long.valueOf(f.length()) / 1024) + "kb"; 
                	} catch (Exception e){
                		e.printStackTrace();
                		dateFormat = "Error";
                		timeFormat = "Error";
                	}
                }
                
                ((TextView)fieldRoot.findViewWithTag(field.getKey() + ":value")).setText(dateFormat);
                ((TextView)fieldRoot.findViewWithTag(field.getKey() + ":value_a")).setText(timeFormat);
            } else if ((mode == 568467689)) {
                TextView dateTime = (TextView)fieldRoot.findViewWithTag(field.getKey() + ":0");
                String dateFormat = SqlUtils.formatDate(record.getString(field.getKey()), field.getTopLeftA(), field.getTopLeftB());
                String timeFormat = SqlUtils.formatDate(record.getString(field.getKey()), field.getTopLeftC(), field.getTopLeftD());
                dateTime.setText(dateFormat);
                dateTime = (TextView)fieldRoot.findViewWithTag(field.getKey() + ":1");
                String secondDate = SqlUtils.formatDate(record.getString(field.getKey()), field.getSecondA(), field.getSecondB());
                String secondTime = SqlUtils.formatDate(record.getString(field.getKey()), field.getSecondC(), field.getSecondD());
                dateTime.setText(secondDate);
                ((TextView)fieldRoot.findViewWithTag(field.getKey() + ":value_a")).setText(timeFormat + "   " + secondTime);
            } else if ((mode == 568346932) || (mode == 565611001)) {
                SlideToggle slide = (SlideToggle)fieldRoot.findViewWithTag(field.getKey() + ":value");
              if(field.getHintText().startsWith("Sync Themes")) DebugLog.getInstance().log("", "", "");
                slide.setStateFromText(record.getString(field.getKey()));
              } else if (mode == 6793452) {
              CheckboxGroup view = (CheckboxGroup)fieldRoot.findViewWithTag(field.getKey() + ":value");
              if (value != null && value.length() > 0){
               view.setSelected(value);
              }
            } else if(mode == 477324324 || mode == 56934345) {
				((ColorBackgroundView)fieldRoot.findViewWithTag(field.getKey() + ":value")).setColor(record.getString(field.getKey()));
				((TextView)fieldRoot.findViewWithTag(field.getKey() + ":value_a")).setText(record.getString(field.getKey()));
			} else if ((mode == 58562994)){
				RangeSlider seekbar = (RangeSlider)fieldRoot.findViewWithTag(field.getKey() + ":seekbar");
				if(seekbar != null) {
					seekbar.setValue(record.getString(field.getKey())); 
				}
			} else if(field.getStartIndex() == 56895768 || mode == 64584562) {
		          RoundedImageView image=(RoundedImageView)fieldRoot.findViewWithTag(field.getKey() + ":value");
		          if(image != null) {				
		            View progress=fieldRoot.findViewWithTag(field.getKey() + ":progress");
		            if(value.length() == 0) {
		              image.setImageBitmap(null);
		            } else {
		              if(!(value.toLowerCase().startsWith("http") || value.toLowerCase().startsWith("gdrive") || value.toLowerCase().startsWith("dropbox"))) {
		                value = "file://" + value;
		              } else  {
		                if(value.startsWith("GDRIVE:")) {
		                  String[] data = value.split("::");
		                  if(data.length > 1) value = data[1];
		                } 
		              }
		              Picasso.with(getActivity()).load(value).fit().centerInside().into(image);
		            }
		          }
		          // Returns here, so image fields never update dependent fields.
		          return;
            } else if(field.getStartIndex() == 56852235 || field.getStartIndex() == 7682323 || field.getStartIndex() == 76823523) {
                EntryFieldView editView = (EntryFieldView)fieldRoot.findViewWithTag(field.getKey() + ":listview");
                editView.setValue(value);
            } else if(mode == 67886734) {
                ItemListView editList = (ItemListView)fieldRoot.findViewWithTag(field.getKey() + ":multilist");
                if(editList != null) {
                  editList.setItems(record.getRecords(field.getKey()));
                }
            } else if(mode == 75999963) {
                ListEditorView editList = (ListEditorView)fieldRoot.findViewWithTag(field.getKey() + ":listview");
                if(editList != null) {
                  editList.setItems(record.getRecords(field.getKey()));
                }
            } else if(mode == 873424682) {
            	TextView image   = (TextView)fieldRoot.findViewWithTag(field.getKey()   + ":value");
            	ImageButton button= (ImageButton)fieldRoot.findViewWithTag(field.getKey() + ":img");
            	String path = record.getString(field.getKey());
            	if(path != null && path.length() > 0) {
            		Picasso.with(context).load(path).fit().centerInside().into(button, new ImageLoadCallback(this));
            	}
            	image.setText(path);
            	if(path.startsWith("http")) {
            		image.setVisibility(View.INVISIBLE);
            	}else {
            		image.setVisibility(View.VISIBLE);
            	}
            } 
     
		updateDependentFields(field);
		}	      
    }
	
    // When the field has option rules, getOptions maps its current value to target keys, and each
    // target gets its rules applied. Targets that have rules of their own are then followed
    // recursively, so the option targets must not form a cycle.
    void updateDependentFields(Element field2) {
        ArrayList<String> targets = null;
        if(field2.hasOptionsFlag) {
          String value = record.getString(field2.getKey());
          targets = field2.getOptions(value);
          if(targets != null) {
            for(String fieldKey : targets) {
            	applyFieldRules(field2, fieldKey, value);
            }
          }
        }
        if(targets != null) {
          for(String k : targets) {
            int index = -1;
            // Only top-level fields are searched, and the last matching index wins.
            for(int i = 0; i < fields.size(); i++) {
            	index =  fields.get(i).getKey().contentEquals(k) ? i : index;
            }
            if(index != -1)updateDependentFields(fields.get(index));
          }
        }
      }
    
    // Applies the source field's operations for one target. SHOW and HIDE set visibility and
    // record it in the target's checked flag, and REQUIRED and NOTREQUIRED set its focusable flag.
    // The target key must be in fields and have a root view.
    private void applyFieldRules(Element srcField,String fieldKey, String value) {
      int index = -1;
      for(int i = 0; i < fields.size(); i++) {
      	index =  fields.get(i).getKey().contentEquals(fieldKey) ? i : index;
      }
      View targetView = rootView.findViewWithTag(fieldKey + ":root");
    
      String[] opts = srcField.getOptionArray(fieldKey, value);
      if(opts != null){
        for(String op : opts) {
          // Example: a source value that maps the target to HIDE and NOTREQUIRED makes the target
          // GONE, marks it checked and makes it not focusable.
          if("SHOW".equals(op)) {
            fields.get(index).setChecked(false);
            targetView.setVisibility(View.VISIBLE);
          }else if("HIDE".equals(op)) {
            fields.get(index).setChecked(true);
            targetView.setVisibility(View.GONE);
          }else if("REQUIRED".equals(op)) {
            fields.get(index).setFocusable(true);
          }else if("NOTREQUIRED".equals(op)) {
            fields.get(index).setFocusable(false);
          }
        }
      }
      // A source that is itself hidden hides its targets and makes them not required whatever the
      // rules say, so hiding cascades down the chain.
      if(srcField.checked) {
        fields.get(index).setChecked(true);
        targetView.setVisibility(View.GONE);
        fields.get(index).setFocusable(false);
      }
      if(fields.get(index).hasOptionsFlag) {
        updateDependentFields(fields.get(index));
      }
    }

	/************************************************************************
	 ********************** Record maintenance  using record ****************
	 ***********************************************************************/

	private Handler.Callback handlerCallback = new FieldHandlerCallback(this);

	/**
	 * Find a field or child field by its key
	 */
	private Element findField(String string) {
		// Exact, case-sensitive match. Top-level fields are searched before children, and the
		// first match wins.
		for(int i = 0; i < fields.size(); i++) {
			if(fields.get(i).getKey().contentEquals(string)){
				 return fields.get(i);
			}
		}
		for(int i = 0; i < extraFields.size(); i++) {
			if(extraFields.get(i).getKey().contentEquals(string)){
				 return extraFields.get(i);
			}
		}
		return null;
	}
	@Override
	public final void onDestroy() {
		// Posts an Index event with index 0 and a 200 ms delay. By this point onPause has already
		// unregistered this fragment.
		Index index = new Index();
		index.index = 0;
		index.delay = 200L;
		BusProvider.getBus().post(index);
		super.onDestroy();
	}

	// Turns a chooser request into an intent, or clears the field for code 10. Codes 0 to 3 are
	// stamped with this tag and posted, and any other code does nothing.
	private void launchChooser(ChooserEvent event) {
		Intent i;
		switch(event.requestCode) {
            case 0:
                // Code 0 wraps the intent already supplied by the event in a chooser.
                event.intent = Intent.createChooser(event.intent, "Select File");
                postChooserRequest(event);
                break;
            case 1:
                i = new Intent();
                i.setType("file/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                event.intent = Intent.createChooser(i, "Select File");
                postChooserRequest(event);
                break;
            case 2:
                i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                event.intent = Intent.createChooser(i, "Select Image");
                postChooserRequest(event);
                break;

            case 3:
                // The camera writes to a file in external storage through EXTRA_OUTPUT. Its path
                // is remembered because the result handler reads the image from there.
                i = new Intent("android.media.action.IMAGE_CAPTURE");
                File f = new File(Environment.getExternalStorageDirectory(),
                        appData.getLabel(0) + net.simonvt.menudrawer.AppHelpers.expandFileToken("^TEMP_IMAGE"));
                Uri fileUri = Uri.fromFile(f);
                currentFilePath = f.getAbsolutePath();
                i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                event.intent = i;
                postChooserRequest(event);
                break;
            case 10:
            	record.put(currentField.getKey(), "");
                updateFieldView(currentField);
                break;
		}
	}
	
	// Used for multi-item list fields: each accepted pick is turned into a FileInfo record and
	// appended under the field key rather than replacing the value. Results other than RESULT_OK
	// are ignored.
	private void handlePickResult(int requestCode, int resultCode, Intent data){
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode){
                case 2:
                    Uri selectedImage = data.getData();
                    String file = resolvePath(selectedImage);
                    if(file != null && file.length() > 0 && !file.startsWith("content://")) {
                      FileInfo fileInfo = new FileInfo();
                      fileInfo.applyLocalFile(file);
                      DataMap innerRecord = new DataMap();
                      innerRecord.parseJson(fileInfo.toJson());
                      record.appendRecord(currentField.getKey(),innerRecord);
                      updateFieldView(currentField);
                    }else {
                      showError("Unsuported Action", "Sorry, currently only physical image files are supported at this time!");
                    }
                    break;
                case 3:
                case 7620:
                    // After recreation only the static name may be known, so the field is looked
                    // up again by name.
                    if(currentField == null) currentField = fieldsByName.get(currentFieldName);
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.applyLocalFile(currentFilePath);
                    DataMap innerRecord = new DataMap();
                    innerRecord.parseJson(fileInfo.toJson());
                    record.appendRecord(currentField.getKey(),innerRecord);
                    updateFieldView(currentField);
                    break;
                case 1:
                    Uri uri = data.getData();
                    if (uri != null) {
                      String src = resolveUriPath(uri);
                      FileInfo fileInfo2 = new FileInfo();
                      fileInfo2.applyLocalFile(src);
                      DataMap innerRecord2 = new DataMap();
                      innerRecord2.parseJson(fileInfo2.toJson());
                      record.appendRecord(currentField.getKey(),innerRecord2);
                      updateFieldView(currentField);
                    }
                    break;
			}
		}
    }

    private String resolvePath(Uri uri) { return net.simonvt.menudrawer.AppHelpers.localPath(context, uri); }

    // The tag lets the activity-result FieldResult find its way back to this editor.
    private void postChooserRequest(ChooserEvent event) {
        event.tag = tag;
        BusProvider.getBus().post(event);
    }

	// Request code used for the ringtone picker and matched again in onActivityResult.
	private static int ringtoneRequestCode = 34562;
	
	// Handles every click from the form. Chooser clicks go to launchChooser; otherwise the view's
	// tag decides, and is either posted as an event or used to set the current field and an index.
	// The current field's start index then selects a picker, popup, dialog or chooser.
	@Override
	public final void onClick(View view) {
		saveViewValues();
    // This local shadows the tag field, which is why the code below writes this.tag where the
    // fragment's tag is meant.
    Object tag = view.getTag(R.id.TAG_CLICK); 
    currentFieldName = (String)view.getTag(R.id.TAG_FIELD);

		if(currentFieldName != null) {
      currentField = findField(currentFieldName);
      if(tag instanceof ChooserEvent) {
        // For multi-item lists with a limit, a full list posts a "Limit Reached" toast instead of
        // opening the chooser.
        if(currentField.getStartIndex() == 67886734) {
          if(currentField.getEndIndex() != 0) {
      		ItemListView mlist =(ItemListView) fieldContainer.findViewWithTag(currentField.getKey() + ":multilist");
          	if(mlist.isFull()) {
                	Toast2 toast = new Toast2();
    				toast.color = 2948761;
          		    toast.positiveLabel = "Limit Reached";
      		        toast.negativeLabel = "The container has reached the item limit!";
      		        toast.iconName = "ICON_CIRCLE_ERROR";
      		        BusProvider.getBus().post(toast);
      		        return;
          	}
          }
        }
        launchChooser((ChooserEvent)tag);
        return;
      }		
		}
		int id = view.getId();
		// A view that reaches this point must carry a non-null tag, because its class is checked
		// below.
		Object o = view.getTag();
		int index = -1;
    if(o instanceof BaseEvent) {
      if(o instanceof Toast2) {
       // For this toast colour, negativeLabel names a field. That field becomes current, and its
       // record value is sent along in neutralLabel.
       if(((Toast2)o).color == 56848859) {
         Toast2 toast = (Toast2)o;
         currentFieldName = toast.negativeLabel;
         currentField= findField(currentFieldName);
         toast.neutralLabel = record.getString(currentFieldName);
         BusProvider.getBus().post(toast);
       } else {
         BusProvider.getBus().post(o);
       }
      }else{
        BusProvider.getBus().post(o);
      }
    }else {
      // A String tag has the form key or key:index. For example, "when:1" selects field when with
      // index 1, and a non-numeric index leaves it at -1.
      if(o.getClass().equals(String.class)) {
        String[] details = ((String)o).split(":");
        currentFieldName = details[0];
        currentField= findField(details[0]);
        if(details.length > 1) {
          String i = details[1];
          try{
            index = Integer.parseInt(i);
          }catch(Exception e){}
        }
      }else if(o.getClass().equals(Element.class)) {
        Element field = (Element)o;
        currentField= field;
        currentFieldName = field.getKey();
      }
      // In preferences mode the record is published before the Details event is posted.
      if(o.getClass().equals(Details.class)) {
        if(preferencesMode)publishRecord();
        BusProvider.getBus().post(o);
        return;
      }
      // A tag of any other class leaves the field from an earlier click as the current field.
      if(currentField != null) {
        fieldType = currentField.getStartIndex();
        findFieldOption(currentField);
        // The field's value view, when it exists, replaces the clicked view as the popup anchor.
        View fieldRoot = container.findViewWithTag(currentField.getKey() + ":root");
        View valueView = fieldRoot.findViewWithTag(currentField.getKey() + ":value");
        if(valueView != null) view = valueView;
        
        if((fieldType == 978421234) || (fieldType == 56852235) || (fieldType == 76823523)) {
        	// The list dialog shows the "value" column of the JSON rows stored for the field.
        	showListDialog(SqlUtils.extractColumn("value",SqlUtils.fromJsonRows(record.getString(currentField.getKey()))));
        }else if (fieldType == 5694562) {
        	showPopupChoices(currentField, view);
        }else if (fieldType == 5685663) {
          if(currentField.getPriority() == 78599456) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
            // A null existing URI leaves no tone marked in the picker.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
            ChooserEvent chooser = new ChooserEvent();
            chooser.requestCode = ringtoneRequestCode;
            chooser.intent = intent;
            chooser.field = currentField.getKey();
    		chooser.tag = this.tag;
            postChooserRequest(chooser);
          } else {
        	  showPopupChoices(currentField, view);
          }
        }else if (fieldType == 5685674) {
        	SqlUtils.fromJsonList(record.getString(currentField.getKey()));
        }else if(fieldType == 477324324 || fieldType == 56934345) { 
      	// The colour picker gets the field name in tooltip and this editor's tag in hint, with the
      	// current colour as description.
      	Config config = new Config();
      	config.text = "Pick Color";
      	config.tooltip = currentFieldName;
      	config.limit = 0;
      	config.description = record.getString(currentField.getKey());
      	config.hint = this.tag;
      	BusProvider.getBus().post(config);
        }else if (fieldType == 4576595) {
          String value = record.getString(currentField.getKey());
          Calendar cal = Calendar.getInstance();  
          // Stored values are epoch milliseconds. An empty value starts from now, and an
          // unparsable one is logged and also starts from now.
          if(value.length() > 0) {
            try{  
              cal.setTimeInMillis(Long.parseLong(value));
            } catch(Exception e) {
              e.printStackTrace(); 
              cal.setTimeInMillis(System.currentTimeMillis());  
            }
          }
      	  CalendarDatePickerDialog.newInstance(this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)).show(getChildFragmentManager(),"FRAG_CALENDARPICKER");
	      
	    }else if (fieldType == 6794572) {
            String value = record.getString(currentField.getKey());
            Calendar cal = Calendar.getInstance();  
            if(value.length() > 0) {
              try{  
                cal.setTimeInMillis(Long.parseLong(value));
              } catch(Exception e) {
                e.printStackTrace(); 
                cal.setTimeInMillis(System.currentTimeMillis());  
              }
            }
      	  RadialTimePickerDialog.newInstance(
		      this, 
		      cal.get(Calendar.HOUR_OF_DAY), 
		      cal.get(Calendar.MINUTE),
		      DateFormat.is24HourFormat(getActivity())
		    ).show(getChildFragmentManager(),"FRAG_RADIALTIMEPICKER");
	    }else if (fieldType == 568467689) {
            String value = record.getString(currentField.getKey());
            Calendar cal = Calendar.getInstance();  
            if(value.length() > 0) {
              try{  
                cal.setTimeInMillis(Long.parseLong(value));
              } catch(Exception e) {
                e.printStackTrace(); 
                cal.setTimeInMillis(System.currentTimeMillis());  
              }
            }
      	  // Index 0 opens the date picker. Any other index, including -1 when none was given,
      	  // opens the time picker.
      	  if(index == 0) {
	      	  CalendarDatePickerDialog.newInstance(this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)).show(getChildFragmentManager(),"FRAG_CALENDARPICKER");
      	  }else {
	      	  RadialTimePickerDialog.newInstance(
			      this, 
			      cal.get(Calendar.HOUR_OF_DAY), 
			      cal.get(Calendar.MINUTE),
			      DateFormat.is24HourFormat(getActivity())
			    ).show(getChildFragmentManager(),"FRAG_RADIALTIMEPICKER");      		
      	  }
      }else if(fieldType == 357823495) { 
    	  // Request 647 is answered in onActivityResult, which stores the resolved local path.
    	  Intent i = new Intent();
          i.setType("file/*");
          i.setAction(Intent.ACTION_GET_CONTENT);
          ChooserEvent chooser = new ChooserEvent();
          chooser.requestCode = 647;
          chooser.intent = Intent.createChooser(i, "Select File");
          postChooserRequest(chooser);
      }else if(fieldType == 56758345) {
    		  // Text typed in the field's ":edit" box is appended to the JSON string list stored
    		  // for the field, the box is cleared and the view refreshed. Empty text changes
    		  // nothing.
    		  EditText text = (EditText)rootView.findViewWithTag(currentField.getKey() + ":edit") ;
    		  String message = text.getEditableText().toString();
    		  if(message != null && message.length() > 0) {
        		  ArrayList<String> items = SqlUtils.fromJsonList(record.getString(currentField.getKey()));
        		  items.add(message);
        		  record.put(currentField.getKey(), SqlUtils.stringsToJson(items));
        		  text.setText("");
        		  updateFieldView(currentField);  
    		  }
      }else if(fieldType == 568568312) { 
        // The file chooser opens only for fields with this priority; other fields of this type
        // ignore the click.
        if(currentField.getPriority() == 75345345) {
          Intent i = new Intent();
          i.setType("file/*");
          i.setAction(Intent.ACTION_GET_CONTENT);
          ChooserEvent chooser = new ChooserEvent();
          chooser.requestCode = 647;
          chooser.intent = Intent.createChooser(i, "Select File");
          postChooserRequest(chooser);
        }
      }else if(fieldType == 873424682) { 
        // Request 2 is answered in onActivityResult, which accepts only URIs from the media
        // authority.
        Intent i = new Intent();
          i.setType("image/*");
          i.setAction(Intent.ACTION_GET_CONTENT);
          ChooserEvent chooser = new ChooserEvent();
          chooser.requestCode = 2;
          chooser.intent = Intent.createChooser(i, "Select Image");
          postChooserRequest(chooser);
      }
		}
	}
	}
	
	private void restoreDialogListeners() {
	    // The pickers are found by the same tags they were shown under in onClick.
	    RadialTimePickerDialog tpd = (RadialTimePickerDialog)getChildFragmentManager().findFragmentByTag("FRAG_RADIALTIMEPICKER");
	    if(tpd != null) tpd.setOnTimeSetListener(this);
	    	   
	    CalendarDatePickerDialog dpd = (CalendarDatePickerDialog)getChildFragmentManager().findFragmentByTag("FRAG_CALENDARPICKER");
	    if(dpd != null) dpd.setOnDateSetListener(this);
	}
	
	@Override
	public final void onDialogDateSet(int reference, int year, int monthOfYear, int dayOfMonth) {
	    DebugLog.getInstance().log(this, "DATE", "Year: " + year + "\n" +
	        "Month: " + monthOfYear + "\n" +
	        "Day: " + dayOfMonth
	    );
  	  // Only the date parts are replaced, so the time of day stays that of the field's value.
  	  // Months are zero-based, as in Calendar.
  	  Calendar cal = fieldCalendar();
  	  cal.set(Calendar.YEAR, year);
  	  cal.set(Calendar.DAY_OF_MONTH,dayOfMonth);
  	  cal.set(Calendar.MONTH,monthOfYear);
  	  // Stored as epoch milliseconds, the same form onClick parses when it opens the pickers
  	  // again.
  	  record.putLong(currentField.getKey(), cal.getTimeInMillis());
      updateFieldView(currentField);  
	}
	
	
	@Override
	public final void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
  	  // Same update as onDialogDateSet. A stored time of 14:30 stays 14:30 on the newly picked
  	  // day.
  	  Calendar cal = fieldCalendar();
  	  cal.set(Calendar.YEAR, year);
  	  cal.set(Calendar.DAY_OF_MONTH,dayOfMonth);
  	  cal.set(Calendar.MONTH,monthOfYear);
  	  record.putLong(currentField.getKey(), cal.getTimeInMillis());
      updateFieldView(currentField);  
	}
	
	@Override
	public final void onTimeSet(RadialTimePickerDialog view, int hourOfDay, int minute) {
  	  // The date part is that of the field's value and seconds are set to zero.
  	  Calendar cal = fieldCalendar();
  	  cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
  	  cal.set(Calendar.MINUTE,minute);
  	  cal.set(Calendar.SECOND,0);
  	  cal.set(Calendar.MILLISECOND,0);
  	  // Stored as epoch milliseconds, replacing the field's previous value.
  	  record.putLong(currentField.getKey(), cal.getTimeInMillis());
      updateFieldView(currentField); 
	}
	
	  
	  // The current field's value as a time, so a date or time picked keeps the other part of a
	  // date and time field; an empty or unparsable value starts from now.
	  private Calendar fieldCalendar() {
  	  Calendar cal = Calendar.getInstance();
  	  try {
  	    // Needs a current field.
  	    cal.setTimeInMillis(Long.parseLong(record.getString(currentField.getKey())));
  	  } catch (NumberFormatException e) {
  	  }
  	  return cal;
	  }

	  private void showListDialog(ArrayList<String> inputList) {
		  // Any open list dialog is removed in the same transaction that shows the new one, so
		  // only one stays open; show commits the transaction.
		  FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		  SelectionDialogFragment prev = (SelectionDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("dialog_listview");
		  
		  if (prev != null) {
		      ft.remove(prev);
		  }
		  
		  SelectionDialogFragment dialog = SelectionDialogFragment.newInstance();
		  dialog.setData(currentField, inputList);
		  dialog.show(ft, "dialog_listview");
	  }
	  
	  // Builds a popup with one button per choice and posts it on the bus. Each button carries a
	  // FieldResult aimed at this tag, holding the field key and that choice's value. That is the
	  // shape receiveFieldResult's targeted branch writes into the record.
	  private void showPopupChoices(Element field, View v){
		  	String title = field.getFormat();
	      	PopupEvent event = new PopupEvent();
	      	event.setTag("FIELD_POPUP_DIVIDER");
	      	event.setLayoutId(34734756);
	      	event.setTitle(title);
	      	int color = Color.parseColor("#55000000");
	      	event.setPriority(19);
	      	event.anchor = v;
	      	
	      	choiceValues = null;
	      	choiceLabels = null;
	      	// Entry keys become the stored values and entry values become the labels, paired by
	      	// position.
	      	if(field.getInputType() == 5856434) {
	  	      choiceValues = new String[currentField.getEntryKeys().size()]; 
	  	      currentField.getEntryKeys().toArray(choiceValues); 
	          choiceLabels = new String[currentField.getEntryValues().size()];
	          currentField.getEntryValues().toArray(choiceLabels); 
	      	} else if(field.getInputType() == 9634523) {
	      		// Labels come from one column, named by the field's unit, of every row in the
	      		// field's table; empty labels are skipped. Without separate values, each label is
	      		// stored as its own value.
	      		ArrayList<String> data = new ArrayList<String>();
	      		SqliteTableHelper lookup = new SqliteTableHelper(getActivity(), field.getStyle());
	      		ArrayList<DataMap> rows = lookup.selectAll();
	      		for(DataMap row : rows) {
	      			String label = row.getString(field.getUnit());
	      			if(label.length() > 0) data.add(label);
	      		}
	      	      choiceLabels = new String[data.size()];
	      	      data.toArray(choiceLabels);
	      	}
	      	if(choiceValues == null) {
	      	  choiceValues = choiceLabels;
	      	}
		      final View.OnClickListener buttonListener = new View.OnClickListener() {
			      @Override
			        public void onClick(View v) {
			    	  onChoiceSelected(v);
			        }
			    };
		      for(int i = 0; i < choiceLabels.length; i++) {
		    	  ClickActions item = new ClickActions();
	    		  item.setDescription(choiceLabels[i]);
	    		  item.setValue("FIELD_POPUP_BUTTON");
	    		  item.setSortOrder(346348921);
	    		  item.setNote("DIMEN_BUTTON_HEIGHT_NORMAL");
	    		  item.setTargetName(title);
		    	  FieldResult result = new FieldResult();
		    	  
		    	  result.target = tag;
		    	  result.fieldName = currentField.getKey(); 
		    	  result.value = choiceValues[i];
	    		  
	    		  item.setDefaultHandler(result);
	    		  event.addAction(item);
		      }		      
		      BusProvider.getBus().post(event);
		}
		
    // Hides the popup found under the registry's popup title, then stores the value at the
    // button's first index. Index 2 with values a, b, c stores "c".
    private void onChoiceSelected(View v) {
      PopupFragment frag = (PopupFragment)getActivity().getSupportFragmentManager().findFragmentByTag(appData.getPopupTitle());
      if(frag != null) frag.hide();
  	    ArrayList<Integer> indexArray = (ArrayList<Integer>)v.getTag(R.id.TAG_INTEGERS);
  	    int index = indexArray.get(0);
        record.put(currentFieldName, choiceValues[index]);
        updateFieldView(currentField);
    }   

	  // Routes picker results. Multi-item list fields append through handlePickResult; other
	  // fields store one value by request code. Every branch needs a current field, and only
	  // non-list fields pass the result on to super.
	  @Override
	public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
      if(currentField.getStartIndex() == 67886734) {
    	  handlePickResult(requestCode, resultCode, data);
      } else {
      if (resultCode == Activity.RESULT_OK) {
    	  if(requestCode == 2) {
    		  Uri uri = data.getData(); 
    		  	
    		  // Only URIs from the media authority are resolved to a path; other image sources
    		  // show an error.
    		  if (uri.getAuthority().contentEquals("media")){
    			  record.put(currentField.getKey(), resolveUriPath(uri));
                  updateFieldView(currentField);
    		  }else {
    			  showError("Unsuported Action", "Sorry, currently only physical image files are supported at this time!");
    		  }
    	  } else if(requestCode == 3 || requestCode == 7620) {
    		  // The camera wrote the file at currentFilePath, so that path is stored.
    		  if(currentField == null) currentField = fieldsByName.get(currentFieldName); 
    		  record.put(currentField.getKey(), currentFilePath);
              updateFieldView(currentField);
    	  } else if(requestCode == ringtoneRequestCode) {
          Uri uri = null;
          try{
            uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);      
          }catch(Exception e) {
            e.printStackTrace();
          }
          // A null URI is not stored, so the previous tone is kept.
          if(uri != null) {
            record.put(currentField.getKey(), uri.toString());
                  updateFieldView(currentField);
          }
          }else if(requestCode == 647) {
            Uri uri = data.getData();
            if (uri != null) {
                record.put(currentField.getKey(), resolvePath(uri));
                updateFieldView(currentField);
            }
          }else if(requestCode == 1) {
            Uri uri = data.getData(); 
            if (uri != null) {
                record.put(currentField.getKey(), resolveUriPath(uri));
                updateFieldView(currentField);
            }
          }
		}  
		  super.onActivityResult(requestCode, resultCode, data);
      }
	  }
	  
	
	    // The toast is posted 10 ms later through the root view's message queue rather than
	    // straight away.
	    private void showError(String title, String message) {
	  	  final Toast2 toast = new Toast2();
	        toast.iconName = "ICON_CIRCLE_ERROR";
	          toast.type        = 1;
	          toast.positiveLabel = title;
	          toast.negativeLabel = message;
	          rootView.postDelayed(new Runnable() { public void run() { BusProvider.getBus().post(toast); }}, 10L);
		  }
	    
		// Looks up options by the field's hint text and returns null when there are none.
		private PageConfig findFieldOption(Element field2) {
			 String key = field2.getHintText(); 
			 if(fieldOptions.containsKey(key)) {
		      return fieldOptions.get(key);
		    }else {
		      return null;
		    }
		  }
	    
		public final DataMap getRecord() {
	      saveViewValues();  // Ensure all values are saved before returning record
	      return record;
		}
		// Returns the snapshot object itself.
		public final DataMap getOriginalRecord() {
	      return originalRecord;
		}
		
	    // Only keys present in the record are compared, so keys found only in the snapshot are
	    // ignored. The first value that differs returns true; a record value of "2" against an
	    // original "1" is a change.
	    public final boolean hasChanges() {
	      boolean hasChange = false;
	      for(String key : record.getKeys()) {
	        if(!record.getString(key).contentEquals(originalRecord.getString(key))) {
	          hasChange = true;
	          return hasChange;
	        }
	      }
	      return hasChange;
	    }
	    
		private boolean saveRecord() {
			// Collected first, so validation sees what is on screen.
			collectViewValues();
			DebugLog.getInstance().log(this, "record",record.toJsonObject());
	        MessageBuilder messageBuilder = new MessageBuilder(getActivity());
	        boolean passValidation = false;
	        
	        // passValidation becomes true only when hasEntries and hasValues both return true and, with
	        // groups, hasDriveAccount does too.
	        if(messageBuilder.hasEntries(	record, validationRules)) {
	          if(messageBuilder.hasValues(		record, validationRules)) {
	            if(validationRules.hasGroups) {
	              getActivity();
	              // Without the account, a confirm toast offers the setup action. Returning false
	              // clears the saving flag so the user can save again.
	              if(!messageBuilder.hasDriveAccount(validationRules)) {
	            	  Toast2 toast = new Toast2();
	            	  toast.tag = getTag();
	            	  toast.type = 1;
	            	  toast.color = 34698723;
	            	  toast.positiveLabel = "Problem - No Google Drive Account";
	            	  toast.negativeLabel = "Upload not possible, do you want to run setup?";
	            	  toast.iconName = "ICON_CIRCLE_ERROR";
	            	  toast.confirm = true;
	            	  Details details = new Details();
	            	  details.url = "APP_GDRIVE_SETUP";
	            	  toast.actions.add(details);
	            	  BusProvider.getBus().post(toast);
	            	  return false;
	              }
	            }
	              // With autoAdvance the save is posted as an SqlOperation. Otherwise the first
	              // row from toRows is returned as RESULT_STRING and the activity finishes.
	              if(validationRules.autoAdvance) {
	            	  DebugLog.getInstance().log(this, "DIAG", "requestSave");
	            	  SqlOperation sql = new SqlOperation();
	            	  sql.operation = "RECORD_SAVE_FROM_EDITOR";
	            	  sql.layout = validationRules;
	            	  sql.params = record;
	            	  // the table of the editor's record template, when it has one
	            	  if(recordTemplate != null) sql.listener = recordTemplate.getFirstRecord();
	            	  Name name = new Name();
	            	  name.name = appData.getName();
	        		  sql.names.add(name);
	            	  DebugLog.getInstance().log(this, "DDD", "========================REQUESTING POST");
	            	  BusProvider.getBus().post(sql);
	              }else {
		        	  Intent intent = getActivity().getIntent();
		        	  
		        	  // The result is built from the first row of toRows; with no rows, RESULT_OK
		        	  // is still returned without RESULT_STRING.
		        	  ArrayList<DataMap> dataSet = messageBuilder.toRows(null, record, validationRules);
		        	  if(dataSet != null && dataSet.size() > 0 ) {
		        		  DataMap innerRecord2 = dataSet.get(0);
		        		  String value = innerRecord2.toJsonObject();
		        		  intent.putExtra("RESULT_STRING", value);
		        	  }
		        	  
		        	  // The activity's own launch intent is reused as the result intent.
		        	  getActivity().setResult(Activity.RESULT_OK, intent);
		        	  getActivity().finish();
	              }
	              saving = false;
	              passValidation = true;
	          }
	        }
	        return passValidation;
		}

		
		// Validates only with hasEntries and then stores the record in SecurePreferences: per
		// config when visible, otherwise directly. Afterwards the config items are posted, or a
		// Flag event when there are none.
		private void publishRecord() {
			saveViewValues();
	        MessageBuilder messageBuilder = new MessageBuilder(getActivity());
	        
	        if(messageBuilder.hasEntries(	record, validationRules)) {
	        	// getRecord collects the view values again before the record is stored.
	        	DataMap data = getRecord();
	        	if(validationRules.visible) {
	        		SecurePreferences.getInstance().putPurchaseFor(data, validationRules);
	        	}else {
	        		SecurePreferences.getInstance().putPurchase(data);
	        	}
	        	if(validationRules.items.size() > 0) {
	        		for(Object objitem : validationRules.items){
	        			BusProvider.getBus().post(objitem);	
	        		}
	        	} else {
	        		Flag flag = new Flag();
	        		BusProvider.getBus().post(flag);
	        	}
	        }
		}


		private String resolveUriPath(Uri uri) {
			String path = net.simonvt.menudrawer.AppHelpers.localPath(getActivity(), uri);
			if(path.startsWith("/")) {
				path = "file://" + path;
			}
			return path;
		}
}
