package uk.co.beltavex.androidlibrary.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.event.Result;
import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.event.Status;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.RegistryHolder;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

/**
 * A dialog fragment that builds its whole UI in code from a Toast2 request. It reports resume and
 * dismiss as Result events, reports button outcomes as Toast2 or Status events, and can follow
 * Session progress updates. Content is built only when app data arrives on the bus, never in
 * onCreateView.
 */
public final class MessageDialog2 extends DialogFragment implements View.OnClickListener {
	/** The message request applied to this dialog, passed back with the dialog events */
	private Toast2 				request; 
	/** The record from the request, saved as JSON with the instance state */
	private DataMap 			record;
	/** The reply tag from the request */
	private String 				replyTag;
	/** The reference to the input field for the password or answer (can be null if no prompt is needed) */
	EditText 					inputField;
	/** The dialog type code that selects the progress bar, input field and buttons shown */
	private int 				messageType;
	/** The value the input must match for a confirm value dialog */
	private String 				expectedValue;
	/** The title text of the dialog */
	private String 				title;
	/** The message text of the dialog */
	private String 				message;
	/** The icon name from the request */
	private String 				icon;
	/** The layout type; only 0 builds the default layout */
	private int 				layoutType;
	/** Whether touching outside the dialog cancels it */
	private boolean 			cancelableOutsideTouch;
	/** The value from the request that is passed back in the result events */
	private int 				question;
	/** The saved answer value */
	private int 				answer;
	/** The session id this dialog tracks progress updates for */
	private String 				uuid;

	/**
	 * Created in onCreateView and cleared and refilled by buildLayout. It is package-private so
	 * DismissKeyboardListener can read its window token. onDismiss uses it to take focus.
	 */
	FrameLayout 				rootLayout;
	private boolean 			dialogVisible;
	/** whether this dialog has completed */
	private boolean 			completed = false;
	/** the progress value if a progress bar is attached to a bound session to track a background activity */
	private int 				progress = 0;
	/** a flag to indicate this dialogue is bound to a session and receives progress updates */
	private boolean 			progressBound = false;
	/**
	 * These views stay null until buildLayout runs. messageView exists only for a non-empty
	 * message, and progressBar only for the horizontal progress type, so receiveProgress checks
	 * each for null.
	 */
	private TextView 			messageView;
	private TextView 			titleView;
	private ProgressBar 		progressBar;
	/** is this dialogue is a SOLID dialogue (disable the user pressing back to cancel dialog) */
	private boolean 			solidMode = false;
	/** is this dialogue shown in window mode */
	private boolean 			windowMode;
	

	/**
	 * Instantiates a new empty fragment with no values
	 * @return the fragment (pre-initialization)
	 */
    public static MessageDialog2 newInstance() {
    	MessageDialog2 newFragment = new MessageDialog2();
        return newFragment;
    }
      
    /**
     * Creates this dialogue, sets the dialogue style and restores saved values
     * 
     *  @param Bundle savedInstanceState the saved state metaData to initialize this dialog with
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        // The title bar is drawn by buildLayout itself, so the platform title is turned off. Theme
        // 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Only a recreated fragment restores from the bundle. A new one relies on applyMessage
        // having been called first. The request itself is not saved, so after recreation the
        // Result events carry a null request.
        if (savedInstanceState != null) {
        	restoreState(savedInstanceState);
        }
    }

	
	/**
	 * Sets whether this dialog is shown in window mode
	 * @param windowMode - is dialog in window mode
	 */
	public final void setWindowMode(boolean windowMode) {
		this.windowMode = windowMode;
	}
	
	/**
     * Builds the dialog UI when this app data arrives and the dialog is not in window mode
     * @param window - the received app data
     */
	@Subscribe
	public final void receiveAppData(FragmentRegistry window) {
		// FragmentRegistry builds the layout only outside window mode, and RegistryHolder only in
		// window mode. Each delivery rebuilds from scratch until the dialog is completed.
		if (!windowMode) {
			if (!completed) {
        		showIfPending();
			}
		}
	}
 
	/**
     * Builds the dialog UI when this app data arrives and the dialog is in window mode
     * @param fragment - the received app data
     */
	@Subscribe
	public final void receiveAppData(RegistryHolder fragment) {
		if (windowMode) {
			if (!completed) {
				showIfPending();
			}
		}
	}
	
	/**
	 * Updates apply only once a horizontal progress bar is bound and the session title matches
	 * uuid, ignoring case. A null uuid never matches. session.timeout is used as the progress
	 * value, and priority 2 marks the dialog completed so onResume dismisses it.
	 */
	@Subscribe
	public final void receiveProgress(Session session) {
		if (progressBound) {
			if (session.title.equalsIgnoreCase(uuid)) {			
				if (titleView != null) {
					titleView.setText(session.text);
					// The cached text is what onSaveInstanceState stores, so it must follow what
					// is shown.
					title = session.text;
				}	
				if (messageView != null) {
					messageView.setText(session.detail);
					message = session.detail;
				}
				if (progressBar != null) {
					progressBar.setProgress(session.timeout);
					progress = session.timeout;
				}		
				if (session.priority == 2) {
					completed = true;
				}
			}
		}
	}
	
	/**
     * Bind a progress bar to the dialog so it receives the session progress updates
     * @param progressBar - the progress bar to bind to the status updates
     */
	private void bindProgressBar(final ProgressBar progressBar) {		
		// Nothing in this class clears the bound flag. A rebuild only swaps the bar reference that
		// receives the updates.
		this.progressBar = progressBar;
    	progressBound = true;
	}
	
	/**
     * Saves the parameters of this Message Dialog to preserve them across instances
     * @param Bundle outState the bundle to save the caches attributed to
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
    	// The record is optional, so restoreState may read a null string for "_record".
    	if (record != null) {
    		outState.putString("_record", record.toJsonObject());
    	}
        // Every key written here must match the key read in restoreState.
        outState.putString("_uuid", uuid);
    	outState.putString("_MSG_value", expectedValue);
    	outState.putString("_MSG_replyTag", replyTag);
        outState.putString("_MSG_title", title);
        outState.putString("_MSG_message", message);
        outState.putString("_MSG_icon", icon);
        outState.putInt("_MSG_layout", layoutType);
        outState.putInt("_MSG_type", messageType);
        outState.putBoolean("_MSG_cancelableOutsideTouch", cancelableOutsideTouch);
        outState.putBoolean("_isWindow", windowMode);
        outState.putBoolean("_solidMode", solidMode);
        outState.putInt("val_progress", progress);

        outState.putInt("_MSG_question", question);
        outState.putInt("_MSG_answer", answer);

        outState.putBoolean("_dialogVisible", dialogVisible);
        outState.putBoolean("_completed", completed);
          
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    /**
     * Restore the data for this Message Dialog instance after the UI has been re-initialized
     * @param Bundle savedInstanceState the bundle that we saved in onSaveInstanceState(Bundle) 
     */
    private void restoreState(Bundle savedInstanceState) {
    	// All fields except request and the view references are restored. windowMode must come
    	// back so the matching receiveAppData subscriber rebuilds the layout.
    	final String json = savedInstanceState.getString("_record");
        record = DataMap.fromJson(json);
    	uuid = savedInstanceState.getString("_uuid");
    	expectedValue = savedInstanceState.getString("_MSG_value");
    	replyTag = savedInstanceState.getString("_MSG_replyTag");
        title = savedInstanceState.getString("_MSG_title");
        message = savedInstanceState.getString("_MSG_message");
        icon = savedInstanceState.getString("_MSG_icon");
        layoutType = savedInstanceState.getInt("_MSG_layout");
        messageType = savedInstanceState.getInt("_MSG_type");
        cancelableOutsideTouch = savedInstanceState.getBoolean("_MSG_cancelableOutsideTouch");
        windowMode = savedInstanceState.getBoolean("_isWindow");

        question = savedInstanceState.getInt("_MSG_question");
        answer = savedInstanceState.getInt("_MSG_answer");
        progress = savedInstanceState.getInt("val_progress");

        dialogVisible = savedInstanceState.getBoolean("_dialogVisible");
        solidMode = savedInstanceState.getBoolean("_solidMode");
        completed = savedInstanceState.getBoolean("_completed");
    }

	/**
	 * Handles the activity pause event and unregisters from the event bus
	 */
	@Override
	public final void onPause() {
		// Pairs with the register call in onResume. Bus events posted while paused are not
		// received, and the layout is rebuilt from the next app data event after resume.
		BusProvider.getBus().unregister(this);
		super.onPause();
	}
	
	/**
	 * Registers with the event bus and dismisses the dialog if it has already completed
	 */
	@Override
	public final void onResume() {
		// Registration comes before the Result post and the completed check, so events that follow
		// resume reach this dialog.
		BusProvider.getBus().register(this);
		// In solid mode, while the back lock is set, a stored entry of 100 under this dialog's
		// uuid marks the dialog completed and closes it.
		boolean disabled = SecurePreferences.getInstance().getBoolean("SYSTEM_BACK_DISABLED", false);
		if (disabled) {
			if (solidMode) {
				DataMap upd = SecurePreferences.getInstance().getPurchase("sdgkhk&sgou3owgw34");
				if (upd != null) {
					if (upd.getInt(uuid) == 100) {
						completed = true;
						this.dismiss();
					}
				}
			}
		}
		// post the resume event of this dialog
		BusProvider.getBus().post(new Result(0, cancelableOutsideTouch, request));
		// A dialog completed earlier, by a finished session or restored state, is closed on return
		// instead of shown again.
		if (completed) {
			this.dismiss();
		} 
		super.onResume();
	}
	
    /**
     * Called to have the fragment instantiate its user interface view; the content is built later into the returned root layout.
     * 
     * @param Bundle savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here
     * @param LayoutInflater inflater The LayoutInflater object that can be used to inflate any views in the fragment
     * @param container If non-null, this is the parent view that the fragment's UI should be attached to
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// in immersive mode copy the activity's system UI visibility; dialogs without text input are made not focusable
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		// Text input types stay focusable so the soft keyboard can open. Other types get
    		// FLAG_NOT_FOCUSABLE so the dialog window does not take input focus. This reads
    		// messageType, so applyMessage must run before the view is created.
    		final boolean immersive = SecurePreferences.getInstance().getBoolean("UI_IMMERSIVE_MODE", false);
    		if (immersive) {
    			if (messageType != 696045 && messageType != 93696045) {
    				getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);	
    			}
    			// Copying the activity's system UI visibility keeps the same system bars hidden
    			// while the dialog is shown.
    			getDialog().getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());	
    		}
		}
		// build main layout
        rootLayout = new FrameLayout(getActivity().getBaseContext());
        return rootLayout;
    }
    
    /**
     * Apply a message request to this dialog UI
     * @param request - contains all the required metaData for the dialog to correctly present this content
     */
    public final void applyMessage(Toast2 request) {
    	// Must be called before the dialog is shown, since onCreateView and buildLayout read these
    	// fields. The request fields map unevenly: title comes from positiveLabel, message from
    	// negativeLabel, uuid from title, messageType from color, question from textColor, and the
    	// expected value from neutralLabel.
    	this.request = request;
    	this.record = request.record;
    	this.replyTag = request.message;
    	this.title = request.positiveLabel;
    	this.message = request.negativeLabel;
    	this.icon = request.iconName;
    	// Layout type 0 is the only value showIfPending builds, so every applied request gets the
    	// default layout.
    	this.layoutType = 0;
    	this.messageType = request.color;
    	this.cancelableOutsideTouch = request.dismissable; 
    	this.expectedValue = request.neutralLabel;
    	this.answer = 0;
    	this.uuid = request.title;
    	this.question = request.textColor;
    	this.solidMode = false;
    	
    	if (solidMode) {
    		setCancelable(false);
    		SecurePreferences.getInstance().putBoolean("SYSTEM_BACK_DISABLED", true);
    	} 
    }	
    
    /**
     * Dismiss the dialog after releasing the back button lock of solid mode
     */
    @Override
    public final void dismiss() {
    	// The back lock is released only in solid mode, before the fragment is dismissed.
    	if (solidMode) {
        	SecurePreferences.getInstance().putBoolean("SYSTEM_BACK_DISABLED", false);
        }
    	super.dismiss();
    }
    
    /**
     * Builds the dialog if it has not completed and uses the default layout
     */
    private void showIfPending() {
    	if (!completed) {
	    	// Any layout type other than 0 leaves the root layout empty.
	    	if (layoutType == 0) {
				buildLayout();
			} 
    	}
    }

    /**
     * Construct the dialog based on the metaData provided (this is the logic that builds the dialog based on what type of dialog is needed)
     */
	private void buildLayout() {
		//////////////////////////////////////////
    	// set the background for the dialog panel
    	//////////////////////////////////////////
    	ThemeManager.getInstance().applyTheme(getActivity(), rootLayout, "DIALOG");
    	// Clearing first makes a repeated app data event replace the content instead of stacking a
    	// second copy.
    	rootLayout.removeAllViews();
    	////////////////////////////////
    	// build layout for the dialog
    	////////////////////////////////
    	LinearLayout outerLayout = new LinearLayout(getActivity());
    	outerLayout.setOrientation(LinearLayout.VERTICAL);
    	// width value for this dialogue panel from the theme
    	final int panelSize = ThemeManager.getInstance().getDimensionReference("DIALOG", "PROPERTY_SIZE_WIDTH");
    	outerLayout.setLayoutParams(new FrameLayout.LayoutParams(panelSize, FrameLayout.LayoutParams.WRAP_CONTENT));
    	rootLayout.addView(outerLayout);
    	
    	//////////////////////
    	// add the title bar
    	//////////////////////
    	FrameLayout titleLayout = new FrameLayout(getActivity());
    	titleLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	ThemeManager.getInstance().applyTheme(getActivity(), titleLayout, "DIALOG_TITLE_CONTAINER");
    	outerLayout.addView(titleLayout);
    	
    	titleView = new TextView(getActivity());
    	titleView.setText(title);
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    	params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
    	params.setMargins(10, 10, 10, 10);
    	titleView.setLayoutParams(params);
    	titleLayout.addView(titleView);
    	ThemeManager.getInstance().applyTheme(getActivity(), titleView, "DIALOG_TITLE");
    	
    	View divider = new View(getActivity());
		
		LinearLayout.LayoutParams contentPanelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ScrollView scroller = new ScrollView(getActivity());
		scroller.setLayoutParams(contentPanelParams);

		LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		messageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout messageLayout = new LinearLayout(getActivity());
		messageLayout.setOrientation(LinearLayout.VERTICAL);
		messageLayout.setLayoutParams(messageLayoutParams);
    	
    	//////////////////////////////////////////////
    	// build the custom progress component control
    	//////////////////////////////////////////////
		if (messageType == 5685693 || messageType == 5668683) {
			FrameLayout col = new FrameLayout(getActivity());
			col.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			ThemeManager.getInstance().applyTheme(getActivity(), col, "DIALOG_DIVIDER");
			outerLayout.addView(col);
    		
			LinearLayout.LayoutParams progressContainer = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    progressContainer.setMargins(55, 15, 55, 15);
		    progressContainer.gravity = Gravity.CENTER_HORIZONTAL;
	    	if (messageType == 5668683) {
		    	// build spinner
		    	ProgressBar progressbar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
		    	progressbar.setLayoutParams(progressContainer);
		    	outerLayout.addView(progressbar);
	    	} else {
		    	ProgressBar progressbar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
		    	progressbar.setProgress(progress);
		    	progressbar.setLayoutParams(progressContainer);
		    	outerLayout.addView(progressbar);
		    	// bind the progress bar to the session update event bus
		    	bindProgressBar(progressbar);
	    	}
    	} 
    	/////////////////////////////////
    	// build the messageLayout text
    	/////////////////////////////////
    	if (message != null && message.length() > 0) {
	    	messageView = new TextView(getActivity());
	    	messageView.setText(message);
	    	messageView.setGravity(Gravity.CENTER_HORIZONTAL);
	    	LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	messageParams.setMargins(20, 20, 20, 20);
	    	messageParams.gravity = Gravity.CENTER_HORIZONTAL;
	    	messageView.setLayoutParams(messageParams);
	    	messageLayout.addView(messageView);
	    	scroller.addView(messageLayout);
	    	outerLayout.addView(scroller);
	    	ThemeManager.getInstance().applyTheme(getActivity(), messageView, "DIALOG_MESSAGE");
    	}	
    	/////////////////////////////////////
    	// add the button bar for the dialog
    	/////////////////////////////////////
    	View divider2 = new View(getActivity());
    	LinearLayout.LayoutParams dividerParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	divider2.setLayoutParams(dividerParams2);
    	ThemeManager.getInstance().applyTheme(getActivity(), divider2, "DIALOG_DIVIDER");
    	outerLayout.addView(divider2);
    	
    	LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	LinearLayout buttonContainer = new LinearLayout(getActivity());
		buttonContainer.setLayoutParams(buttonContainerParams);
		// These are integer tags, and onClick casts each tag to Integer to choose the outcome:
		// 2627342 accepts, 578431468 denies, 6580534 submits a password and 5856323 submits a
		// confirm value.
		buttonContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
		buttonContainer.setDividerDrawable(getResources().getDrawable(R.drawable.button_divider));
		ThemeManager.getInstance().applyTheme(getActivity(), buttonContainer, "DIALOG_BUTTON_CONTAINER");
		
		//////////////////////
    	// build normal button
    	//////////////////////
    	if (messageType == 34698723) {
    		ImageButton denyButton = new ImageButton(getActivity());
			denyButton.setTag(578431468);
			denyButton.setOnClickListener(this);
	    	LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	params1.weight = 1;
	    	denyButton.setLayoutParams(params1);
	    	ThemeManager.getInstance().applyTheme(getActivity(), denyButton, "DIALOG_BUTTON");
	    	denyButton.setImageDrawable(ThemeManager.getInstance().getIconDrawable(getActivity(), "ICON_X", "DIALOG"));
	    	denyButton.setScaleType(ScaleType.FIT_CENTER);
	    	buttonContainer.addView(denyButton);
	    	 
	    	android.widget.ImageButton acceptButton = new android.widget.ImageButton(getActivity());
			acceptButton.setTag(2627342);
			acceptButton.setOnClickListener(this);
			acceptButton.setLayoutParams(params1);
			ThemeManager.getInstance().applyTheme(getActivity(), acceptButton, "DIALOG_BUTTON");
			acceptButton.setImageDrawable(ThemeManager.getInstance().getIconDrawable(getActivity(), "ICON_TICK", "DIALOG"));
			acceptButton.setScaleType(ScaleType.FIT_CENTER);
			buttonContainer.addView(acceptButton);
	    	outerLayout.addView(buttonContainer);
    	/////////////////////////
    	// build positive button
    	/////////////////////////
    	}else if (messageType == 2948761){
    		ImageButton aceptButton = new ImageButton(getActivity());
	    	LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	aceptButton.setImageDrawable(ThemeManager.getInstance().getIconDrawable(getActivity(), "ICON_TICK", "DIALOG"));
	    	aceptButton.setScaleType(ScaleType.FIT_CENTER);
	    	aceptButton.setOnClickListener(this);
	    	aceptButton.setTag(2627342);
	    	buttonContainer.addView(aceptButton);
	    	aceptButton.setLayoutParams(params1);
	    	ThemeManager.getInstance().applyTheme(getActivity(), aceptButton, "DIALOG_BUTTON");
	    	aceptButton.getLayoutParams().width =  ViewGroup.LayoutParams.MATCH_PARENT;
	    	outerLayout.addView(buttonContainer);  
	    /////////////////////////
    	// build neutral button
    	/////////////////////////
    	}else if (messageType == 5685693 && !solidMode){
    		ImageButton aceptButton = new ImageButton(getActivity());
	    	LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	params1.gravity = Gravity.CENTER_HORIZONTAL;
	    	aceptButton.setLayoutParams(params1);
			ThemeManager.getInstance().applyTheme(getActivity(), aceptButton, "DIALOG_BUTTON");
	    	aceptButton.setImageDrawable(ThemeManager.getInstance().getIconDrawable(getActivity(), "ICON_TICK", "DIALOG"));
	    	aceptButton.setScaleType(ScaleType.FIT_CENTER);
	    	aceptButton.setOnClickListener(this);
	    	aceptButton.setTag(578431468);
	    	buttonContainer.addView(aceptButton);
	    	outerLayout.addView(buttonContainer);  
	    /////////////////////////////////////
    	// build the password prompt buttons
    	/////////////////////////////////////
    	}else if (messageType == 696045 || messageType == 93696045) {
    		inputField = new EditText(getActivity());
        	inputField.setGravity(Gravity.CENTER_HORIZONTAL);
        	// The transformation masks the typed characters in the field.
        	inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        	inputField.setInputType(0x00080001);
        	inputField.setPadding(10, 10, 10, 10);
        	LinearLayout.LayoutParams params1= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	params1.gravity = Gravity.CENTER_HORIZONTAL;
        	params1.setMargins(20, 20, 20, 20);
        	inputField.setLayoutParams(params1);
        	messageLayout.addView(inputField);
        	// the message text may already have attached the scroller
        	if (messageLayout.getParent() == null) {
        		scroller.addView(messageLayout);
        	}
        	if (scroller.getParent() == null) {
        		outerLayout.addView(scroller);
        	}
        	ThemeManager.getInstance().applyTheme(getActivity(), inputField, "FIELD_EDITTEXT");
        	
        	android.widget.ImageButton cancelButton = new android.widget.ImageButton(getActivity());
			cancelButton.setTag(578431468);
			cancelButton.setOnClickListener(this);
	    	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	// The cancel and accept buttons share params2 with weight 1, so they split the bar
	    	// evenly.
	    	params2.weight = 1;
	    	cancelButton.setLayoutParams(params2);
	    	ThemeManager.getInstance().applyTheme(getActivity(), cancelButton, "DIALOG_BUTTON");
	    	cancelButton.setImageDrawable(ThemeManager.getInstance().getIconDrawable(getActivity(), "ICON_X", "DIALOG"));
	    	cancelButton.setScaleType(ScaleType.FIT_CENTER);
	    	buttonContainer.addView(cancelButton);
	    	
	    	android.widget.ImageButton acceptButton = new android.widget.ImageButton(getActivity());
			acceptButton.setTag(6580534);
			acceptButton.setOnClickListener(this);
			acceptButton.setLayoutParams(params2);
			ThemeManager.getInstance().applyTheme(getActivity(), acceptButton, "DIALOG_BUTTON");
			acceptButton.setImageDrawable(ThemeManager.getInstance().getIconDrawable(getActivity(), "ICON_TICK", "DIALOG"));
			acceptButton.setScaleType(ScaleType.FIT_CENTER);
			buttonContainer.addView(acceptButton);
	    	outerLayout.addView(buttonContainer); 
    	////////////////////////////
	    // build the confirm dialog 
	    ////////////////////////////
    	}else if (messageType == 56856832 || messageType == 567568234) {
    		inputField = new EditText(getActivity());
    		inputField.setGravity(Gravity.CENTER_HORIZONTAL);
        	inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        	inputField.setInputType(0x00080001);
        	inputField.setPadding(10, 10, 10, 10);
        	LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	params3.setMargins(20, 20, 20, 20);
        	params3.gravity = Gravity.CENTER_HORIZONTAL;
        	inputField.setLayoutParams(params3);
        	messageLayout.addView(inputField);
        	// the message text may already have attached the scroller
        	if (messageLayout.getParent() == null) {
        		scroller.addView(messageLayout);
        	}
        	if (scroller.getParent() == null) {
        		outerLayout.addView(scroller);
        	}
        	ThemeManager.getInstance().applyTheme(getActivity(), inputField, "FIELD_EDITTEXT");
			      
        	android.widget.ImageButton cancelButton = new android.widget.ImageButton(getActivity());
			cancelButton.setTag(578431468);
			cancelButton.setOnClickListener(this);
			cancelButton.setLayoutParams(params3);
			ThemeManager.getInstance().applyTheme(getActivity(), cancelButton, "DIALOG_BUTTON");
			cancelButton.setImageDrawable(ThemeManager.getInstance().getIconDrawable(getActivity(), "ICON_X", "DIALOG"));
			cancelButton.setScaleType(ScaleType.FIT_CENTER);
			buttonContainer.addView(cancelButton);
			
			android.widget.ImageButton acceptButton = new android.widget.ImageButton(getActivity());
			acceptButton.setTag(5856323);
			acceptButton.setOnClickListener(this);
			acceptButton.setLayoutParams(params3);
			ThemeManager.getInstance().applyTheme(getActivity(), acceptButton, "DIALOG_BUTTON");
			acceptButton.setImageDrawable(ThemeManager.getInstance().getIconDrawable(getActivity(), "ICON_TICK", "DIALOG"));
			acceptButton.setScaleType(ScaleType.FIT_CENTER);
			buttonContainer.addView(acceptButton);
	    	outerLayout.addView(buttonContainer);  
    	}
		
    	
    	///////////////////////////////////////////////
    	// hide the soft keyboard when the panel is clicked
    	///////////////////////////////////////////////
    	outerLayout.setOnClickListener(new DismissKeyboardListener(this));
		
		//////////////////////////////
	    // build the runnable used to set the focus for this text input
    	//////////////////////////////
    	if(inputField != null){
    		final Runnable SetInputFocus = new FocusInputRunnable(this);
    		inputField.postDelayed(SetInputFocus, 100);	
    	}
    	
    	//////////////////////////////////////////
    	// set the dismiss on touch outside or not
    	//////////////////////////////////////////
    	getDialog().setCanceledOnTouchOutside(cancelableOutsideTouch);
	}
    
    /**
     * Called when the dialog is canceled.
     * @param DialogInterface dialogInterface - The dialog that was canceled
     */
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
    	// hide the soft keyboard
    	if(inputField != null){
    		// The keyboard is hidden after a delay, through the field's own message queue.
    		hideKeyboardDelayed(inputField);
    	}
    	super.onCancel(dialogInterface);
    }
    
	/**
     * Called when the dialog is dismissed.
     * @param DialogInterface dialogInterface - The dialog that was dismissed
     */
    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {	
    	// reset focus to the activity so as to not have any child control grab back button presses
    	rootLayout.setFocusable(true); 
    	// The root takes focus so that no child control keeps catching back button presses.
    	rootLayout.requestFocus();  
    	// hide the soft keyboard
    	if(inputField != null){
    		hideKeyboardDelayed(inputField);
    	}
    	// post the dismiss event of this dialog
    	BusProvider.getBus().post(new Result(1, cancelableOutsideTouch, request));
    	super.onDismiss(dialogInterface);
    }
     
    /**
     * Hide the soft keyboard shown for the activity
     * @param View view - any view for the activity
     */
    private static void hideKeyboardDelayed(final View view){
    	final Runnable hideKeyboard = new HideKeyboardRunnable(view);
		// The runnable runs later on the view's thread and handles a NullPointerException itself.
		view.postDelayed(hideKeyboard, 100);
    }
    
    /**
     *  Posts the result for the clicked button and dismisses the dialog
     */
	@Override
	public final void onClick(final View clicked) {
		// Every view that uses this listener has an Integer tag. The panel has its own listener,
		// so it never reaches this cast.
		final int buttonType = (Integer) clicked.getTag();
		if (clicked == null || clicked.getContext() == null) {
			return;
		}
		// if closing from a keyboard entry then hide the soft keyboard
		try {
			// Failures while hiding the keyboard are ignored, so a click always goes on to
			// dismiss.
			final InputMethodManager imm = (InputMethodManager)clicked.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch (Exception ex) {	// ignore errors	
		}
		////////////////////////////
		// accept button
	    ////////////////////////////
	    if (buttonType == 2627342) {
	    	// post positive click feedback event
	    	Toast2 toast = new Toast2();
			toast.type = 3;
			// String concatenation turns a null part into "null". For example, title "Save" and
			// message null give "Savenull".
			toast.message = title + message;
			// The request's question value goes back in textColor, and the animation is 1 for
			// accept and -1 for deny.
			toast.textColor = question;
			toast.animation = 1;
			BusProvider.getBus().post(toast);
	    }
	    ////////////////////////////
	    // deny button
	    ////////////////////////////
	    else if (buttonType == 578431468) {
	    	// post negative click feedback event
	    	Toast2 toast = new Toast2();
			toast.type = 3;
			toast.message = title + message;
			toast.textColor = question;
			toast.animation = -1;
			BusProvider.getBus().post(toast);
	    }
		///////////////////////////////////
		// the password prompt button 
		///////////////////////////////////
	    else if (buttonType == 6580534) {
	    	// handle confirm value click feedback event from input field
	    	if (inputField != null) {
	    		final String text = inputField.getText().toString();
	    		// Empty input posts nothing, but the dialog still dismisses. The level is 0 for
	    		// 696045 and 1 for 93696045.
	    		if (text.length() > 0) {
	    			Status status = new Status();
	    			if (messageType == 696045) {
	    				status.level = 0;
	    			} else if (messageType == 93696045) {
	    				status.level = 1;
	    			}
	    			status.text = text; 
	    			BusProvider.getBus().post(status);
	    		}	
	    	} 
		} 
	    ////////////////////////////////
		// the confirm value button 
	    ////////////////////////////////
	    else if (buttonType == 5856323) {
	    	if (messageType == 567568234) {
	    		// compare the input field with the expected value
		    	if (inputField.getText().toString().contentEquals(expectedValue)) {
		    		Toast2 toast = new Toast2();
					toast.type = 3;
					toast.message = title + message;
					toast.textColor = question;
					toast.animation = 1;
					BusProvider.getBus().post(toast);
		    	} else {
		    		// post negative feedback event
		    		Toast2 toast = new Toast2();
					toast.type = 3;
					toast.message = title + message;
					toast.textColor = question;
					toast.animation = -1;
					BusProvider.getBus().post(toast);
		    	}
	    	}
	    }
	    // Every button click ends the dialog, even when no event was posted.
	    dismiss();
	}
    
    /**
     * Called when the view previously created by onCreateView(LayoutInflater, ViewGroup, Bundle) has been detached from the fragment
     */
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
	}
     
    /**
     * Activity is starting and this Fragment is about to be visible
     */
    @Override
    public final void onStart() {
        super.onStart();
    }
}
