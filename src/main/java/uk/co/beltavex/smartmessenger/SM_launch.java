/*
 * Runs the app's startup sequence and then hands off to the messages summary screen. onCreate
 * opens four local tables, stores message and messagebox counts, decides whether to show a black
 * root view, runs integer pre-actions from the intent and records device and display details.
 * onResume starts services and then follows one path: on first run it opens the first-run screen;
 * otherwise, unless the ES flag is set, it stores the installed revision and goes to SM_updater or
 * to requestStart. requestStart either builds a passcode form whose buttons call onClick, or goes
 * straight to startMainActivity. startMainActivity finishes this activity and forwards the
 * STARTAPP and string PREACTIONS extras. Methods marked @Subscribe handle ActionEvent2 and Toast2
 * events; Toast2 events show or dismiss MessageDialog2 fragments and replay stored follow-up
 * events.
 */
package uk.co.beltavex.smartmessenger;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.beltavex.androidlibrary.app.BaseApplication;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.dialog.MessageDialog2;
import uk.co.beltavex.androidlibrary.event.ActionEvent2;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.notification.NotificationHelper;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.FileCleaner;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.activites.SM_updater;
import uk.co.beltavex.smartmessenger.menu.AppManager;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.menu.StoragePaths;

@SuppressLint("InlinedApi")
public class SM_launch extends FragmentActivity implements View.OnClickListener{

	/**
	 * onCreate reuses this one field for each of the four table helpers, and closes each helper
	 * before the field is reassigned.
	 */
	private SqliteTableHelper dbHelper;
	private Bundle extras;

	private FrameLayout rootLayout;
	private EditText passcodeField;

	/**
	 * Holds the STARTAPP extras read in onCreate so that startMainActivity can forward them; it
	 * stays null when the intent has no extras.
	 */
	private String[] startApps = null;

	private int mmsRequestCode = 999;
	/**
	 * Saved by onSaveInstanceState and read back by restoreState, so it keeps its value when the
	 * activity is recreated.
	 */
	private boolean runMmsWizard = true;
	
	/**
	 * Passed to startActivityForResult when SM_updater is launched, so onActivityResult can tell
	 * the updater's result apart from the MMS result.
	 */
	private int updaterRequestCode = 4574;

	private String[] cachedConfigs = {
			"fsdf dsfsda asd asd as",
			"dfsdf sdf sdhergsfgsh dsfsdf"
	};
	
	/**
	 * Follow-up events from type 1 Toast2 dialogs, keyed by positiveLabel joined to negativeLabel.
	 * For example, "OK" and "Cancel" give the key "OKCancel", and a later type 3 event must carry
	 * that same key as its message.
	 */
	private HashMap<String, Toast2> pendingActions = new HashMap<String, Toast2>();
	private List<com.squareup.otto.Bus> pendingBuses = new ArrayList<com.squareup.otto.Bus>();
	
	/**
	 * Bound to the main looper, so tasks posted here run on the UI thread whichever thread posts
	 * them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle aSavedInstanceState){
		super.onCreate(aSavedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DebugLog.getInstance().log(this, "smartmessenger", "onCreate:start");

		// Each table is opened in turn through a schema from SchemaFactory. Only the messagebox
		// and message counts are kept, stored as decimal strings, so 42 rows become "42".
		dbHelper = new SqliteTableHelper(this, new SchemaFactory(this).createDbTable("DBTABLE_LOCAL_MESSAGEBOXES"));
		SecurePreferences.getInstance().putString("USAGE_MESSAGEBOX_TOTAL", Long.toString(dbHelper.countEntries()));
		dbHelper.close();
		
		dbHelper = new SqliteTableHelper(this, new SchemaFactory(this).createDbTable("DBTABLE_LOCAL_COLLECTIONS"));
		dbHelper.close();

		dbHelper = new SqliteTableHelper(this, new SchemaFactory(this).createDbTable("DBTABLE_LOCAL_MESSAGES"));
		SecurePreferences.getInstance().putString("USAGE_MESSAGE_TOTAL", Long.toString(dbHelper.countEntries()));
		dbHelper.close();
		
		dbHelper = new SqliteTableHelper(this, new SchemaFactory(this).createDbTable("DBTABLE_LOCAL_CONTACTS"));
		dbHelper.close();

		// A saved state exists only when the activity is recreated; on a fresh start runMmsWizard
		// keeps its initial true.
		if (aSavedInstanceState != null) {
			restoreState(aSavedInstanceState);
		} 
			
		// Created on every start but attached only in the cases below, or later by
		// showPasscodeDialog; when it is not attached the activity shows no content of its own.
		rootLayout = new FrameLayout(getBaseContext());
		rootLayout.setBackgroundColor(Color.BLACK);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		extras = getIntent().getExtras();
		SecurePreferences.getInstance();
		SecurePreferences.getInstance().putString("STARTUP", "ATTEMPTING START");
		SecurePreferences.getInstance();
		SecurePreferences.getInstance().putString("ADS_ADMOB_BANNER_ID", "ADMOB_BANNER_ID_PLACEHOLDER");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SecurePreferences.getInstance();
			// Needs KitKat (API 19) or later, since SYSTEM_UI_FLAG_IMMERSIVE_STICKY was added
			// there. Any nonzero UI_IMMERSIVE_MODE turns it on.
			if (SecurePreferences.getInt("UI_IMMERSIVE_MODE", 0) != 0) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
				View decorView = getWindow().getDecorView();
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);	
			}					 
		}
		
		/**
		 * We won't set headless mode when we have passcoded security enabled, as we need to show the passcode UI.
		 */
		SecurePreferences.getInstance();
		// When UI_DISABLEHEADLESS is 1 the root view is always shown; for any other value it is
		// shown only when SECURITY_APP_ENABLED is 1.
		if (SecurePreferences.getInstance().getIntOrNegative("UI_DISABLEHEADLESS") != 1) {
			SecurePreferences.getInstance();
			if (SecurePreferences.getInstance().getIntOrNegative("SECURITY_APP_ENABLED") == 1) { 
				this.setContentView(rootLayout);
			}
		} else {
			this.setContentView(rootLayout);
		}	
	
		// Clears the stored theme key once the launch count is reached.
		applyTheme();
		
		if (extras != null) {

			// int PREACTIONS run here. String PREACTIONS and STARTAPP are kept for startMainActivity
			// to forward.
			final int[] finalPreActions = extras.getIntArray("PREACTIONS");

			// Runs the integer pre-actions straight away; a missing PREACTIONS int array arrives
			// as null and runPreActions skips it.
			runPreActions(finalPreActions);
			startApps = extras.getStringArray("STARTAPP");			
		}

        initDeviceInfo();
  	  }

	
	@Override
	  protected void onResume() {
		
		// Runs on every resume, before the branch checks, including resumes after the first-run
		// screen or the updater return.
		ServiceStarter.startServices(this);
		
		SecurePreferences.getInstance();
		// First run: the first-run screen is started and FIRSTRUN_WIZARD is set to 1, so the next
		// resume takes the else branch. Neither the updater nor requestStart runs on this pass.
		if (SecurePreferences.getInt("FIRSTRUN_WIZARD", 0) == 0){
			super.onResume();
			
			AppManager manager = new AppManager(getApplicationContext());
			startActivity(manager.createIntent("FIRST_RUN"));
			SecurePreferences.getInstance().putInt("FIRSTRUN_WIZARD", 1);	
		} else {
			// With ES set, the resume does nothing beyond the superclass call, so neither the
			// updater nor the passcode/start path runs.
			if (SecurePreferences.getInstance().getBoolean("ES",  false) == true) {
				super.onResume();
			} else {
				SecurePreferences.getInstance().updateLaunchCount(false);
				
				int mDeviceVersion;
		        PackageInfo packageInfo = null;

				// The stored revision is read before it is overwritten with the installed
				// versionCode, so startUpdater sees the old value. For example, stored 12 and
				// installed 14 means getUpdateAction receives 12 and SYSTEM_APP_REVISION becomes
				// 14.
				mDeviceVersion = SecurePreferences.getInstance().getIntOrNegative("SYSTEM_APP_REVISION");
		
				try {
					packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				SecurePreferences.getInstance().putInt("SYSTEM_APP_REVISION", packageInfo.versionCode);
				
				startUpdater(mDeviceVersion, packageInfo.versionCode);

				super.onResume();	
			}
		}
	  }
 

	/**
	 * Only the previously stored revision decides the action. A null action goes straight to
	 * requestStart. Otherwise SM_updater runs for a result; since the revision was already
	 * overwritten, the next onResume passes the current revision to getUpdateAction.
	 */
	private void startUpdater(final int aDeviceVersion, final int aCurrentVersion) {
		final String action = SM_updater.getUpdateAction(aDeviceVersion);

		if(action != null) {
			Intent intent = new Intent(this, SM_updater.class);
			intent.putExtra("ACTION", action);
			intent.putExtra("TITLE", "Updating");
			intent.putExtra("MESSAGE", "Please wait..");
			this.startActivityForResult(intent,updaterRequestCode);
		} else {
			requestStart();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	  super.onActivityResult(requestCode, resultCode, data);
	  // Both the cancelled and the OK results store MMS_WIZARD as 1; any other result code for the
	  // MMS request leaves it unchanged.
	  if(requestCode == updaterRequestCode){
  	    // nothing to do after the updater returns
      } else if(requestCode == mmsRequestCode){
	    if(resultCode == 0){
	      //canceled or other error
	    	SecurePreferences.getInstance().putInt("MMS_WIZARD", 1);
	    } else if(resultCode == -1){
	      // RESULT_OK
	      SecurePreferences.getInstance().putInt("MMS_WIZARD", 1);
	    }
	  }
	}

	@Override
	  protected void onPause() {
	      super.onPause();
	  }
 

    /**
     * Once isLaunchCountReached reports true, the stored THEME_KEY is reset to an empty string on
     * each create.
     */
    private static void applyTheme() {
        if (SecurePreferences.getInstance().isLaunchCountReached()) {
            SecurePreferences.getInstance().putString("THEME_KEY", "");
        }
    }
 
	// Records the app version and display metrics, and sets up the quick compose notification.
	private void initDeviceInfo(){
		  DebugLog.getInstance().log(this, "smartmessenger", "gatherInfoMetrics and setting defaults");

  		try {
		    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

		    SecurePreferences.getInstance();
		    // A stored APP_VERSION that differs from the installed versionCode, including the
		    // default 0 on first start, records the new version and sets APP_UPGRADING to 1. If
		    // the package lookup throws, both values stay as they were.
		    if (SecurePreferences.getInt("APP_VERSION", 0) != packageInfo.versionCode ){
		      SecurePreferences.getInstance().putInt("APP_VERSION", packageInfo.versionCode);
		      SecurePreferences.getInstance().putInt("APP_UPGRADING", 1);
		    } else {
		      SecurePreferences.getInstance();
			  SecurePreferences.getInt("APP_UPGRADING", 0);
		    }
		  } catch (final PackageManager.NameNotFoundException ex) {
		  }
		  
		  
		  // The temp directory from StoragePaths is emptied on every create of this activity.
		  new FileCleaner(this.getApplicationContext());
		  FileCleaner.deleteFilesInDirectory(StoragePaths.tempPath);

		  final DisplayMetrics dm = new DisplayMetrics();
		  getWindowManager().getDefaultDisplay().getMetrics(dm);
		  // The float is widened and stored as text, so a scale of 1.5 is stored as "1.5".
		  SecurePreferences.getInstance().putString("SYSTEM_SCALE",  Double.toString(dm.scaledDensity));

		  // Height comes first, so a 1080-wide, 1920-high display is stored as "1920 x 1080".
		  SecurePreferences.getInstance().putString("SYSTEM_NONCOMPAT",  Integer.toString(dm.heightPixels) +" x "+ Integer.toString(dm.widthPixels));
		  SecurePreferences.getInstance().putString("SYSTEM_HEIGHT",  Integer.toString(dm.heightPixels));
		  SecurePreferences.getInstance().putString("SYSTEM_WIDTH",  Integer.toString(dm.widthPixels));


		// record the pixel density bucket
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                SecurePreferences.getInstance().putString("SYSTEM_DENSITY",  "120dpi - LOW - ldpi");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                SecurePreferences.getInstance().putString("SYSTEM_DENSITY", "160dpi - MEDIUM - mdpi");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                SecurePreferences.getInstance().putString("SYSTEM_DENSITY",  "240dpi - HIGH - hdpi");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
            	SecurePreferences.getInstance().putString("SYSTEM_DENSITY",  "320dpi - XHIGH - xhdpi");
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
            	SecurePreferences.getInstance().putString("SYSTEM_DENSITY",  "480dpi - XXHIGH - xxhdpi");
                break;
            // Densities outside the five listed buckets store their raw dpi, for example
            // "UnQualified:420".
            default:
            	SecurePreferences.getInstance().putString("SYSTEM_DENSITY",  "UnQualified:"+Integer.toString(dm.densityDpi));
                break;
        }

        SecurePreferences.getInstance();
        SecurePreferences.getInstance();
        // When the setting is "1", a notification is shown that opens SM_launcher with TAG
        // APP_POPUP_QUICK_COMPOSE, and SM_launcher then starts that screen. Otherwise the
        // notification with the same id 5688034 is cancelled, so turning the setting off removes
        // one shown earlier.
        if (SecurePreferences.getString("UI_USE_NOTIFICATION_QUICKCOMPOSE").contentEquals("1")){
        	 int ix = 5688034;
          	final Intent notificationIntent = new Intent(getApplicationContext(), SM_launcher.class);
          	notificationIntent.putExtra("TAG", "APP_POPUP_QUICK_COMPOSE");
          	new NotificationHelper();
          	NotificationHelper.showNotification(this, "Quick Compose", ix, notificationIntent, 0);
        } else {
        	final NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	    	
	    	int ix = 5688034;
	    	// remove the quick compose notification
        	mNotificationManager.cancel(ix);
        }

			// Only debug builds queue the CUSTOM_APP_INIT SqlOperation. It is posted through the
			// main handler, so it is delivered after onCreate has returned.
			boolean isDebuggable = BaseApplication.isDebugBuild();
  		if (isDebuggable) {
  		  DebugLog.getInstance().log(this, "smartmessenger", "isDebuggable:yes");
		  
  			SqlOperation sqlOperationEvent = new SqlOperation();
  			sqlOperationEvent.operation = "CUSTOM_APP_INIT";
  			postToMainThread(sqlOperationEvent);
  		}
  	  }
  	  
  	  /**
  	   * Called only from startUpdater, when no update action applies. The passcode form is shown
  	   * only when SECURITY_APP_ENABLED is exactly 1; otherwise the main screen opens at once.
  	   */
  	  private void requestStart(){
  		DebugLog.getInstance().log(this, "smartmessenger", "requestingStart");
  		
  		if (SecurePreferences.getInstance().getIntOrNegative("SECURITY_APP_ENABLED") == 1) {
			DebugLog.getInstance().log(this, "smartmessenger", "requestingStart:passcoded");
			showPasscodeDialog();
  		} else {
  			DebugLog.getInstance().log(this, "smartmessenger", "requestingStart:noSecure");
  			// no password, so set as accepted.
  			startMainActivity();
  		}
  	  }
  	  
  	  /**
  	   * Builds the passcode form in code. The views appear in the order they are added: header
  	   * with title, divider, second divider, scroll form with the password field, then the button
  	   * row. Cancel (tag 0, left) and OK (tag 1, right) both report to onClick.
  	   */
  	  private void showPasscodeDialog(){
  		  
  		  
			Context context = this;

			ThemeManager tm = ThemeManager.getInstance();

			tm.applyTheme(this, rootLayout, "DIALOG");					
			// Clearing the root first means a repeated call replaces the form instead of stacking
			// a second one.
			rootLayout.removeAllViews();					

			LinearLayout mainview = new LinearLayout(context);		
			mainview.setOrientation(LinearLayout.VERTICAL);				
			mainview.setLayoutParams(new FrameLayout.LayoutParams(tm.getDimensionReference("DIALOG", "PROPERTY_SIZE_WIDTH"), FrameLayout.LayoutParams.WRAP_CONTENT));
	    	rootLayout.addView(mainview);
	    	
	    	
				FrameLayout header = new FrameLayout(context);                        
				header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				tm.applyTheme(this, header, "DIALOG_TITLE_CONTAINER");
		    	mainview.addView(header);
		    	
		    	TextView title = new TextView(context);                                                                      
				title.setText("Passcode");
				FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				titleParams.gravity = (Gravity.CENTER);
				titleParams.setMargins(10, 10, 10, 10);
				title.setLayoutParams(titleParams);
				
		    	header.addView(title);
		    	tm.applyTheme(this, title, "DIALOG_TITLE");
		    	
				FrameLayout divider = new FrameLayout(context);
				divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				tm.applyTheme(this, divider, "DIALOG_DIVIDER");
		    	mainview.addView(divider);
				
		    	final LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    	ScrollView form = new ScrollView(context);
		    	form.setLayoutParams(scrollLayoutParams);					

				final LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);				
				buttonLayout.gravity=(Gravity.CENTER_HORIZONTAL);

				LinearLayout svform = new LinearLayout(context);                        
		    	svform.setOrientation(LinearLayout.VERTICAL);                                                                                        
		    	svform.setLayoutParams(buttonLayout);							

		    	FrameLayout divider2 = new FrameLayout(context);                        
		    	divider2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				tm.applyTheme(this, divider2, "DIALOG_DIVIDER");
		    	mainview.addView(divider2);	

		    	FrameLayout buttons = new FrameLayout(context);                        
		    	buttons.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		    	tm.applyTheme(this, buttons, "DIALOG_BUTTON_CONTAINER");

		    	passcodeField = new EditText(context);

		    	passcodeField.setGravity(Gravity.CENTER_HORIZONTAL);
		    	passcodeField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		    	passcodeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		    	passcodeField.setPadding(10, 10, 10, 10);

		    	final LinearLayout.LayoutParams passcodeLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		    	passcodeLayout.setMargins(20, 20, 20, 20);
		    	passcodeLayout.gravity=(Gravity.CENTER_HORIZONTAL);	    	
		    	passcodeField.setLayoutParams(passcodeLayout);	    	

				svform.addView(passcodeField);
				form.addView(svform);
				mainview.addView(form);
				tm.applyTheme(this, passcodeField, "FIELD_EDITTEXT");
		    	
				ImageButton buttonCancel = new ImageButton(context);
				buttonCancel.setTag(0);
				buttonCancel.setOnClickListener(this);
				FrameLayout.LayoutParams cancelLayout = new FrameLayout.LayoutParams(tm.getDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_WIDTH"), tm.getDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_HEIGHT"));							
				cancelLayout.gravity=(Gravity.LEFT);	    	
				buttonCancel.setLayoutParams(cancelLayout);
				tm.applyTheme(this, buttonCancel, "DIALOG_BUTTON");
				
				final Drawable buttonIconX = tm.getIconDrawable(this, "ICON_X", "DIALOG");
				buttonCancel.setImageDrawable(buttonIconX);
		    	buttons.addView(buttonCancel);
				
				ImageButton buttonOk = new ImageButton(context);
				buttonOk.setTag(1);
		    	buttonOk.setOnClickListener(this);
				FrameLayout.LayoutParams okLayout = new FrameLayout.LayoutParams(tm.getDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_WIDTH"), tm.getDimensionReference("DIALOG_BUTTON", "PROPERTY_SIZE_HEIGHT"));							
				okLayout.gravity=(Gravity.RIGHT);	    	
				buttonOk.setLayoutParams(okLayout);
				tm.applyTheme(this, buttonOk,"DIALOG_BUTTON");
				
				final Drawable buttonIconTick = tm.getIconDrawable(this, "ICON_TICK", "DIALOG");
				buttonOk.setImageDrawable(buttonIconTick);
		    	buttons.addView(buttonOk);
		    	
		    	mainview.addView(buttons);

	    	
	    	// Attaching the root here shows the form even when headless mode skipped
	    	// setContentView in onCreate.
	    	this.setContentView(rootLayout);
  	  }
  	  
  	  @Override
  	  public void onClick(View v) {
  		  // Only the two buttons built in showPasscodeDialog use this listener, with Integer tags
  		  // 0 and 1; any other tag does nothing.
  		  int tag = (Integer) v.getTag();
  		  
  		  if (tag == 1) {
  			  SecurePreferences.getInstance();
  			  final String passcode = SecurePreferences.getString("SECURITY_APP_PASSCODE");

  			  // The typed text must equal the stored passcode exactly. A mismatch only clears the
  			  // field and leaves the form up for another try.
  			  if (passcodeField.getText().toString().contentEquals(passcode)){
  				  startMainActivity();
  			  } else {
  				  passcodeField.setText("");
  			  }
  		  } else if (tag == 0){
  			  // Cancel closes the launcher without starting the main screen.
  			  finish();
  		  }
  	  }
  	
  	@Override
  	public void onSaveInstanceState(final Bundle outState) {
  	  // This key must match the one read in restoreState.
  	  outState.putBoolean("runMMS_wizard", runMmsWizard);
  	  super.onSaveInstanceState(outState);

  	}

  	private void restoreState(final Bundle savedInstanceState) {
  		runMmsWizard = savedInstanceState.getBoolean("runMMS_wizard");
  	}

  	/**
  	 * Event actions other than ACTION_START and ACTION_FINISH are ignored.
  	 */
  	@Subscribe public void processACTION(ActionEvent2 aActionEvent) {
		  if(aActionEvent.action.equals("ACTION_START")) {
			  startMainActivity();
		  } else if(aActionEvent.action.equals("ACTION_FINISH")) {
			  finish();
		  }
	  }

	private void startMainActivity() {
		DebugLog.getInstance().log(this, "smartmessenger", "startMainActivity:begin");

    	// finish only marks the activity to close, so the rest of this method still runs and the
    	// main screen intent is still started.
    	finish();
        DebugLog.getInstance().log(this, "smartmessenger", "startMainActivity:finish this");
    	
    	Intent intent = null;

    	// Both branches build the same APP_MESSAGES_SUMMARY intent; they differ only in logging.
    	if ((this.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
        	// debug build
        	AppManager manager = new AppManager(this);
        	intent = manager.createIntent("APP_MESSAGES_SUMMARY");
    	} else {

    		// release build
            DebugLog.getInstance().log(this, "smartmessenger", "fire start intent");

            AppManager manager = new AppManager(this);
        	intent = manager.createIntent("APP_MESSAGES_SUMMARY");
    	}

    	if(startApps != null) {
    		intent.putExtra("STARTAPP", startApps);
    	}
    	// String PREACTIONS (ACTION_RESET_APP_DATA) are run by the main screen.
    	if(extras != null) {
    		// Only a string array under PREACTIONS is forwarded; the integer form was already
    		// handled by runPreActions in onCreate.
    		intent.putExtra("PREACTIONS", extras.getStringArray("PREACTIONS"));
    	}
    	startActivity(intent);
	}
	
	

/**
 * Only the one listed code calls AppManager.release; other codes are ignored, and a code that
 * appears twice calls it twice.
 */
private static void runPreActions(final int[] aPreActions){
	if (aPreActions != null) {
		for (int i=0; i<aPreActions.length; i++) {
			final int action = aPreActions[i];
			if(action == 648745645){
				AppManager.release();
			}
		}
	}
}

	
	/**
	 * Wraps the object in a BusPostTask queued on the main-looper handler, so the post happens
	 * later, on the UI thread.
	 */
	private void postToMainThread(final Object aObject){
		DebugLog.getInstance().log(this, "smartmessenger", "postToMainThread:object");
		mHandler.post(new BusPostTask(this, aObject));
	}

	@Subscribe public void busDialog(final Toast2 aToastEvent) {
		handleDialogEvent(aToastEvent);
	}
	    
	private void handleDialogEvent(final Toast2 aEvent) {
		
		// A type 1 event is stored only if it has buttons or actions and its key is not already
		// taken, so the first event with a given key wins. The dialog is shown in every case.
		if (aEvent.type == 1) {

			if ((aEvent.buttons != null && aEvent.buttons.size() > 0 || 
					aEvent.actions != null && aEvent.actions.size() > 0)
					&& !pendingActions.containsKey(aEvent.positiveLabel + aEvent.negativeLabel)){
				pendingActions.put(aEvent.positiveLabel + aEvent.negativeLabel, aEvent);
			}
			showDialog(aEvent);

		} else if (aEvent.type == 2) {
			// Type 2 dismisses the dialog whose fragment tag equals positiveLabel, the same tag
			// showDialog used.
			dismissDialog(aEvent.positiveLabel);

		} else if (aEvent.type == 3) {

			// For type 3, a positive animation replays the stored actions and a negative one
			// replays the stored buttons, each posted to the bus. Either way the entry is then
			// removed. An animation of 0 does nothing and keeps the entry.
			if (aEvent.animation > 0) {
				if (pendingActions.containsKey(aEvent.message)){
					if (pendingActions.get(aEvent.message).actions != null){
						for (Object event: pendingActions.get(aEvent.message).actions) {
							BusProvider.getBus().post(event);
						}
					}
				}
				pendingActions.remove(aEvent.message);
			} else if (aEvent.animation < 0) {
				if (pendingActions.containsKey(aEvent.message)){
					if (pendingActions.get(aEvent.message).buttons != null){
						for (Object event: pendingActions.get(aEvent.message).buttons ) {
							BusProvider.getBus().post(event);
						}
					}
				}
				pendingActions.remove(aEvent.message);
			}
		}
	}
	
	/**
	 * The fragment tag is positiveLabel. An existing dialog with that tag is removed in the same
	 * transaction that shows the new one, so each label has at most one dialog.
	 */
	private void showDialog(final Toast2 aToast){

			final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();  
			
			final MessageDialog2 previousDialogFragment = (MessageDialog2) getSupportFragmentManager().findFragmentByTag(aToast.positiveLabel);
			if(previousDialogFragment!=null){
				fragmentTransaction.remove(previousDialogFragment);
			}
			
			final MessageDialog2 dialogFragment = MessageDialog2.newInstance();
			
			dialogFragment.applyMessage(aToast);                   
            dialogFragment.show(fragmentTransaction, aToast.positiveLabel);

	}
	
	private void dismissDialog(final String aDialogId){
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final MessageDialog2 previousDialogFragment = (MessageDialog2) getSupportFragmentManager().findFragmentByTag(aDialogId);
				
		if(previousDialogFragment!=null){
			// The dialog is dismissed, then removed from the fragment manager by a separate
			// committed transaction.
			previousDialogFragment.dismiss();
			fragmentManager.beginTransaction().remove(previousDialogFragment).commit();
		}
	}

}
