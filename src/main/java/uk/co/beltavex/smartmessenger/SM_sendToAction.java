/*
 * Receives share intents (ACTION_SEND, ACTION_SEND_MULTIPLE) and smsto: intents, turns their
 * content into a DataMap record, and opens the app's message editor. It starts that editor with
 * the AppManager intent for APP_CREATE_MESSAGE, carrying the RECORD, OVERRIDE_RECORD_TYPE and
 * OVERRIDE_TARGET extras, and then finishes itself. Shared URIs go through resolveFilePath, which
 * refuses paths inside the app's own data directory and copies other content to a temporary file.
 * Numbers from smsto are matched against the phone's contacts before being passed on.
 */
package uk.co.beltavex.smartmessenger;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Window;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FileInfo;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.smartmessenger.menu.AppManager;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

public class SM_sendToAction extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent launchIntent = getIntent();
		String action = launchIntent.getAction();
		String type = launchIntent.getType();
		
		String scheme = launchIntent.getScheme();
		
		
		// Intents without a MIME type are handled only as smsto: addresses; typed intents are
		// handled only for the two send actions.
		if (type != null){
			
			if (Intent.ACTION_SEND.equals(action)){
				//launch smartmessenger interface
				Intent appLaunchIntent = new AppManager(this).createIntent("APP_CREATE_MESSAGE");

				// Text shares usually carry no stream, so this can be null; resolveFilePath
				// returns null for a null URI.
				Uri sharedFileUri = (Uri) launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
				
				DataMap appLaunchExtras = new DataMap();
				String filePath = null;
				
				// Text goes into the "message" key and always forces RECORD_SMS, without
				// consulting the stored media type.
				if (type.startsWith("text/plain")) {
					//pre-populate editor with text
					appLaunchExtras.put("message", launchIntent.getStringExtra(Intent.EXTRA_TEXT));

					appLaunchIntent.putExtra("OVERRIDE_RECORD_TYPE", "RECORD_SMS");
				} else if (type.startsWith("image/")) {
					//add file to editor with this file as an image

					try {
						// If resolving throws, a toast is posted and filePath stays null, so the
						// check below closes the activity without opening the editor.
						filePath = resolveFilePath(sharedFileUri);
					} catch (Exception e2) {
						e2.printStackTrace();
						showError("Error!", e2.getMessage());
					}
					
					// Null means no URI, a path inside the app's data directory, or a failed copy;
					// the editor is not opened in any of these cases.
					if (filePath == null) {
						finish();
						return;
					}

					FileInfo attachment = new FileInfo();
					attachment.applyLocalFile(filePath);

					appLaunchExtras.appendRecord("$attachments", attachment.toMap());
					
						// Images default to RECORD_MMS unless SMS_SEND_MEDIATYPE holds another
						// value.
						appLaunchIntent.putExtra("OVERRIDE_RECORD_TYPE", launchMessageType("RECORD_MMS"));
					
				} else if (type.startsWith("file/")) {
					try {
						filePath = resolveFilePath(sharedFileUri);
					} catch (Exception e3) {
						e3.printStackTrace();
						showError("Error!", e3.getMessage());
					}
					
					if (filePath == null) {
						finish();
						return;
					}

					FileInfo attachment = new FileInfo();
					attachment.setFromSource(filePath);

					appLaunchExtras.appendRecord("$attachments", attachment.toMap());
					
					appLaunchIntent.putExtra("OVERRIDE_RECORD_TYPE", launchMessageType("RECORD_MSMS"));

					
				} else {
					// Other MIME types get an attachment only when a stream URI with a non-empty
					// path is present; otherwise the editor opens with an empty record.
					if (sharedFileUri != null && sharedFileUri.getEncodedPath().length() > 0) {
						try {
							filePath = resolveFilePath(sharedFileUri);
						} catch (Exception e) {
							e.printStackTrace();
							showError("Error!", e.getMessage());
						}
						
						if (filePath == null) {
							finish();
							return;
						}

						FileInfo attachment = new FileInfo();
						attachment.setFromSource(filePath);
						
						appLaunchExtras.appendRecord("$attachments", attachment.toMap());

						appLaunchIntent.putExtra("OVERRIDE_RECORD_TYPE", launchMessageType("RECORD_MSMS"));

					}
				}
			
			
				// All three single-send branches meet here, so the record JSON and OVERRIDE_TARGET
				// are attached the same way whatever the type.
				appLaunchIntent.putExtra("RECORD", appLaunchExtras.toJsonObject());

				appLaunchIntent.putExtra("OVERRIDE_TARGET", "OVERRIDE");

				startActivity(appLaunchIntent);

				finish();
				
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
				Intent appLaunchIntent = new AppManager(this).createIntent("APP_CREATE_MESSAGE");
				
				DataMap appLaunchExtras = new DataMap();
				
				ArrayList<Uri> sharedFileUris = launchIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				
				if (sharedFileUris != null) {
					FileInfo attachment;
					for (Uri sharedFileUri : sharedFileUris) {
						// A URI that cannot be resolved is skipped, so one bad file does not stop
						// the rest from being attached.
						String sharedFilePath = resolveFilePath(sharedFileUri);
						if (sharedFilePath == null) {
							continue;
						}
						attachment = new FileInfo();
						attachment.setFromSource(sharedFilePath);
						appLaunchExtras.appendRecord("$attachments", attachment.toMap());
					}

					// Multiple shares are always marked RECORD_MMS and skip the stored media type;
					// the type is set only when the stream list is present.
					appLaunchIntent.putExtra("OVERRIDE_RECORD_TYPE", "RECORD_MMS");
				}
				
				appLaunchIntent.putExtra("RECORD", appLaunchExtras.toJsonObject());

				
				appLaunchIntent.putExtra("OVERRIDE_TARGET", "OVERRIDE");

				startActivity(appLaunchIntent);

				finish();
			}
			
			

		} else {
			//check if scheme is smsto
			if(scheme.contentEquals("smsto")){
				

				Uri uri = launchIntent.getData();
				// For smsto:12345 the scheme-specific part is "12345". It is URI-encoded before
				// being appended to the PhoneLookup filter URI.
				String numberStruct = uri.getSchemeSpecificPart();
				
				
				Uri uri2 = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numberStruct));
				ContentResolver contentResolver = getContentResolver();
				
				
				Cursor cursor = null;
				try {
					// A failed query leaves the cursor null, which falls through to using the raw
					// number.
					cursor = contentResolver.query(uri2, null, null, null, null);
				} catch(Exception ex) {
					ex.printStackTrace();
				}

				
				DataMap contactDetails = null;
				
			
				if(cursor != null){
					// Each row replaces contactDetails, so only the last matching contact's
					// columns remain, each read as a string.
					while (cursor.moveToNext()){
						contactDetails = new DataMap();
						
						String[] columnNames = cursor.getColumnNames();
						
						for(String columnName : columnNames){
							contactDetails.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
						}
					}
					
					cursor.close();
				}
				
				// A number that matches no contact is used as it is.
				if(contactDetails == null){
					contactDetails = new DataMap();
					contactDetails.put("number", numberStruct);
				}

				if(contactDetails != null){
					
					ViewDefinition view1 = new SchemaFactory(this).getView("DBVIEW_SYSTEM_PEOPLE_WITH_PHONE");

					DataMap data = new DataMap();
					data.put("_dataID", "DBVIEW_SYSTEM_PEOPLE_WITH_PHONE");
					data.put("_field", view1.getFirstRecord().getName());
					data.put("_record", contactDetails.toJsonObject());
					data.put("value", contactDetails.getString("number"));

					ArrayList<DataMap> dataMaps = new ArrayList<DataMap>();
					
					dataMaps.add(contactDetails);
					
					// dataMaps holds contactDetails itself, so this writes data1 into that map.
					// For an unknown number this gives {number: "12345", data1: "12345"}.
					dataMaps.get(0).put("data1", contactDetails.getString("number"));
					
					new SqlUtils(this);
					// The one-element list is serialized to a JSON string and stored under
					// $contacts, which the editor receives inside RECORD.
					String jsonStr2 = SqlUtils.toJson2(dataMaps);

					DataMap appLaunchExtras = new DataMap();
					appLaunchExtras.put("$contacts", jsonStr2);
					
					
					Intent launch = new AppManager(this).createIntent("APP_CREATE_MESSAGE");
					launch.putExtra("OVERRIDE_RECORD_TYPE", "RECORD_SMS");
					launch.putExtra("OVERRIDE_TARGET", "OVERRIDE");
					launch.putExtra("RECORD", appLaunchExtras.toJsonObject());

					startActivity(launch);
				
					finish();
				}
			}
		
		}
		
	}
	
	/**
	 * The stored SMS_SEND_MEDIATYPE, or defaultType when none is stored. The short forms "MMS"
	 * and "SMS" are mapped to the record type name; any other value is passed on as stored.
	 */
	private static String launchMessageType(String defaultType) {
		String launchMessageType = SecurePreferences.getInstance().getStringWithDefault("SMS_SEND_MEDIATYPE", defaultType);
		// With nothing stored and a default of RECORD_MSMS, the default comes back unchanged,
		// since it matches neither short form.
		if(launchMessageType.contentEquals("MMS")){
			launchMessageType = "RECORD_MMS";
		} else if(launchMessageType.contentEquals("SMS")) {
			launchMessageType = "RECORD_SMS";
		}
		return launchMessageType;
	}

	/**
	 * The error is not shown directly; a Toast2 posted on the bus carries it, with the title in
	 * positiveLabel and the message in negativeLabel.
	 */
	private static void showError(String title, String message)
	{
		Toast2 toastError = new Toast2();
		toastError.type = 1;
		toastError.color = 34698723;
		toastError.positiveLabel = title;
		toastError.negativeLabel = message;
		toastError.iconName = "ICON_CIRCLE_ERROR";
		toastError.dismissable = false;
		
		
		BusProvider.getBus().post(toastError);
	}
	
	/**
	 * Checks run in order: a null URI gives null, and a file: URI inside the data directory gives
	 * null. Otherwise the URI is mapped to a local path, which is checked again. If no local path
	 * exists, the content is copied to a temporary file, and an IOException there leaves null.
	 */
	private String resolveFilePath(Uri fileUri) {
		String filePath = null;
		
		if (fileUri == null) {
			return null;
		}
		
		if ("file".equalsIgnoreCase(fileUri.getScheme()) && isInsideDataDir(fileUri.getPath())) {
			return null;
		}
		
		filePath = net.simonvt.menudrawer.AppHelpers.localPath(this, fileUri);

		// The second check also catches content URIs whose resolved local path lands inside the
		// data directory.
		if (filePath != null && isInsideDataDir(filePath)) {
			return null;
		}

		if (filePath == null){
			try
			{
				
				filePath = net.simonvt.menudrawer.AppHelpers.copyToTemp(this, fileUri);
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		
		return filePath;
	}
	
	/**
	 * Both paths are made canonical, so ".." segments and symbolic links are resolved before
	 * comparing. Appending the separator keeps a sibling such as "/data/data/pkgX" from matching
	 * "/data/data/pkg". If a path cannot be resolved, it counts as inside and is therefore
	 * refused.
	 */
	private boolean isInsideDataDir(String path) {
		if (path == null) {
			return false;
		}
		try {
			String canonical = new File(path).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}


	
	
	
}
