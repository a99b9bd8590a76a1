/*
 * Turns a received MMS into a message record. The PDU file named by the PATH extra is parsed, its
 * parts are written to external storage, and the text and SMIL layout are read back from them. The
 * remaining media is saved as an attachment collection, and the finished record goes to
 * MessageFilterProcessor. A TEST_MESSAGE intent skips parsing and saves the JSON record carried in
 * RECORD. Results are posted on the event bus as TYPE_MMS_LOG actions: "2" on receipt, or "-2"
 * with the exception message on failure.
 */
package uk.co.beltavex.smartmessenger.processing;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.RandomStrings;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.database.ValueFormatter;
import uk.co.beltavex.androidlibrary.event.ActionRequest;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.mms.pdu.MmsAddress;
import uk.co.beltavex.androidlibrary.mms.pdu.MmsBody;
import uk.co.beltavex.androidlibrary.mms.pdu.MmsHeaderValues;
import uk.co.beltavex.androidlibrary.mms.pdu.MmsHeaders;
import uk.co.beltavex.androidlibrary.mms.pdu.MmsPart;
import uk.co.beltavex.androidlibrary.mms.pdu.MmsReader;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FileInfo;
import uk.co.beltavex.smartmessenger.R;

public class SM_message_mms_processing extends IntentService {

	/**
	 * Created anew for each intent in onHandleIntent, before either branch uses it.
	 */
	private MessageFilterProcessor recordSaver;

	public SM_message_mms_processing() {
		super("SM_message_mms_processing");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		String path = intent.getExtras().getString("PATH");
		String type = intent.getExtras().getString("TYPE");
		
		DebugLog.getInstance().log(this, "", path);
		
		new ValueFormatter(this);

		recordSaver = new MessageFilterProcessor(this);

		if (type != null && type.contentEquals("TEST_MESSAGE")) {

			DebugLog.getInstance().log(this, "", "");
			
			DataMap record = DataMap.fromJson(intent.getExtras().getString("RECORD"));

			// Test records are forced to unread with status 100001, whatever the JSON held.
			record.put("read", "0");
			record.put("status", "100001");

			// When from_name is empty, it takes the first comma-separated entry of person_name, so
			// "first, second" gives "first"; from_pic is filled the same way from person_pic
			// below.
			if (record.getString("from_name").length()==0 && record.getString("person_name").length() > 0){
				
				if (record.getString("person_name").contains(",")) {
					record.put("from_name", record.getString("person_name").split(",")[0]);
				} else {
					record.put("from_name", record.getString("person_name"));
				}
			}

			if (record.getString("from_pic").length()==0 && record.getString("person_pic").length() > 0){
				
				if (record.getString("person_pic").contains(",")) {
					record.put("from_pic", record.getString("person_pic").split(",")[0]);
				} else {
					record.put("from_pic", record.getString("person_pic"));
				}
			}
			
			recordSaver.processMessage(record);

		} else {
			try {
				// Any exception from reading, parsing or saving is caught here, so a bad file ends
				// in a -2 log event and a Crashlytics line instead of escaping the service.
				processMmsFile(path);
			} catch (Exception ex) {
				ex.printStackTrace();
				
				DataMap data = new DataMap();
				data.put("success", "-2");
				data.put("message", ex.getMessage());
				
				ActionRequest payload = new ActionRequest();
				payload.data = data;
				payload.type = "TYPE_MMS_LOG";
				BusProvider.getBus().post(payload);
				
				Crashlytics.log("SM_message_mms_processing:processMMS:CRASH");
			}
		}
	}


	@SuppressWarnings("unchecked")
	private void processMmsFile(String path) throws IOException {

		byte[] data = FileUtils.readFileToByteArray(new File(path));

		if (data != null && data.length != 0) {

			MmsReader mms = new MmsReader(data);

			MmsHeaders headers = mms.getHeaders();
			// Headers are parsed before the header values and the From address are read below.
			headers.parse();

			MmsHeaderValues headerValues = mms.getHeaderValues();
			MmsBody body = mms.getBody();

			// header field 151 holds the To addresses
			Object toObject = headerValues.getValue(151);

			ArrayList<MmsAddress> addresses = null;
			if (toObject != null) {
				try {
					addresses = (ArrayList<MmsAddress>) toObject;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			ArrayList<String> addressResult = new ArrayList<String>();
			if (addresses != null) {
				for (MmsAddress address : addresses) {
					addressResult.add(address.getAddress());
				}
			}

			MmsAddress fromAddress = headers.getFrom();
			String fromNumber = "";
			if (fromAddress != null) {
				fromNumber = fromAddress.getAddress();
			}

			// The To addresses and the sender go to AppHelpers.mmsParties; the size of its result
			// decides below whether the message counts as a group.
			ArrayList<String> processedNumber = net.simonvt.menudrawer.AppHelpers.mmsParties(this, addressResult, fromNumber);

			ArrayList<MmsPart> parts = new ArrayList<MmsPart>();

			for (int i = 0; i < body.getPartCount(); i++) {
				parts.add(body.getPart(i));
			}

			// Order matters here: text and SMIL are read from the written files before
			// removeMarkupParts drops them, because that call edits the same list in place.
			ArrayList<FileInfo> files = writeMediaParts(parts);
			
			String textContent = readTextContent(files);
			String smilContent = readSmilContent(files);
			
			files = removeMarkupParts(files);
			String attachmentsUuid = saveAttachmentCollection(files);
			
			DataMap record = new DataMap();
			
			record.put("uuid", net.simonvt.menudrawer.AppHelpers.randomId(32));
			record.put("mms_layout", smilContent);
			//setting other type
			record.put("type", "MMS");

			// A group takes its thread id from every party, and a one-to-one message from
			// fromNumber alone; with parties A and B the id comes from both.
			ArrayList<String> processedThreadIdNumber = new ArrayList<String>();
			
			//if this is a group
			if (processedNumber.size() > 1) {
				record.put("is_group", "1");
				processedThreadIdNumber.addAll(processedNumber);
			} else {
				record.put("is_group", "0");
				processedThreadIdNumber.add(fromNumber);
			}
			
			//setting other source
			record.put("source", "MMS");

			//setting other messagebox
			SecurePreferences.getInstance();
			record.put("messagebox", SecurePreferences.getStringWithDefault("SMS_PROCESSING_MESSAGEBOX_DEFAULT", "Inbox"));

			//setting other direction
			record.put("direction", "0");

			//setting other read
			record.put("read", "0");

			//setting other status
			record.put("status", "");
			
			//setting other person number
			record.put("person_number", fromNumber);
			
			//setting other thread_id
			record.put("thread_id", net.simonvt.menudrawer.AppHelpers.threadIdOfAll(processedThreadIdNumber));
			
			//setting other thread_id_orig
			record.put("thread_id_orig", record.getString("thread_id"));
			record.put("attachments_uuid", attachmentsUuid);
			
			record.put("message", textContent);
			
			//setting the timestamp
			record.put("timestamp_message", Long.toString(System.currentTimeMillis()) );

			//setting other timestamp_device
			record.put("timestamp_device", record.getString("timestamp_message") );

			// There is one contact entry per party, in party order; person_pic and person_name
			// join a field from each entry with ", ".
			ArrayList<DataMap> contacts = lookupContacts(processedNumber);

			record.put("persons", SqlUtils.toJson2(contacts));
			record.put("person_pic", SqlUtils.joinValues("photo_thumb_uri", "photo_thumb_uri", "NULL", ", ", contacts));
			record.put("person_name", SqlUtils.joinValues("display_name", "data1", "ERROR", ", ", contacts));
			
			if (record.getString("from_name").length()==0 && record.getString("person_name").length() > 0){
				
				if (record.getString("person_name").contains(",")) {
					record.put("from_name", record.getString("person_name").split(",")[0]);
				} else {
					record.put("from_name", record.getString("person_name"));
				}

			}

			if (record.getString("from_pic").length()==0 && record.getString("person_pic").length() > 0){
				
				if (record.getString("person_pic").contains(",")) {
					record.put("from_pic", record.getString("person_pic").split(",")[0]);
				} else {
					record.put("from_pic", record.getString("person_pic"));
				}

			}
			
			// The receipt log event is posted before the record is handed to the processor.
			DataMap logData = new DataMap();
			logData.put("success", "2");
			logData.put("message", "received");
			
			ActionRequest payload = new ActionRequest();
			payload.data = logData;
			payload.type = "TYPE_MMS_LOG";
			BusProvider.getBus().post(payload);
			
			recordSaver.processMessage(record);

			DebugLog.getInstance().log(this, "", "");

		}
	}

	/**
	 * Returns the content of the last matching SMIL or XML file, because each match overwrites the
	 * one before; a read failure keeps the earlier value, or "" if nothing had been read yet.
	 */
	private static String readSmilContent(ArrayList<FileInfo> files) {

		String smilContent = "";
		
		for (FileInfo fileInfo : files) {
			if (fileInfo.mimeType.startsWith("smil") || fileInfo.localPath.endsWith("smil") || fileInfo.localPath.endsWith("xml")) {
				File file = new File(fileInfo.localPath);
				
				try {

					smilContent = FileUtils.readFileToString(file);

				} catch (IOException ex) {
					ex.printStackTrace();
				}
				if (smilContent == null){
					return "";
				}
			}
		}
		
		return smilContent;

	}
	
	/**
	 * Concatenates every text part in list order with no separator; a part that fails to read is
	 * skipped and the rest are still joined.
	 */
	private static String readTextContent(ArrayList<FileInfo> files) {

		String textContent = "";
		
		for (FileInfo fileInfo : files) {
			// the SMIL layout (smil.xml, text/xml) is markup, not message text
			if ((fileInfo.mimeType.startsWith("text") || fileInfo.localPath.endsWith(".txt")) && !fileInfo.localPath.endsWith("xml")) {
				File file = new File(fileInfo.localPath);
				
				try {

					textContent = textContent + FileUtils.readFileToString(file);

				} catch (IOException ex) {
					ex.printStackTrace();
				}
				if (textContent == null){
					return "";
				}
			}
		}
		
		return textContent;

	}

	/**
	 * Walks backwards so that removing index i never shifts an index still to be visited; the list
	 * passed in is changed and also returned, and null is returned as null.
	 */
	private static ArrayList<FileInfo> removeMarkupParts(ArrayList<FileInfo> files) {
		
		if (files != null){
			for (int i = files.size()-1; i >= 0; i--) {
				if (files.get(i).localPath.endsWith("txt") || files.get(i).mimeType.startsWith("smil") || files.get(i).localPath.endsWith("smil") || files.get(i).localPath.endsWith("xml")) {
					files.remove(i);
				}
			}
		}
		return files;
	}

	/**
	 * Writes each MMS part to the media folder and returns one FileInfo per written part. The
	 * folder is MMS_COLLECTIONS_PATH, or the path_media resource when that preference is null or
	 * shorter than five characters (for example "/M/"). The external storage root is prefixed when
	 * the path does not already contain it.
	 */
	private ArrayList<FileInfo> writeMediaParts(ArrayList<MmsPart> parts) {
		
		final String rootExternalStorage = Environment.getExternalStorageDirectory() + "";
		final String xmlRoot = rootExternalStorage+getResources().getString(R.string.path_mmsData);

		SecurePreferences.getInstance();
		String mediaPath = SecurePreferences.getString("MMS_COLLECTIONS_PATH");
		if (mediaPath == null || mediaPath.length() < 5) {
			mediaPath = Environment.getExternalStorageDirectory()+getResources().getString(R.string.path_media);
		}
		
		if (!mediaPath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			mediaPath = Environment.getExternalStorageDirectory()+mediaPath;
		}

		// All parts of one message share the prefix "mms-<stamp>-", so a part named "dir/pic.jpg"
		// is written to mediaPath + "mms-<stamp>-pic.jpg"; File.getName strips any directories
		// from the part name.
		String key = "mms-" + net.simonvt.menudrawer.AppHelpers.mmsPartStamp() + "-" ;
		
		ArrayList<FileInfo> files = new ArrayList<FileInfo>();
		MmsPart part;
		
		for (MmsPart mmsPart : parts) {
			part = mmsPart;

			try {

				String name = new File(new String(part.getName())).getName();
				String type = new String(part.getContentType());
				byte[] data;

				// Parts whose content type contains "txt" are not written, and so never reach the
				// text or attachment handling.
				if (type.contains("txt")) {
					continue;
				}

				data = part.getData();

				files.add(createPart(mediaPath+key + name, data));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return files;
	}

	/**
	 * Writing is delegated to FileInfo.saveBytes; the returned FileInfo describes the saved file.
	 */
	private static FileInfo createPart(String imagePath, byte[] data) throws IOException {
		FileInfo file = new FileInfo();
		file.saveBytes(imagePath, data);
		return file;
	}
	
	/**
	 * Stores the remaining files as one collection row keyed by a fresh 24-character id. The row
	 * is posted on the bus as an insert-or-update on the local collections table, and the id is
	 * returned for the record's attachments_uuid. A collection is posted even when no files
	 * remain.
	 */
	private static String saveAttachmentCollection(ArrayList<FileInfo> files){
		
		ArrayList<DataMap> fileData = new ArrayList<DataMap>();
		for (FileInfo f : files) {
			fileData.add(f.toMap());
		}
		
		String attachmentsUUid = RandomStrings.randomString(24);
		
		DataMap collection = new DataMap();
		
		collection.putRecords("data_field", fileData);
		collection.put("uuid_field", attachmentsUUid);

		SqlOperation param = new SqlOperation();
		param.source = "record_saver:save_file_collection_multi";
		param.operation = "RECORD_UPDATE_OR_INSERT";
		param.tableId = "DBTABLE_LOCAL_COLLECTIONS";
		param.params = collection;
	    
		BusProvider.getBus().post(param);
		
		return attachmentsUUid;
	}
	
	/**
	 * Looks up each number in the phone contacts and returns exactly one entry per number, in the
	 * same order. When several contacts match, the columns of the last row are kept; when none
	 * match or the query throws, the entry holds only data1. data1 is always set to the looked-up
	 * number.
	 */
	private ArrayList<DataMap> lookupContacts(ArrayList<String> msisdnList) {
		ArrayList<DataMap> cdp = new ArrayList<DataMap>();

		for (String number : msisdnList) {

			Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			ContentResolver lookupResolver = getContentResolver();
			Cursor lookupCursor = null;
			try {
				lookupCursor = lookupResolver.query(lookupUri, null, null,null, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			DataMap cde = null;

			if (lookupCursor != null) {
				while (lookupCursor.moveToNext()) {
					cde = new DataMap();

					for (String s : lookupCursor.getColumnNames()) {
						cde.put(s, lookupCursor.getString(lookupCursor.getColumnIndex(s)));
					}
				}
				
				lookupCursor.close();
			}

			if (cde != null) {
				cde.put("data1", number);
				cdp.add(cde);
				
			} else {
				cde = new DataMap();
				cde.put("data1", number);
				cdp.add(cde);
			}
		}
		return cdp;
	}

}
