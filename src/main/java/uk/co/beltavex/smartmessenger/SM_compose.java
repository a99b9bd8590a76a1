/*
 * Receives content shared from other apps or smsto links, turns it into a message record and hands
 * it to the app's create-message screen, then closes itself. For shares, the MIME type picks the
 * record field and record type, and getFileNameFromUri turns a stream URI into a path or name; for
 * smsto links, the number is looked up in contacts and the match is sent as a contacts list. The
 * activity finishes only after it has launched the next screen.
 */
package uk.co.beltavex.smartmessenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.smartmessenger.menu.AppManager;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

public class SM_compose extends Activity {

	public SM_compose() {
	}

	
	  protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // Removes the title bar; this must be requested before any content is added to the
	        // window.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        // Get the intent that started this activity
	        Intent intent = getIntent();
	        intent.getAction();
	        String type = intent.getType();
	        String scheme = intent.getScheme();
	                
	        // A MIME type means a share; the prefixes are tested in order, so "text/plain" becomes
	        // an SMS body while images and files become multimedia attachments.
	        if (type != null)
	        {
	        	
	        	Intent createMessage = new AppManager(SM_compose.this).createIntent("APP_CREATE_MESSAGE");
	            
	            Uri sourceUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		
            	DataMap record = new DataMap();
	            //Get Text
	            if (type.startsWith("text/plain"))
	            {
	            	String body = intent.getStringExtra(Intent.EXTRA_TEXT);
	            	
	        		record.put("message", body);
	        		
	            	createMessage.putExtra("OVERRIDE_RECORD_TYPE", "RECORD_SMS");
	        	}
	            //Get Picture
	        	else if (type.startsWith("image/"))
	        	{
	        		
	        		record.put("gdrive_image", sourceUri == null ? null : this.getFileNameFromUri(sourceUri));
	        		
	        		createMessage.putExtra("OVERRIDE_RECORD_TYPE", "RECORD_MSMS");
	        	}
	        	//Get File
	        	else if (type.startsWith("file/"))
	        	{
	        		record.put("gdrive_file", sourceUri == null ? null : this.getFileNameFromUri(sourceUri));
	        		createMessage.putExtra("OVERRIDE_RECORD_TYPE", "RECORD_MSMS");
	            }
	        	else
	        	{
	        		// For any other type an attachment is set only when the stream has a non-empty
	        		// path; otherwise an empty record with no record type override is still sent.
	        		if(sourceUri != null && sourceUri.getEncodedPath().length() > 0)
                    {
                    	record.put("gdrive_file", this.getFileNameFromUri(sourceUri));
                    	createMessage.putExtra("OVERRIDE_RECORD_TYPE", "RECORD_MSMS");
                    }
	        	}
	        
	            
	            createMessage.putExtra("RECORD", record.toJsonObject());
	            createMessage.putExtra("OVERRIDE_TARGET", "OVERRIDE");
	            SM_compose.this.startActivity(createMessage);
                SM_compose.this.finish();
                
	        }
	        
	        else if(scheme != null)
	    	{
	        	// Handle smsto links
            	if(scheme.contentEquals("smsto"))
            	{
            		// For "smsto:12345" the scheme-specific part is "12345"; it is URI-encoded so
            		// characters such as "+" survive in the lookup path.
            		String number = intent.getData().getSchemeSpecificPart();
            		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            		ContentResolver cr = this.getContentResolver();

            		Cursor mCursor = null;
            		try {
            		    // If the query throws, the cursor stays null, no contact is found and the
            		    // activity neither launches anything nor finishes.
            		    mCursor = cr.query(contactUri, null, null, null, null);
            		} catch (Exception e) {
            		    e.printStackTrace();
            		}

            		DataMap person = null;
            		if (mCursor != null) {
            		    // Each row replaces the previous one, so only the last matching contact is
            		    // kept, with every column stored as a string.
            		    while (mCursor.moveToNext()) {
		                person = new DataMap();
                        for(String columnName : mCursor.getColumnNames())
                        {
                            person.put(columnName, mCursor.getString(mCursor.getColumnIndex(columnName)));
                        }

                    }
            		    mCursor.close();
            		}
                    if (person != null)
                    {
                        SchemaFactory schemaFactory = new SchemaFactory(this);
                        schemaFactory.getView("DBVIEW_SYSTEM_PEOPLE_WITH_PHONE");

                        ArrayList<DataMap> records = new ArrayList<DataMap>();
                        records.add(person);
                        // The phone number from the lookup's "number" column is also stored under
                        // "data1".
                        person.put("data1", person.getString("number"));

                        new SqlUtils(this);
                        // The single contact is serialised as a JSON list and stored under
                        // "$contacts" in the record sent to the create-message screen.
                        String contactsArray = SqlUtils.toJson2(records);
                        DataMap collectionRecord = new DataMap();
                        collectionRecord.put("$contacts", contactsArray);

                        Intent intent2 = new AppManager(this).createIntent("APP_CREATE_MESSAGE");
                        intent2.putExtra("OVERRIDE_RECORD_TYPE", "RECORD_SMS");
                        intent2.putExtra("OVERRIDE_TARGET", "OVERRIDE");
                        intent2.putExtra("RECORD", collectionRecord.toJsonObject());
                        this.startActivity(intent2);
                        this.finish();
                    }

            	}
        	}
	    }
	  
	  
	  @SuppressLint("NewApi")
	private String getFileNameFromUri(Uri sourceMULTIUri) {
			
			String fileName = null;
			if(!sourceMULTIUri.toString().toLowerCase().contains("/picasa/"))
			{
				if (sourceMULTIUri.getScheme().toString().compareTo("content")==0)
				{
						Cursor cursor =getContentResolver().query(sourceMULTIUri, null,null,null,null);
						try {

						if (cursor.moveToFirst())
						{
							String colums = "";
							for (String item : cursor.getColumnNames()) {
								colums += ":" + item;
							}
						    int dataColumn = -1;
					    
							try
							{
								// getColumnIndex gives -1 when the column is absent, and reading
								// that index may throw, which is caught below.
								dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
								return cursor.getString(dataColumn);
						    }
						    catch(Exception exception) {
                                HashMap<String, String> columnsData = new HashMap<String, String>();
                                columnsData.put("colums", colums);

                                Toast2 toast2 = new Toast2();
                                toast2.negativeLabel = "Error";
                                toast2.message = "Column Error : " + colums;
                                toast2.iconName = "ICON_WARNING";
                                // The error is posted as a warning toast event on the shared bus
                                // instead of being raised, and the method falls through to
                                // "unknown".
                                BusProvider.getBus().post(toast2);
						    }
					    }
						} finally {
							cursor.close();
						}
					    fileName = "unknown";
				}
				
				else if (sourceMULTIUri.getScheme().toString().compareTo("file")==0)
				{
				    fileName = sourceMULTIUri.getLastPathSegment().toString();
				}
				
				else
				{
				    fileName = "unknown_" + sourceMULTIUri.getLastPathSegment().toString();
				}
				
			}
			
			return fileName;
		}
}
