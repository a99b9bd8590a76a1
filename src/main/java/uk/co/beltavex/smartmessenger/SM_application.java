/*
 * Sets up application-wide state when the app starts: secure preferences, shared context and
 * stored theme, crash reporting in release builds, backup, a tracker, the network country and
 * memory limit, and an external cache folder. Every step that reads or writes preferences goes
 * through the SecurePreferences singleton, so its init call has to come before them.
 */
package uk.co.beltavex.smartmessenger;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import uk.co.beltavex.androidlibrary.app.BaseApplication;
import uk.co.beltavex.androidlibrary.database.ApplicationContextInit;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.menu.BackupProvider;
import uk.co.beltavex.smartmessenger.sync.DefaultThemes;

public class SM_application extends BaseApplication {

	@Override
	public void onCreate() {

		getApplicationContext();
		
		super.onCreate();
	}



	@Override
	public final void onAppStart()
	{
		SecurePreferences.init(this.getApplicationContext());
		
		//Remove flags
		SecurePreferences.getInstance().putInt("SYSTEM_BACK_DISABLED", 0);
		// Overwrites this stored value with an empty string on every start.
		SecurePreferences.getInstance().putString("sdgkhk&sgou3owgw34", ""); 
				
		ApplicationContextInit.initContext(this);
		DefaultThemes.applyStoredTheme(this);

		// Crash reporting is only started and tagged with the device id, Drive account name and
		// account e-mails in non-debug builds.
		if(!BaseApplication.isDebugBuild())
		{

			Crashlytics.start(this);

			Crashlytics.setUserIdentifier(SecurePreferences.getInstance().getDeviceUuid());
			Crashlytics.setUserName(SecurePreferences.getInstance().getString("GDRIVE_ACCOUNT"));
			
			Crashlytics.setUserEmail(getAccountEmails());
		}
		
		initAnalytics();
		logMaxMemory();

		initTracker("UA-00000000-0");
		
		
		//Get network country iso
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The ISO code may be empty, so it is only stored when present; "gb" is saved as "GB".
		String countryCode = tm.getNetworkCountryIso();
		if(countryCode != null && countryCode.length() > 0)
		{
			SecurePreferences.getInstance().putString("SYSTEM_COUNTRY_ISO", countryCode.toUpperCase());
		}
		
		
		//Check cache folder exists
		appName = Environment.getExternalStorageDirectory() + getResources().getString(R.string.path_files_cache);
		File localFile = new File(appName);
		// mkdirs also creates missing parent folders; its result is ignored, so an existing folder
		// or a failed create goes unreported.
		localFile.mkdirs();

		
		super.onAppStart();
	}

	@Override
	public final void onDebugStart()
	{
		if(BaseApplication.isDebugBuild())
		{
			DebugLog.getInstance().logFlag(this, "isDebuggable", BaseApplication.isDebugBuild());
		}
	}


	private static void logMaxMemory()
	{
		//Log max VM memory
	    int maxAppMemory = (int) Runtime.getRuntime().maxMemory() / 1048576; //MB


		SecurePreferences.getInstance().putInt("SYSTEM_RUNTIME_MEMORY", maxAppMemory);
	}

	
	
	
	private String getAccountEmails()
	{
		String accountEmails = SecurePreferences.getInstance().getString("GDRIVE_ACCOUNT");

	      List<String> emails = new ArrayList<String>();
	      Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	      Account[] accounts = AccountManager.get(this).getAccounts();
	      
	      for (Account account : accounts)
	      {
	         if (emailPattern.matcher(account.name).matches()) 
	         {
	            emails.add(account.name);
	         }
	      }

	      if(emails.size() > 0)
	      {
	    	  new SqlUtils(this);
	    	  accountEmails += SqlUtils.stringsToJson(emails);
	      }
	      
		return accountEmails;
	}


    /**
     * Only initialises BackupProvider with the application context.
     */
    private void initAnalytics() {
		final Context context = this;
    
		BackupProvider.init(context);
    }
}
