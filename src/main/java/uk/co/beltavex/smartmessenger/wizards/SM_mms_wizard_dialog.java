/*
 * Finds MMS APN settings for the current mobile network and returns a chosen record to the caller.
 * onCreate loads the themed progress screen, opens an SqlClient on the DBTABLE_DEV_APN table and
 * starts WizardAutoConfigTask on a worker thread. That task fills in the device's phone number
 * when possible and then calls lookupCarrierConfigs. The lookup queries APN rows by MCC and MNC
 * and hands a non-empty result to ApnListRunnable; an empty result or any exception leads to the
 * NoConfigUpdater error screen. completeSetup ends with RESULT_OK and configRecord as JSON, first
 * asking for a phone number through promptPhoneNumber when none is known.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqlClient;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.R;

public class SM_mms_wizard_dialog extends Activity {

	TextView infoText;
	TextView titleText;
	ProgressBar progressBar;
	LinearLayout container;
	Button button;
	Context context;
	private Bundle extras;
	private QueryDefinition apnTable;
	private SqlClient apnQuery = null;

	/**
	 * NoConfigUpdater shows this reason in front of the error text; the lookup path sets it to "No
	 * Config For Carrier!" before each error screen.
	 */
	String statusMessage = "";

	public SM_mms_wizard_dialog() {
		new Handler(Looper.getMainLooper());

	}

	private EditText numberInput = null;

	/**
	 * Rows from the last lookup; null until lookupCarrierConfigs has run its query.
	 */
	ArrayList<DataMap> carrierConfigs = null;
	/**
	 * Record returned to the caller as JSON; savePhoneNumber adds MMS_MY_NUMBER to it before
	 * finishing.
	 */
	DataMap configRecord = new DataMap();

	View.OnClickListener clickListener = new ApnItemClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		setContentView(R.layout.screen_progress_wizard);
		extras = this.getIntent().getExtras();

		boolean forcePrompt = false;

		if (extras != null) {

			forcePrompt = extras.getBoolean("force");

		}

		context = this;

		apnTable = new SchemaFactory(this).createDbTable("DBTABLE_DEV_APN");

		apnQuery = new SqlClient(this, apnTable);

		infoText = (TextView) findViewById(R.id.info);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText("Smart SMS - MMS config");
		container = (LinearLayout) findViewById(R.id.container);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		button = (Button) findViewById(R.id.button);
		button.setVisibility(View.GONE);

		ThemeManager.getInstance().applyTheme(this, container, "DIALOG");

		ThemeManager.getInstance().applyTheme(this, titleText, "DIALOG_TITLE");
		ThemeManager.getInstance().applyTheme(this, infoText, "DIALOG_MESSAGE");
		ThemeManager.getInstance()
				.applyTheme(this, button, "DIALOG_MESSAGE");
		ThemeManager.getInstance().applyTheme(this, button, "DIALOG_BUTTON");

		// Unlike the test dialog, the wizard cannot be dismissed by tapping outside it.
		this.setFinishOnTouchOutside(false);

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		String operatorName = tm.getNetworkOperatorName();
		String mccmnc = tm.getNetworkOperator();

		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(operatorName).append(" : ").append("(")
				.append(mccmnc).append(")");

		startAutoConfig();

	}

	private void startAutoConfig() {
		Thread netThread = new Thread(new WizardAutoConfigTask(this));
		netThread.start();
	}

	public final void onAutoConfigFailed() {
		/* runs on ui thread */
		runOnUiThread(new WizardAutoConfigFailedToast(this));
	}

	/**
	 * Returns true when no usable phone number is known. An empty MMS_MY_NUMBER is filled from the
	 * SIM line number when that has more than two characters, and the stored value is then used. A
	 * number of two characters or fewer, including an empty one, still counts as missing, so "12"
	 * yields true while "+44" does not.
	 */
	final boolean needsPhoneNumber() {
		String ourNumber = SecurePreferences.getInstance().getString("MMS_MY_NUMBER");

		if (ourNumber.length() == 0) {
			// ok get it.

			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String thisPhoneNumer = tm.getLine1Number();
			if (thisPhoneNumer != null && thisPhoneNumer.length() > 2) {
				// we got it
				SecurePreferences.getInstance().putString("MMS_MY_NUMBER", thisPhoneNumer);

				ourNumber = thisPhoneNumer;

			}

		}

		return ourNumber.length() <= 2;
	}

	public final void lookupCarrierConfigs() {

		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String mccmnc = tm.getNetworkOperator();
			if (mccmnc != null) {

				// The first three digits are the MCC and the rest the MNC, with up to two leading
				// zeros stripped before parsing. For example, "23415" gives 234 and 15, and
				// "310026" gives 310 and 26. A string shorter than three characters makes
				// substring throw, which the catch below turns into the no-config error.
				int mcc = Integer.parseInt(mccmnc.substring(0, 3));
				int mnc = Integer.parseInt((mccmnc.substring(3))
						.replaceFirst("^0{1,2}", ""));

				String country = Locale.getDefault().getCountry();

				// Queued before the query starts, so the carrier line is already in the info text
				// when NoConfigUpdater later quotes it.
				runOnUiThread(new CarrierInfoUpdater(this, mcc, mnc, country));

				DebugLog
						.getInstance()
						.log(
								this,
								"",
								"");
				// Matches rows whose mnc and mcc equal the parsed numbers, whose mmsc is non-empty
				// and whose type contains mms or an asterisk, sorted by name. For 234/15 the
				// filter reads mnc IN ('15') AND mcc IN ('234').
				carrierConfigs = apnQuery.select(" * ", apnTable.getFilter(),
						" mnc IN ('" + mnc + "') AND mcc IN ('" + mcc
								+ "') AND mmsc NOT IN ('') AND  (type LIKE '%mms%' OR type LIKE '%*%'   )  ", " name ASC ");

				showCarrierResult();

			}
			
			DebugLog
			.getInstance()
			.log(
					this,
					"",
					"");
		} catch (Exception e) {
			// Failures in reading the operator, parsing or querying all end at the same no-config
			// screen as an empty result.
			e.printStackTrace();
			statusMessage = "No Config For Carrier!";
			showNoConfigError();
		}

	}

	private void showCarrierResult() {
		// A null or empty result shows the error screen; otherwise the rows are handed to
		// ApnListRunnable on the UI thread.
		if (carrierConfigs == null || carrierConfigs.size() == 0) {

			statusMessage = "No Config For Carrier!";

			showNoConfigError();

		} else if (carrierConfigs.size() > 0) {
			// has any configs. yay
			showConfigList();
		}

	}

	public final void showNoConfigError() {
		/* runs on ui thread */
		runOnUiThread(new NoConfigUpdater(this));
	}

	private void showConfigList() {

		runOnUiThread(new ApnListRunnable(this));

	}

	/**
	 * If a phone number is still missing, the number prompt replaces the screen and the activity
	 * stays open. Otherwise the launching intent is reused to carry configRecord as JSON under
	 * FIELD_RECORD_RESULT back with RESULT_OK.
	 */
	final void completeSetup() {
		// check if we have phone number
		if (needsPhoneNumber()) {

			promptPhoneNumber();

		} else {

			Intent result = getIntent();

			if (configRecord != null)
				result.putExtra("FIELD_RECORD_RESULT", configRecord.toJsonObject());

			this.setResult(Activity.RESULT_OK, result);
			this.finish();

		}
	}

	/**
	 * Replaces everything in the container with an explanation, a masked numeric entry field and a
	 * row holding an X button on the left and a tick button on the right, both sized from the
	 * theme's DIALOG_BUTTON dimensions. numberInput is created here, so savePhoneNumber depends on
	 * this having run first.
	 */
	private void promptPhoneNumber() {
		this.container.removeAllViews();

		TextView header = new TextView(this);
		header.setText("Please enter your mobile number as your sim does not provide it and it's required for group MMS (to remove your number from sending replies) (not needed if you dont need group mms) This information is not and never will be recorded or passed away from your device!");
		this.container.addView(header);

		ThemeManager.getInstance()
				.applyTheme(context, header, "DIALOG_MESSAGE");

		numberInput = new EditText(this);
		numberInput.setGravity(Gravity.CENTER_HORIZONTAL);
		numberInput.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		// Both flags are input classes, 0x2 and 0x3, so the OR is 0x3, the phone class.
		numberInput
				.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);

		numberInput.setPadding(10, 10, 10, 10);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 20, 20, 20);
		params.gravity = Gravity.CENTER_HORIZONTAL;

		numberInput.setLayoutParams(params);

		numberInput.setHint("Enter Mobile Number");

		this.container.addView(numberInput);

		ThemeManager.getInstance()
				.applyTheme(this, numberInput, "FIELD_EDITTEXT");

		FrameLayout otbContainer = new FrameLayout(this);
		LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		otbContainer.setLayoutParams(lp);

		ImageButton cancel = new ImageButton(this);

		cancel.setOnClickListener(new CancelClickListener(this));

		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
				ThemeManager.getInstance().getDimensionReference(
						"DIALOG_BUTTON", "PROPERTY_SIZE_WIDTH"),
				ThemeManager.getInstance().getDimensionReference(
						"DIALOG_BUTTON", "PROPERTY_SIZE_HEIGHT"));
		params1.gravity = Gravity.LEFT;
		cancel.setLayoutParams(params1);

		ThemeManager.getInstance().applyTheme(this, cancel, "DIALOG_BUTTON");

		cancel.setImageDrawable(ThemeManager.getInstance().getIconDrawable(
				this, "ICON_X", "DIALOG"));

		cancel.setScaleType(ImageView.ScaleType.FIT_CENTER);
		otbContainer.addView(cancel);

		ImageButton yes = new ImageButton(this);
		yes.setOnClickListener(new ProceedClickListener(this));

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				ThemeManager.getInstance().getDimensionReference(
						"DIALOG_BUTTON", "PROPERTY_SIZE_WIDTH"),
				ThemeManager.getInstance().getDimensionReference(
						"DIALOG_BUTTON", "PROPERTY_SIZE_HEIGHT"));
		params2.gravity = Gravity.RIGHT;

		yes.setLayoutParams(params2);

		ThemeManager.getInstance().applyTheme(this, yes, "DIALOG_BUTTON");

		yes.setImageDrawable(ThemeManager.getInstance().getIconDrawable(this,
				"ICON_TICK", "DIALOG"));

		yes.setScaleType(ImageView.ScaleType.FIT_CENTER);

		otbContainer.addView(yes);

		this.container.addView(otbContainer);

	}

	/**
	 * Stores the entered text as MMS_MY_NUMBER exactly as typed, adds it to configRecord and ends
	 * the wizard with RESULT_OK, so even an empty entry completes setup.
	 */
	final void savePhoneNumber() {

		String number = numberInput.getText().toString();

		// store the number
		SecurePreferences.getInstance().putString("MMS_MY_NUMBER", number);

		Intent result = getIntent();
		configRecord.put("MMS_MY_NUMBER", number);
		result.putExtra("FIELD_RECORD_RESULT", configRecord.toJsonObject());

		this.setResult(Activity.RESULT_OK, result);
		this.finish();

	}

}
