/*
 * Stores received SMS messages. The intent's "BUNDLE" extra holds either the PDUs from the SMS
 * receiver or a TEST_MESSAGE JSON record, and intents flagged MMS are ignored. PDUs become one
 * record per part through buildRecord, and the parts' texts are joined into the first record.
 * saveMessage then strips attachment tokens from the text, starts the notification service and
 * passes the record to MessageFilterProcessor. valueFormatter is shared state: convertMessage
 * replaces it before buildRecord reads it.
 */
package uk.co.beltavex.smartmessenger.processing;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.regex.Pattern;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.database.DateStamp;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.database.ValueFormatter;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FileInfo;
import uk.co.beltavex.androidlibrary.services.NotificationService;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

public class SM_message_sms_processing extends IntentService {

	/**
	 * Set in onHandleIntent and replaced in convertMessage; buildRecord uses whichever instance
	 * was set last.
	 */
	private ValueFormatter valueFormatter;
	private MessageFilterProcessor recordSaver;
	
	public SM_message_sms_processing() {
		super("SM_message_sms_processing");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle bundle = intent.getExtras().getBundle("BUNDLE");
		boolean isMms = intent.getExtras().getBoolean("MMS");
		
		if (!isMms){
			new DateStamp(this);
			valueFormatter  = new ValueFormatter(this);

			if (bundle != null) {
				
				String type = bundle.getString("TYPE");

				if (type != null && type.contentEquals("TEST_MESSAGE")) {
					DebugLog.getInstance().log(this, "", "");
					
					DataMap dataMap = DataMap.fromJson(bundle.getString("RECORD"));
					dataMap.put("status", "100001");
					// The test record's person_number is passed through the formatter before it is
					// saved.
					dataMap.put("person_number", valueFormatter.formatValue(dataMap.getString("person_number"), 8973452));
					
					saveMessage(dataMap);

				} else {
					// All PDUs of one broadcast are treated as parts of a single message.
					Object[] pdusObject = (Object[]) bundle.get("pdus");
	
					SmsMessage[] messages = new SmsMessage[pdusObject.length];
	
					for (int i = 0; i < pdusObject.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) pdusObject[i]);
					}
	
					ArrayList<SmsMessage> messageList = new ArrayList<SmsMessage>();
	
					for (int i = 0; i < messages.length; i++) {
						messageList.add(messages[i]);
					}
	
					if (messageList.size() > 0) {
						mergeMessages(messageList);
					}
				}
			}
		}
	}

	/**
	 * Builds a record for every part but saves only the first, with its message replaced by all
	 * bodies joined in order; parts "Hel" and "lo" save one record with "Hello", and the other
	 * records' fields are dropped.
	 */
	private void mergeMessages(ArrayList<SmsMessage> messageListRaw) {
		
		ArrayList<DataMap> records = new ArrayList<DataMap>();
		
		for (SmsMessage sms : messageListRaw) {
			records.add(convertMessage(sms));
		}

		ArrayList<String> recipientsList = new ArrayList<String>();

		String allbody = "";
		for (int i = 0; i < records.size(); i++) {
			allbody+=records.get(i).getString("message");
		}
		records.get(0).put("message", allbody);
		saveMessage(records.get(0));
	}

	private DataMap convertMessage(SmsMessage sms){
		
		String tableName = "DBVIEW_MESSAGES_CONVERSATIONS";
		SchemaFactory st = new SchemaFactory(this);
		st.getView(tableName);
		
		// A fresh formatter built with the byte argument replaces the field for each part, and
		// buildRecord uses that instance.
		valueFormatter  = new ValueFormatter(this, (byte) 0);
		
		return buildRecord(sms);

	}
	
	private DataMap buildRecord(SmsMessage sms) {

		// build record
		DataMap dataRetval = new DataMap();

		// setting other uuid
		dataRetval.put("uuid", net.simonvt.menudrawer.AppHelpers.randomId(32));

		// setting other type
		dataRetval.put("type", "SMS");

		// setting other source
		dataRetval.put("source", "SMS");

		// setting other messagebox
		dataRetval.put("messagebox", "Inbox");

		// setting other direction
		dataRetval.put("direction", "0");

		// setting other read
		dataRetval.put("read", "0");

		// setting other status
		dataRetval.put("status", "");

		// setting other person number
		String numberRaw = sms.getDisplayOriginatingAddress();
		
		boolean cleansedAlready = false;
		
		// A sender that is all digits after trimming and removing "-" and "+" (for example
		// "+44-123" becomes "44123") is normalised by AppHelpers.storedNumber. Anything else, such
		// as an alphanumeric sender name, is stored as received.
		String cleansedNumber = numberRaw.trim().replace("-", "").replace("+", "");
		if (! Pattern.matches("[0-9]+", cleansedNumber)) {
			dataRetval.put("person_number", numberRaw);
			cleansedAlready = true;
		} else {
			dataRetval.put("person_number", net.simonvt.menudrawer.AppHelpers.storedNumber(numberRaw));
		}


		// setting other person number
		String personId = valueFormatter.formatValueKeyed(dataRetval.getString("person_number"), 56875673, null);
		boolean personIdNotNull = true;

		if (personId == null || personId.length() == 0) {
			personIdNotNull = false;
			numberRaw = sms.getDisplayOriginatingAddress();
			if (!cleansedAlready) {
				numberRaw.replaceAll("[^0-9]", "").trim();
			}
		}
		
		dataRetval.put("person_id", personId);

		// setting thread id
		String from = dataRetval.getString("person_number");
		// The thread id is derived from the stored person_number, so it depends on the
		// normalisation above.
		dataRetval.put("thread_id", net.simonvt.menudrawer.AppHelpers.threadId(from));

		// setting other thread_id_orig
		dataRetval.put("thread_id_orig", dataRetval.getString("thread_id"));

		if (personIdNotNull) {
			dataRetval.put("person_pic", valueFormatter.formatValueKeyed(dataRetval.getString("person_id"), 456833246, null));
		}

		// person_name is looked up even when no person id was found.
		dataRetval.put("person_name", valueFormatter.formatValueKeyed(dataRetval.getString("person_number"), 43537234, null));
		
		// setting the timestamp
		try {
			// messagecenter_timestamp is the time carried in the SMS. timestamp_message and
			// timestamp_device are both device time from AppHelpers.timestamp, taken by two
			// separate calls.
			dataRetval.put("messagecenter_timestamp", Long.toString(sms.getTimestampMillis()));
		} catch (NumberFormatException ex) {
		}

		//setting the messagecenter
		dataRetval.put("messagecenter", sms.getServiceCenterAddress());
		
		// setting the timestamp
		dataRetval.put("timestamp_message", net.simonvt.menudrawer.AppHelpers.timestamp());

		// setting the timestamp
		dataRetval.put("timestamp_device", net.simonvt.menudrawer.AppHelpers.timestamp());
		
		// setting the msg
		dataRetval.put("message", sms.getDisplayMessageBody());

		return dataRetval;
	}
	
	private DataMap extractAttachments(DataMap dataMap, String sms){
		
		DebugLog.getInstance().log(this, "getRecordDataFromSMS", "start");

		boolean hasAttachments = false;
		
		String attachments[] = sms.split(" ");

		ArrayList<FileInfo> prefetchFiles = new ArrayList<FileInfo>();
		
		FileInfo file;
		String collectionId;

		for (int i = 0, len = attachments.length; i < len; i++) {
			if (attachments[i].startsWith("[img]")) {
				sms=sms.replace(attachments[i], "");

				collectionId = attachments[i].replace("[img]", "");
				
				file = new FileInfo();
				file.applyLocalFile(collectionId);
				
				prefetchFiles.add(file);
				
				hasAttachments = true;

			} else if (attachments[i].startsWith("[file]")) {
				sms=sms.replace(attachments[i], "");
				
				collectionId = attachments[i].replace("[file]", "");
				
				file = new FileInfo();
				file.setFromSource(collectionId);
				
				prefetchFiles.add(file);
				
				hasAttachments = true;
				
			}
			
			// This is a separate if-chain from the bracket forms, but the prefixes begin with
			// different characters, so a token still matches at most one of them.
			if (attachments[i].startsWith("<img>")) {
				sms=sms.replace(attachments[i], "");

				collectionId = attachments[i].replace("<img>", "");
				
				file = new FileInfo();
				file.applyLocalFile(collectionId);
				
				prefetchFiles.add(file);
				
				hasAttachments = true;

			} else if (attachments[i].startsWith("<file>")) {
				sms=sms.replace(attachments[i], "");
				
				collectionId = attachments[i].replace("<file>", "");
				
				file = new FileInfo();
				file.setFromSource(collectionId);
				
				prefetchFiles.add(file);
				
				hasAttachments = true;
				
			} else if (attachments[i].startsWith("https://docs.google")) {
				sms=sms.replace(attachments[i], "");
				
				file = new FileInfo();
				file.applyLocalFile(attachments[i]);
				
				prefetchFiles.add(file);
				
				hasAttachments = true;
				
			}
		}
		
		if (hasAttachments) {
			String uuid = net.simonvt.menudrawer.AppHelpers.randomId(24);
			dataMap.put("attachments_uuid", uuid);
			//setting other type
			dataMap.put("type", "MSMS");
			
			DataMap collection = new DataMap();
			
			collection.put("uuid_field", uuid);
			
			ArrayList<DataMap> fileData = new ArrayList<DataMap>();
			for (FileInfo f : prefetchFiles) {
				// Every file map in the saved collection carries the name "Loading".
				f.fileName = "Loading";
				fileData.add(f.toMap());
			}
			
			collection.put("data_field", SqlUtils.toJson2(fileData));

			SqlOperation param = new SqlOperation();
			param.operation = "RECORD_SAVE";
			param.tableId = "DBTABLE_LOCAL_COLLECTIONS";
			param.params = collection;

			DebugLog.getInstance().log(this, "getRecordDataFromSMS", "TASK_PROCESS_GDRIVE_COLLECTION");
			
			StatusEvent statusEvent = new StatusEvent();
			// 1 adds the task to the queue
			statusEvent.status = 1;
			statusEvent.priority = 1;
			statusEvent.task = "TASK_PROCESS_GDRIVE_COLLECTION";
			statusEvent.uuid = uuid;
			statusEvent.params = collection.toJsonObject();
			statusEvent.category = "INCOMMING_COLLECTION";
			
			// The save and the queued task travel in one bus post, with the task attached to the
			// SqlOperation.
			param.statusEvents.add(statusEvent);
		    BusProvider.getBus().post(param);
		}
		
		dataMap.put("message", sms);
		
		return dataMap;
	}

	private void saveMessage(DataMap dataMap) {

		DataMap updateDataMap = dataMap;
		
		// Attachments are extracted first, so the saved record already has the tokens removed and
		// its type and attachments_uuid set.
		updateDataMap = extractAttachments(updateDataMap, updateDataMap.getString("message"));

		// trigger notifications
		Intent intentService = new Intent(this, NotificationService.class);
		// The notification service is started before the record is passed to the processor.
		startService(intentService);

		String tableName = "DBVIEW_MESSAGES_CONVERSATIONS";
		SchemaFactory st = new SchemaFactory(this);
		st.getView(tableName);

		// The processor is created once per service instance with the application context, then
		// reused for later intents.
		if (recordSaver == null) {
			recordSaver = new MessageFilterProcessor(getApplicationContext());
		}
		recordSaver.processMessage(updateDataMap);
	}

}
