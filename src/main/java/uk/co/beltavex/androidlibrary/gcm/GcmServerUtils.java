package uk.co.beltavex.androidlibrary.gcm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import net.simonvt.menudrawer.AppHelpers;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import uk.co.beltavex.androidlibrary.app.BaseApplication;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.bus.TlsSocketFactory;

/**
 * Helper for registering the device with Google Cloud Messaging and with the app's web service,
 * and for fetching the user's rank from that service.
 */
@SuppressWarnings("UnusedDeclaration")
public final class GcmServerUtils{

	/**
	 * Set only by the constructor; the static helpers take the context as a parameter instead.
	 */
	private Context context;
	private GoogleCloudMessaging gcm;
	private static final Random random = new Random();

	/**
	 * Returned when no value could be determined.
	 */
	private static final String PROPERTY_UNKNOWN = "Unknown";

	/**
	 * Number of attempts before giving up.
	 */
	private static final int MAX_ATTEMPTS = 5;

	/**
	 * Base delay before the first retry, in milliseconds.
	 */
	private static final int DEFAULT_BACKOFF_MILLI_SECONDS = 2000;

	/**
	 * Tag used on log messages.
	 */
	public static final String TAG = "gcm_server_utils";

	/**
	 * Registers the user with the web service, retrying with exponential backoff.
	 * @param UUID User or Device identifier
	 * @param name User identifier
	 * @param email User identifier
	 * @param GcmId GCM registration id
	 */
	private static void registerUser(final String UUID, final String name,
	                                 final String email, final String GcmId) {
		// As the server might be down, we will retry it a couple of times.

		final ArrayList<NameValuePair> nvps = new ArrayList<>();
		nvps.add(new BasicNameValuePair("uuid", UUID));
		nvps.add(new BasicNameValuePair("regid", GcmId));
		nvps.add(new BasicNameValuePair("email", email));
		// Saved before any network attempt, so these values stay stored even if every attempt
		// below fails.
		SecurePreferences.getInstance().putString("GCM_REGID", GcmId);
		SecurePreferences.getInstance().putString("GCM_EMAIL", email);
		int useageLevel = SecurePreferences.getInstance().getInt("USEAGE_DAY_AVERAGE", 1);
		// Stored product-id strings of up to 2 characters count as FREE; anything longer counts as
		// PREMIUM.
		String type =  SecurePreferences.getInstance().getProductIds().length() > 2 ? "PREMIUM" : "FREE";
		int influence = AppHelpers.gcmWeight(type);
		String uda = Integer.toString(useageLevel);
		nvps.add(new BasicNameValuePair("uda", uda));
		nvps.add(new BasicNameValuePair("udt", "-1"));
		nvps.add(new BasicNameValuePair("type", type));
		String inf = Integer.toString(influence);
		nvps.add(new BasicNameValuePair("influence", inf));
		String appVer = SecurePreferences.getInstance().getStringWithDefault("APP_VERSION", "000");
		nvps.add(new BasicNameValuePair("app_ver", appVer));
		String ufilter = SecurePreferences.getInstance().getStringWithDefault("USAGE_FILTERS", "0");
		nvps.add(new BasicNameValuePair("filters", ufilter));
		String umessages = SecurePreferences.getInstance().getStringWithDefault("USAGE_MESSAGE_TOTAL", "1");
		nvps.add(new BasicNameValuePair("messages", umessages));
		String udbinfo = buildDebugInfo();
		nvps.add(new BasicNameValuePair("debug", udbinfo));
		String upinfo = buildPurchaseInfo();
		nvps.add(new BasicNameValuePair("purchases", upinfo));
		// Stored locally whatever the server outcome.
		SecurePreferences.getInstance().putInt("USEAGE_INFLUENCE", influence);

		// log the query on test builds
		if(BaseApplication.isTestBuild()){
			String SQL_QUERY = "https://api.example/_app/webservice/gcm_register_user.php?" + "&" +
					"uuid=" + UUID;
			if (GcmId != null) {
				SQL_QUERY += "&regid=" + GcmId;
			}
			SQL_QUERY += "&name=" + name;
			if (email != null) {
				SQL_QUERY += "&email=" + email;
			}
			DebugLog.getInstance().log("", "SQL_QUERY", SQL_QUERY);
		}

		// The first delay is 2000 to 2999 ms and doubles after each failure, for example 2500,
		// 5000, 10000, 20000. That gives four sleeps across five attempts, with none after the
		// last.
		long backoffTimeMsecs = DEFAULT_BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		final String serverUrl = "https://api.example/_app/webservice/gcm_register_user.php";
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			DebugLog.getInstance().log(TAG, "GCM", "Attempt #" + i + " to register");
			try {
				final InputStream is = postForm(nvps, serverUrl);
				readStream(is);
				// Success ends the method on the first attempt that does not throw.
				return;
			} catch (Exception e) {
				DebugLog.getInstance().log(TAG, "GCM", "Failed to register on attempt " + i + ":" + e);
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					DebugLog.getInstance().log(TAG, "GCM", "Sleeping for " + backoffTimeMsecs + " ms before retry");
					Thread.sleep(backoffTimeMsecs);
				} catch (InterruptedException e1) {
					DebugLog.getInstance().log(TAG, "GCM", "Thread interrupted: abort remaining retries!");
					// Restores the interrupt flag so code higher up the stack can still see the
					// interruption.
					Thread.currentThread().interrupt();
					return;
				}
				// increase backoff exponentially
				backoffTimeMsecs *= 2;
			}
		}
		// Reached only after the final attempt has thrown.
		DebugLog.getInstance().log("D", "", "");
	}

	/**
	 * REMOTE_DEBUG_PREF holds preference keys separated by commas, and each key is written with
	 * its stored value. For example, "A,B" gives "None A='x'  B='y' ". The result always starts
	 * with "None".
	 */
	private static String buildDebugInfo(){
		String[] debugOpts;
		String dbgOut = "None";
		String dbg = SecurePreferences.getInstance().getString("REMOTE_DEBUG_PREF");
		if(dbg.length() > 0){
			if(dbg.contains(",")){
				debugOpts = dbg.split(",");
				for(String d: debugOpts){
					dbgOut += " " + d + "='" + SecurePreferences.getInstance().getString(d) + "' ";
				}
			}else{
				if(dbg.length() > 0){
					dbgOut += " " + dbg + "='" + SecurePreferences.getInstance().getString(dbg) + "' ";
				}
			}
		}
		return dbgOut;
	}

	private static String buildPurchaseInfo(){
		String purchases = SecurePreferences.getInstance().getProductIds();
		// "NONE" is sent when no product ids are stored.
		if(purchases == null || purchases.length() == 0){
			return "NONE";
		}else{
			return SecurePreferences.getInstance().getProductAndOrderIds();
		}
	}

	/**
	 * Registers with GCM and then with the web service, retrying with exponential backoff.
	 *
	 * @param context GCM context
	 * @param gcm Google Messaging interface
	 */
	private static void registerWithGcm(final Context context, GoogleCloudMessaging gcm) {
		// Same backoff schedule as registerUser: 2000 to 2999 ms, doubling.
		long backoffTimeMsecs = DEFAULT_BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			DebugLog.getInstance().log(TAG, "GCM", "Attempt #" + i + " to register");
			try {
				final String regid = gcm.register("YOUR_GCM_SENDER_ID");
				// findAccountEmail returns "Unknown" rather than null when nothing matches, so
				// "Unknown" is stored as GCM_EMAIL in that case.
				String acctname = findAccountEmail(context);
				if(acctname != null && acctname.length() > 0) {
					SecurePreferences.getInstance().putString("GCM_EMAIL", acctname);
				}
				// registerUser runs its own retry loop inside each attempt here.
				GcmServerUtils.registerUser("smartMessenger", "", acctname, regid);
				// Stops after the first attempt in which neither call throws.
				break;
			} catch (Exception e) {
				DebugLog.getInstance().log(TAG, "GCM", "Failed to register on attempt " + i + ":" + e);
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					DebugLog.getInstance().log(TAG, "GCM", "Sleeping for " + backoffTimeMsecs + " ms before retry");
					Thread.sleep(backoffTimeMsecs);
				} catch (InterruptedException e1) {
					DebugLog.getInstance().log(TAG, "GCM", "Thread interrupted: abort remaining retries!");
					Thread.currentThread().interrupt();
					return;
				}
				// increase backoff exponentially
				backoffTimeMsecs *= 2;
			}
		}
	}

	/**
	 * Gets the first device account whose name is an e-mail address.
	 *
	 * <p>
	 * Requires the <code>android.permission.GET_ACCOUNTS</code> permission.
	 *
	 * @param context the Application's {@link Context}
	 * @return the account name, or {@link #PROPERTY_UNKNOWN} if no such account could be found
	 */
	private static String findAccountEmail(Context context) {
		String acctemail = PROPERTY_UNKNOWN;
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		// The first account, in the order AccountManager returns them, whose name matches the
		// e-mail pattern wins.
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				return possibleEmail;
			}
		}
		return acctemail;
	}

	/**
	 * Throws a RuntimeException wrapping the cause if any step throws.
	 */
	private static InputStream postForm(final ArrayList<NameValuePair> parameters,
	                            final String url) {

		InputStream is = null;
		HttpClient httpClient = null;

		try {
			BasicHttpParams params = new BasicHttpParams();
			// Connect timeout 15 s and read timeout 20 s. These params reach only the non-https
			// client built below.
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
			factory.setHostnameVerifier(hostnameVerifier);
			schemeRegistry.register(new Scheme ("https", factory, 443));
			SingleClientConnManager mgr = new SingleClientConnManager(params, schemeRegistry);
			// Changes the process-wide default verifier for every HttpsURLConnection, not just
			// this request.
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

			// https URLs use createSecureClient, which does not use the timeouts above.
			if(url.toLowerCase().startsWith("https")) {
				httpClient = createSecureClient();
			}else {
				httpClient = new DefaultHttpClient(params);
			}
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(parameters));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			mgr.closeExpiredConnections();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return is;
	}

	private static String readStream(InputStream is){
		String ret = "";
		try {
			// Decodes as ISO-8859-1 and appends "\n" to every line, so non-empty output ends with
			// a newline. Throws a RuntimeException if anything fails.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();

			ret = sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return ret;
	}

	/**
	 * @param ctx context used for GCM registration
	 */
	public GcmServerUtils(Context ctx){
		context = ctx;
	}

	/**
	 * Blocks on network calls and backoff sleeps, so call it off the UI thread. The
	 * GoogleCloudMessaging instance is created once per object.
	 */
	public final void register(){

		// Register GCM id
		if (gcm == null) {
			gcm = GoogleCloudMessaging.getInstance(context);
		}
		GcmServerUtils.registerWithGcm(context, gcm);
	}

	/**
	 * Get the user's rank
	 * @return the trimmed server response, {@link #PROPERTY_UNKNOWN} if it was empty or the
	 * thread was interrupted, or "Error" if all attempts failed
	 */
	public static String fetchRank(){
		// Falls back to "ERROR" when no e-mail was stored, and the request is still sent.
		String email = SecurePreferences.getInstance().getStringWithDefault("GCM_EMAIL", "ERROR");
		final ArrayList<NameValuePair> nvps = new ArrayList<>();
		nvps.add(new BasicNameValuePair("email", email));

		// log the query on test builds
		if(BaseApplication.isTestBuild()){
			String SQL_QUERY = "https://api.example/_app/webservice/gcm_get_rank.php?";
			if (email != null){
				SQL_QUERY += "&email=" + email;
			}
			DebugLog.getInstance().log("", "SQL_QUERY", SQL_QUERY);
		}

		long backoffTimeMsecs = DEFAULT_BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		final String serverUrl = "https://api.example/_app/webservice/gcm_get_rank.php";
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			DebugLog.getInstance().log(TAG, "GCM", "Attempt #" + i + " to register");
			try {
				final InputStream is = postForm(nvps, serverUrl);
				String response = readStream(is);
				DebugLog.getInstance().log("D", "", response);
				if(response == null || response.length() == 0){
					return PROPERTY_UNKNOWN;
				}
				// trim() drops the trailing newline added by readStream. The replace removes
				// literal backslash-n pairs, not newlines. For example, "12\n" becomes "12".
				return response.trim().replace("\\n", "");
			} catch (Exception e) {
				DebugLog.getInstance().log(TAG, "GCM", "Failed to register on attempt " + i + ":" + e);
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					DebugLog.getInstance().log(TAG, "GCM", "Sleeping for " + backoffTimeMsecs + " ms before retry");
					Thread.sleep(backoffTimeMsecs);
				} catch (InterruptedException e1) {
					DebugLog.getInstance().log(TAG, "GCM", "Thread interrupted: abort remaining retries!");
					Thread.currentThread().interrupt();
					return PROPERTY_UNKNOWN;
				}
				// increase backoff exponentially
				backoffTimeMsecs *= 2;
			}
		}
		// Returned only when all five attempts threw.
		return "Error";
	}

	/**
	 * Create a HttpClient which can use ssl
	 */
	private static HttpClient createSecureClient(){

		HttpClient client = null;
		try {
			// null: the server's certificate is checked against the system trust store
			SSLSocketFactory factory = new TlsSocketFactory(null);
			factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", factory, 443));

			ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(params, registry);
			client = new DefaultHttpClient(connManager, params);

		} catch (Exception e) {
			// Any setup failure falls back to a default client.
			client = new DefaultHttpClient();
		}

		return client;
	}

}
