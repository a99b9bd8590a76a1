/*
 * Links a Google account for Drive access. onCreate builds an OAuth2 credential for the full Drive
 * scope and opens the account picker as request 1. When a name comes back, it is stored under
 * GDRIVE_ACCOUNT, a Drive client is built into the static driveService and DriveSetupRunnable
 * starts on a worker thread. Request 2 either repeats that start or reopens the picker.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.R;

public class SM_wizard_googledrive extends Activity {

	/**
	 * Held at class level rather than per instance; it stays null until an account has been
	 * picked.
	 */
	static Drive driveService;
	private GoogleAccountCredential credential;
	private String accountName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// do some auth.

		setContentView(R.layout.screen_gdrive);

		credential = GoogleAccountCredential.usingOAuth2(this,
				"https://www.googleapis.com/auth/drive");

		try {
			Intent pickerIntent = credential.newChooseAccountIntent();

			startActivityForResult(pickerIntent, 1);
		

		} catch (ActivityNotFoundException ae) {

			
			// Without a picker, the activity stays on its layout and no account flow starts.
			Toast.makeText(
					this,
					"Could not find android account picker, something is very wrong with this version of android! Setup is not possible!",
					Toast.LENGTH_LONG).show();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// 0 is RESULT_CANCELED, so a cancelled picker or step leaves the activity open with
		// nothing started.
		if (resultCode == 0) {
			// user cancled!
		} else {

			switch (requestCode) {
			case 1:

				// Requires RESULT_OK and an extras bundle; a null account name is also ignored,
				// leaving the credential unset.
				if (resultCode == RESULT_OK && data != null
						&& data.getExtras() != null) {
					accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
					if (accountName != null) {

						credential.setSelectedAccountName(accountName);
						// store the name
						SecurePreferences.getInstance()
								.putString("GDRIVE_ACCOUNT", accountName);

						driveService = buildDriveService(credential);

						startDriveSetup();

					}
				}
				break;
			case 2:
				// Any other non-zero result sends the user back to the account picker instead of
				// ending the activity.
				if (resultCode == RESULT_OK) {
					startDriveSetup();
				} else {

					Intent pickerIntent = credential.newChooseAccountIntent();

					startActivityForResult(pickerIntent, 1);
				}
				break;

			}

		}

	}

	/**
	 * Relaunches the app's launcher activity in a fresh task, clearing the existing one, and
	 * finishes this activity.
	 */
	public final void restartApp() {
		Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
		mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(mStartActivity);
	    finish();

	}

	private void startDriveSetup() {
		this.getApplicationContext();
		Thread netThread = new Thread(new DriveSetupRunnable(this));
		netThread.start();
	}

	private static Drive buildDriveService(GoogleAccountCredential credential) {
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(),
				new GsonFactory(), credential).build();
	}

}
