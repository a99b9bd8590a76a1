/*
 * Acts as a pass-through activity, for example the target of SM_launch's quick compose
 * notification. It builds the target intent through AppManager and hides that intent from recents.
 * It finishes during onCreate in every case, including when the intent has no extras.
 */
package uk.co.beltavex.smartmessenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.menu.AppManager;

/**
 * Starts the screen named by the TAG extra, then finishes.
 */
public class SM_launcher extends Activity {
	  @Override
	  protected void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);      
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    DebugLog.getInstance().log(this, "smartmessenger", "onCreate:start");

	    rootView = new FrameLayout(getBaseContext());
	    rootView.setBackgroundColor(Color.BLACK);
	    rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	    
	  
	    
	    settings = SecurePreferences.getInstance();
	    // Either flag equal to 1 attaches the black root view; otherwise nothing is shown before
	    // finishing.
	    if (settings.getIntOrNegative("UI_DISABLEHEADLESS") == 1 ||
	    	settings.getIntOrNegative("SECURITY_APP_ENABLED") == 1
	    	){ 
	    	// no headless mode when using app security
	    	this.setContentView(rootView);
	    }
	    
			final Bundle startingExtras = this.getIntent().getExtras();
			
			if(startingExtras != null){
				String tag = startingExtras.getString("TAG");
				
		        AppManager manager = new AppManager(this.getApplicationContext());
		        Intent intent = manager.createIntent(tag);

				// The started screen is kept out of the recent apps list.
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				
				startActivity(intent);
			}

	    this.finish();
	    
	  }
	
	  private SecurePreferences settings;
	  private View rootView;
	}
