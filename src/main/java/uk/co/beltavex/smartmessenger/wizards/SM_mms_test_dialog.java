/*
 * Tests that the configured MMSC can be reached. onCreate builds the themed progress screen and
 * starts MmsTestTask on a worker thread; that task calls runAutoConfig, which asks
 * NetworkConnector for a connection with MmsTestHandler as the callback. When the callback fires,
 * startMessageTest starts a second thread that posts a small payload through sendTestMessage, and
 * TestResultUpdater shows the outcome. Exceptions in the first stage go through onAutoConfigFailed
 * to a toast and a Finish-only failure screen.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.net.HttpUtils;
import uk.co.beltavex.androidlibrary.net.NetworkConnector;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

public class SM_mms_test_dialog extends Activity {

	TextView infoText;
	TextView titleText;
	ProgressBar progressBar;
	Button button;
	private LinearLayout container;
	private Context context;
	/**
	 * Created in onCreate and shared with SendTestMessageTask, which calls restoreNetwork on it
	 * after every test-message attempt.
	 */
	NetworkConnector mmsSender = null;

	public SM_mms_test_dialog() {
		new Handler(Looper.getMainLooper());

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		setContentView(R.layout.screen_progress_wizard);
		this.getIntent().getExtras();

		context = this;

		infoText = (TextView) findViewById(R.id.info);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText("Testing MMS (MMSC Connection)");
		infoText.setText("Please wait...");
		container = (LinearLayout) findViewById(R.id.container);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		button = (Button) findViewById(R.id.button);
		// The button stays hidden until ConnectionFailedUpdater turns it into a Finish button.
		button.setVisibility(View.GONE);

		ThemeManager.getInstance().applyTheme(this, container, "DIALOG");

		ThemeManager.getInstance().applyTheme(this, titleText, "DIALOG_TITLE");
		ThemeManager.getInstance().applyTheme(this, infoText, "DIALOG_MESSAGE");
		ThemeManager.getInstance()
				.applyTheme(this, button, "DIALOG_MESSAGE");
		ThemeManager.getInstance().applyTheme(this, button, "DIALOG_BUTTON");

		// Touching outside closes this test dialog, unlike the config wizard.
		this.setFinishOnTouchOutside(true);

		mmsSender = new NetworkConnector(
				this.getApplicationContext());

		startAutoConfig();

	}

	private void startAutoConfig() {
		Thread netThread = new Thread(new MmsTestTask(this));
		netThread.start();
	}

	public final void onAutoConfigFailed() {
		/* runs on ui thread */
		runOnUiThread(new AutoConfigFailedToast(this));
	}

	public final void runAutoConfig() {

		try {

			boolean cellular = true;

			// An MMS_WIFI value of 1 asks for a non-cellular connection; any other value,
			// including the default 0, keeps cellular.
			int streamValue = SecurePreferences.getInstance().getInt("MMS_WIFI", 0);
			
			if(streamValue == 1)
				cellular = false;

			infoText.setText("Please wait...(requesting mms apn provisioning)");

			mmsSender.refreshState();
			mmsSender.startConnection(cellular, new MmsTestHandler(this));

		} catch (Exception e) {
			e.printStackTrace();
			onAutoConfigFailed();
		}
	}

	final void startMessageTest() {
		Thread netThread = new Thread(new SendTestMessageTask(this));
		netThread.start();
	}

	public final void showTestResult(final boolean b, final String message) {
		runOnUiThread(new TestResultUpdater(this, b, message));
	}

	public final boolean sendTestMessage(byte[] pdu) throws IOException {

		// read the mmsc settings
		boolean ok = true;

		String mmscProxyAddreess = SecurePreferences.getInstance().getString("MMS_MMSC_PROXY_ADDRESS");


		int proxyPort = SecurePreferences.getInstance().getInt(
				"MMS_PORT", 80);

		String mmsApn = SecurePreferences.getInstance().getString("MMS_MMSC_ADDRESS");

		// A proxy is used only when the stored proxy address is non-null and not blank; the port
		// defaults to 80 when MMS_PORT yields no value.
		final boolean useProxy = (mmscProxyAddreess != null) && mmscProxyAddreess.trim().length() > 0;

		net.simonvt.menudrawer.AppHelpers.checkMmsRoute(this.getApplicationContext(), mmsApn, mmscProxyAddreess);

		String accessPointString = mmsApn;

		HttpUtils
				.executeRequest(context, accessPointString, pdu, 1,
						useProxy, mmscProxyAddreess, proxyPort, null);

		// This is always true when reached. A failed request shows up only as an exception, which
		// SendTestMessageTask reports as a failed test.
		return ok;
	}

	public final void showServerFailure() {
		/* runs on ui thread */
		runOnUiThread(new ConnectionFailedUpdater(this));
	}

}
