/*
 * A bottom-anchored dialog that does not dim the screen, sized to the soft-keyboard height stored
 * for the current orientation, and hosting an emoji pager fragment in its container. While resumed
 * it is registered on the bus. Each FragmentRegistry it receives is kept for click lookups and
 * makes showEmojiPager build the pager through a new FragmentFactory and swap it in as a child
 * fragment. The isWindow flag comes from the arguments or the saved state and is handed to the
 * factory. Clicks either dismiss, or post the actions registered for the view's tag with their
 * record and SQL parameters cleared, and then dismiss.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.event.RecordAction;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.R;

/**
 * Dialog showing the emoji pager at the height of the soft keyboard
 * 
 */
public final class EmojiDialog extends DialogFragment implements View.OnClickListener {
	
	private boolean isWindow;
	private Bundle arguments;
	private View rootView;
	
	// Events
	private FragmentRegistry dataEvent; // App Events (called on receiveAppData() )
	/**
	 * Recreated on every pager load, using the current activity and isWindow flag.
	 */
	private FragmentFactory pagerFactory;
	
	@Subscribe
	public final void receiveAppData(FragmentRegistry event) { 
		
        this.dataEvent = event;
        showEmojiPager();
        
	}
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        // Runs before restoreState and the argument reads below, so the style is set regardless of
        // saved state.
        setStyle(DialogFragment.STYLE_NO_TITLE, 2);
        if (savedInstanceState != null) {
        	restoreState(savedInstanceState);
        }
        setCancelable(true);
        
        arguments = getArguments();
        // When arguments exist, their ISWINDOW value overrides the one restored from saved state;
        // a missing key reads as false.
        if (arguments != null) {
        	arguments.getString("TAG");
        	isWindow = arguments.getBoolean("ISWINDOW");
        }
        
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_fragmentdialog, container);
        rootView.findViewById(R.id.fragmentdailog_container);
        
        // Window flags for touches outside and input method focus
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// With FLAG_NOT_TOUCH_MODAL, touches outside the dialog go to the windows behind it, and
		// this flag makes the dialog receive those outside touches. FLAG_ALT_FOCUSABLE_IM inverts
		// how the window relates to the input method.
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // No dim behind
		
		// Heights are saved per orientation; only a positive stored value is applied, so a missing
		// or non-positive value leaves the window's default height.
		int kbHeight = 0;
		
		// Use the stored keyboard height for the current orientation
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape
			kbHeight = SecurePreferences.getInstance().getIntOrNegative("SYSTEM_KB_HEIGHT:ORIENTATION_LANDSCAPE");
        } else {
        	// Portrait
        	kbHeight = SecurePreferences.getInstance().getIntOrNegative("SYSTEM_KB_HEIGHT:ORIENTATION_PORTRAIT");
        }
		
		// Assign height and position
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		// Full width plus bottom-left gravity places the dialog along the bottom edge, where the
		// keyboard sits.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		if (kbHeight > 0) {
			params.height = kbHeight;
		}
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		
		params.dimAmount = 0.0f; // No dimming
		
		// Hide soft keyboard
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not explicitly opened by the user.
	    imm.hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
	    
        return rootView;
        
    }
	
    /**
     * Load and show the pager 
     */
    private void showEmojiPager() {
    	
    	// Each registry event builds a new pager fragment and puts it under the same tag, so only
    	// one copy stays in the container.
    	String fragmentID = "FRAGMENT_TYPE_FRAGMENTPAGER";
    	pagerFactory = new FragmentFactory(getActivity(), isWindow);
    	String fragmentTag = "DIALOG_EMOJ";
    	
    	// Create Fragment
    	Fragment fragment = getChildFragmentManager().findFragmentByTag(fragmentTag);

    	if (fragment != null) getChildFragmentManager().beginTransaction().remove(fragment);

    	// The factory is given the tag, the fragment type, the container id and the state key, so
    	// the pager is built for ":STATE_DEFUALT".
    	fragment = pagerFactory.createFragment(fragmentTag, fragmentID, R.id.fragmentdailog_container, ":STATE_DEFUALT");
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    	transaction.replace(R.id.fragmentdailog_container, fragment, fragmentTag);
    	// Adding to the child back stack means a back press pops the pager before it closes the
    	// dialog.
    	transaction.addToBackStack(null);
    	transaction.commit();
    	
    }
    
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        
    	// Only isWindow is saved; the pager is built again when the next registry event arrives.
    	outState.putBoolean("_isWindow", isWindow);
    	super.onSaveInstanceState(outState);
    	
    }
    
    private void restoreState(Bundle inState) {
        
    	isWindow = inState.getBoolean("_isWindow");
    
    }
    
    @Override
    public final void onDismiss(DialogInterface dialog) {
    	
    	super.onDismiss(dialog);
    	
    }
    
    @Override
    public final void onPause() {
    	
    	// The bus is registered only while resumed, so receiveAppData and the pager load run only
    	// in that window.
    	BusProvider.getBus().unregister(this);
     	super.onPause();
    
    }
    
    @Override
    public final void onResume() {
      
    	BusProvider.getBus().register(this);
        super.onResume();
   
    }

    /**
     * Button click handler
     */
    @Override
    public final void onClick(View v) {
		
    	String tag = (String) v.getTag();

        // The close key dismisses without posting anything.
        if (tag != null && tag.equals("DIALOG_EVENT_CLOSE")) {
        	
        	dismiss();
        
        } else {
        	
        	// Send the actions/workflow
            ArrayList<Object> eventList = dataEvent.getStateEntries(tag, ":STATE_DEFUALT");

    		// Unlike DataDialog, no record context is attached: RecordAction and SqlOperation
    		// events are posted with their table id, record and params set to null.
    		for (Object e : eventList) {
    			if (e instanceof RecordAction) { // Clear request params
        			((RecordAction)e).tableId = null;
        			((RecordAction)e).record = null;
        		} else if (e instanceof SqlOperation) { // Clear request params
					((SqlOperation) e).params = null;
	    		}
    			
 	    		BusProvider.getBus().post(e);
        		
        	}
        
    		// Dismisses once every event for the key has been posted.
    		dismiss();
        
        }
    	
	}
	
}
