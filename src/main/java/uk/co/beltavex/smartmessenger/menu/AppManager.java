package uk.co.beltavex.smartmessenger.menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import net.simonvt.menudrawer.Position;

import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.app.BaseApplication;
import uk.co.beltavex.androidlibrary.forms.StylePresets;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity_window;
import uk.co.beltavex.smartmessenger.wizards.SM_wizard_googledrive;

public final class AppManager{

	private static AppManager instance = null;

	private Context context;
	private String windowType = "WINDOW_DEFAULT"; // Default
	private Position menuPosition = Position.RIGHT; // default, will load from prefs
	private int bottomPosition = 0;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	
	//Settings!
	private StylePresets settings;
	private SchemaFactory cache;
	private BackupProvider helper;

	protected AppManager() {}
	
	public AppManager(Context context) {
		this.context = context;		
		// Grab Window Type
		windowType = BaseApplication.getWindowMode();
		if(windowType.contentEquals("WINDOW_IMERSIVE")){
		}
		loadHandedness();
		settings = new StylePresets(ThemeManager.getInstance());
		cache = new SchemaFactory(context);
		helper = new BackupProvider(context);
		
		// Only a debug build checks the stored flag, so a value of 1 turns debug mode off.
		if(BaseApplication.isDebugBuild()){
			SecurePreferences.getInstance();
			if(SecurePreferences.getInt("DEBUG_REMOVEDEBUG",0) == 1)
			{
				BaseApplication.setDebugBuild(false);
			}
		}
		
	}
	
	/**
	 * Clearing the instance makes the next getInstance rebuild it, re-reading window mode,
	 * handedness and debug settings.
	 */
	public static void reset() {
		if(instance != null){
			instance = null;
		}
	}


	/**
	 * Built once on first call; later calls return that instance and ignore their context, so it
	 * keeps the first context passed in.
	 */
	public static AppManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppManager(context);
		}
		return instance;
	}

	public static void release() {
		if(instance != null){
			instance = null;
		}
	}
	
	private void loadHandedness(){
		// retrieve shared preferences
		SecurePreferences.getInstance();
		String handedness = SecurePreferences.getString("UI_HANDED");
		// Anything but exactly "LEFT", including an unset value, puts the menu on the right.
		if("LEFT".equals(handedness)){
			menuPosition = Position.LEFT;
		}else {
			menuPosition = Position.RIGHT;
		}

	}

	/*
	 * All Intents Managed Here
	 */
	public final Intent createIntent(String identifier) {
		DebugLog.getInstance().log(this,"==============APP_REQUEST==============",identifier);
		
		Intent i = null;

		
		// A prefix match, so every identifier starting with APP_MMS_WIZARD opens in portrait.
		if(identifier.startsWith("APP_MMS_WIZARD") || identifier.equals("FIRST_RUN")){
			i = new Intent(context, SM_fragmentActivity.class);
			i.putExtra("APPLICATION", identifier);
			i.putExtra("ORIENTATION", Configuration.ORIENTATION_PORTRAIT);
			
		}else
			if(identifier.equals("APP_POPUP_QUICK_REPLY")){
				i = new Intent(context, SM_fragmentActivity_window.class);
				i.putExtra("APPLICATION", identifier);
				i.putExtra("ISWINDOW", true);
			}
		else if(identifier.equals("APP_GDRIVE_SETUP")){
			i = new Intent(context,SM_wizard_googledrive.class);
			// NEW_TASK lets this start from a context that is not an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		}
		else if(identifier.equals("APP_POPUP_QUICK_COMPOSE")){
			i = new Intent(context, SM_fragmentActivity.class);
			i.putExtra("APPLICATION", identifier);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		}
		
		else{
			// Unrecognised identifiers still get an intent, so this method never returns null.
			i = new Intent(context, SM_fragmentActivity.class);
			i.putExtra("APPLICATION", identifier);
			
		}
		return i;
	}

}
