/*
 * Sends queued SMS and MMS messages and reports each task's outcome as a StatusEvent on the bus.
 * sendMms turns the recipients into a list of numbers. It then either starts a NetworkConnector
 * connection whose SendCallback later calls deliverMms, or calls deliverMms directly between
 * turning Wi-Fi off and restoring the network. deliverMms gathers file and text attachments,
 * buildPdu encodes them (optionally saving a copy to the MMS provider, with storeMms as the
 * fallback), and uploadMms posts the PDU to the MMSC. sendSms cleans the destination and builds
 * the text. sendSmsParts then splits it and sends it with PendingIntents that carry SQL status
 * updates for the queue table.
 */
package uk.co.beltavex.androidlibrary.backup;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.ActionRequest;
import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.net.HttpUtils;
import uk.co.beltavex.androidlibrary.mms.attachment.Attachment;
import uk.co.beltavex.androidlibrary.mms.pdu.MmsAddress;
import uk.co.beltavex.androidlibrary.mms.pdu.MmsBody;
import uk.co.beltavex.androidlibrary.mms.pdu.MmsMessage;
import uk.co.beltavex.androidlibrary.mms.pdu.MmsPart;
import uk.co.beltavex.androidlibrary.mms.pdu.MmsPduEncoder;
import uk.co.beltavex.androidlibrary.mms.pdu.MmsStore;
import uk.co.beltavex.androidlibrary.misc.BitmapList;
import uk.co.beltavex.androidlibrary.misc.Settings2;
import uk.co.beltavex.androidlibrary.misc.Transliterator;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FileInfo;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.net.NetworkConnector;

public final class MessageSender
{
	/**
	 * This currently handles both SMS and MMS sending.
	 */

	private Settings2 helper;
	/**
	 * Created lazily on the first sendSmsParts call and reused after that.
	 */
	private SmsManager smsManager;
	/**
	 * Gets the task uuid after each send call; in SINGLES mode it is added once per part, so the
	 * same uuid can appear several times.
	 */
	private ArrayList<String> pendingUuids = new ArrayList<String>();
	/**
	 * Supplies PendingIntent request codes. Intents that differ only in extras match one another,
	 * so distinct codes keep each part's broadcast separate.
	 */
	private Random random = new Random();
	/**
	 * Bound to the main looper so postToast can be called from a sending thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	/**
	 * Package-visible because SendCallback calls restoreNetwork on it after a deferred delivery.
	 */
	NetworkConnector mmsSession;

	/**
	 * Only the NetworkConnector is kept; each send reads the MMS settings from SecurePreferences
	 * again.
	 */
	public MessageSender(Context $context)
	{
		context = $context;
		helper = new Settings2();
		SecurePreferences.getInstance().getString("MMS_MMSC_ADDRESS");
		SecurePreferences.getInstance().getString("MMS_MMSC_PROXY_ADDRESS");
		SecurePreferences.getInstance().getString("MMS_PORT");

		String mmscUrl = SecurePreferences.getInstance().getString("MMS_MMSC_ADDRESS");
		String proxyUrl = SecurePreferences.getInstance().getString("MMS_MMSC_PROXY_ADDRESS");
		int port = SecurePreferences.getInstance().getIntOrNegative("MMS_PORT");
		mmsSession = new NetworkConnector(context);
	}

	/**
	 * Returns true whenever it completes without throwing. Whether delivery succeeded is reported
	 * separately through StatusEvents posted by deliverMms: 3 on success and 10 on failure.
	 */
	public final boolean sendMms(DataMap inMessage, String taskUuid, DataMap inFiles)
	{
		String recipients = getRecipients(inMessage);

		// Removes spaces, then turns commas into separators, e.g. "12 34,56" becomes "1234 56" and
		// splits into "1234" and "56".
		recipients = recipients.trim().replace(" ", "").trim().replace(",", " ");

		String to[] = recipients.split(" ");

		String body = inMessage.getString("message");


		Settings2 helper = new Settings2();


		String port = SecurePreferences.getInstance().getString("MMS_PORT");
		if (port != null)
		{
			port.length();
		}
		String mmscUrl = SecurePreferences.getInstance().getStringWithDefault("MMS_MMSC_ADDRESS", null);
		String proxyUrl = SecurePreferences.getInstance().getStringWithDefault("MMS_MMSC_PROXY_ADDRESS", null);

		boolean useMobileData = true;
		// A value of 1 keeps Wi-Fi in use, so Wi-Fi is not disabled before a direct delivery.
		if (SecurePreferences.getInstance().getInt("MMS_WIFI", 0)==1)
		{
			// we don't use mobile datag
			useMobileData = false;
		}

		// get a list of attachments which look like images
		BitmapList bitmapDetails = new BitmapList(body + " ", recipients);
		if (inFiles != null)
		{
			for (FileInfo existing : inFiles.getItems("data_field"))
			{
				String mimeType = existing.mimeType;
				if (mimeType.toLowerCase().startsWith("image"))
				{
					bitmapDetails.addBitmap(BitmapFactory.decodeFile(existing.localPath));
				}else
				{
					if (existing!=null)
					{
						bitmapDetails.addBitmap(BitmapFactory.decodeFile(existing.localPath));
					}
				}
			}
		}

		int saveMMSSent = SecurePreferences.getInstance().getIntOrNegative("MMS_SAVE_SENT_TO_CP");

		// which method, our code or the default
		mmsSession.refreshState();
		int whichApn = SecurePreferences.getInstance().getInt("MMS_APN", 1);
		// With the default value 1, delivery happens later, on the callback; any other value
		// delivers synchronously on the calling thread.
		if (whichApn==1)
		{
			mmsSession.startConnection(useMobileData, new SendCallback(this, taskUuid, body, to, inMessage, inFiles));
		}else{
			mmsSession.refreshState();
			if (useMobileData)
			{
				// Wi-Fi is turned off so the MMSC request goes over mobile data; the
				// restoreNetwork call below undoes this after delivery.
				mmsSession.disableWifi();
			}
			// The empty proxy string is passed on to buildPdu's cc argument, so no Cc address is
			// added.
			deliverMms(taskUuid, body, "", to, inFiles);
			mmsSession.restoreNetwork();
		}

		return true;
	}

	/**
	 * Ends in exactly one status per call: 3 after a normal upload, or 10 after an IOException or
	 * any other throwable. In the unchecked-exception case the status is posted from finally and
	 * the exception still propagates.
	 */
	void deliverMms(String taskUuid, String body, String proxy, String[] to, DataMap inFiles)
	{
		boolean sent = false;
		boolean reported = false;
		try
		{
			String recipients = "";

			// The recipients are joined with spaces here and split again when passed to buildPdu.
			for (int i=0; i<to.length; i++)
			{
				recipients += to[i] + " ";
			}

			recipients = recipients.trim();


			ArrayList<Attachment> attachments = new ArrayList<Attachment>();

			if (inFiles!=null)
			{
				for (FileInfo existing : inFiles.getItems("data_field"))
				{
					byte[] data = existing.readBytes();
					Attachment tempAttachment = new Attachment();
					tempAttachment.fileName = existing.fileName;
					tempAttachment.mimeType = existing.mimeType;
					tempAttachment.bytes = data;
					attachments.add(tempAttachment);
				}
			}

			// A body that is empty or only spaces adds no text part; otherwise the text part is
			// added after all file attachments.
			if (!body.equals("") && body.replace(" ", "").length()>0)
			{
				// for sending MMS messages, make sure (like Android messaging client) that we always include the message text, if exists, in a
				// separate "attachment"
				Attachment tempAttachment = new Attachment();
				tempAttachment.fileName = "text";
				tempAttachment.mimeType = "text/plain";
				tempAttachment.bytes = body.getBytes();
				attachments.add(tempAttachment);
			}

			byte[] pdu = buildPdu(recipients.split(" "), attachments.toArray(new Attachment[attachments.size()]), proxy);

			int progressType = SecurePreferences.getInstance().getInt("MMS_UPLOAD_PROGRESS_TYPE", 1);

			Session progressSession = new Session();
			// The configured progress type is carried in the session's retries field.
			progressSession.retries = progressType;
			progressSession.text = "Sending MMS";
			if (inFiles != null)
			{
				// The progress title is the files record's uuid, or a random 24-character id when
				// there are no files.
				progressSession.title = inFiles.getString("uuid_field");
			}else
			{
				progressSession.title = net.simonvt.menudrawer.AppHelpers.randomId(24);
			}
			progressSession.timeout = -1;

			uploadMms(pdu, progressSession);
			sent = true;
		} catch (IOException e)
		{
			reported = true;
			DebugLog.getInstance().log(this, "mms sending ERROR", e.getMessage());
			e.printStackTrace();

			StatusEvent recordIt = new StatusEvent();
			recordIt.uuid = taskUuid;
			recordIt.status = 10;
			BusProvider.getBus().post(recordIt);
			int showErrors = SecurePreferences.getInstance().getIntOrNegative("ERROR_POPUPS");
			if (showErrors!=0)
			{
				Toast2 toastMms = new Toast2();
				toastMms.positiveLabel = "MMS error";
				toastMms.negativeLabel = e.getMessage() + "\n" + SecurePreferences.getInstance().getStringWithDefault("mmsdebug", "");
				BusProvider.getBus().post(toastMms);
			}
			int remoteDebug = SecurePreferences.getInstance().getInt("REMOTE_MMS_DEBUG", 1);
			if (remoteDebug==1)
			{
				// this is a flag to indicate to the server that this log is from an MMS function
				DataMap logInfo = new DataMap();
				logInfo.put("success", "-1");
				logInfo.put("message", e.getMessage());
				ActionRequest logEvent = new ActionRequest();
				logEvent.data = logInfo;
				logEvent.type = "TYPE_MMS_LOG";
				BusProvider.getBus().post(logEvent);
			}

		}finally
		{
			// Reached with both flags false only when an unchecked exception escaped the try
			// block, so the task is still marked failed before the exception continues.
			if (!sent && !reported)
			{
				DebugLog.getInstance().log(this, "mms sending FAILED", "NO EXCEPTION");
				StatusEvent recordIt = new StatusEvent();
				recordIt.uuid = taskUuid;
				recordIt.status = 10;
				BusProvider.getBus().post(recordIt);
			}
		}
		// Only reached when no exception escaped, so success is never posted after a failure.
		if (sent)
		{
			DebugLog.getInstance().log(this, "mms sending SUCCESS", "DONE");

			StatusEvent recordIt = new StatusEvent();
			recordIt.uuid = taskUuid;
			recordIt.status = 3;
			BusProvider.getBus().post(recordIt);
		}

	}

	/**
	 * The proxy is used only when MMS_MMSC_PROXY_ADDRESS is non-blank, and the port defaults to
	 * 80. Any IOException from the HTTP call propagates to deliverMms.
	 */
	private boolean uploadMms(byte[] bytes, Session progressSession) throws IOException
	{
		String proxyUrl = SecurePreferences.getInstance().getString("MMS_MMSC_PROXY_ADDRESS");
		int port = SecurePreferences.getInstance().getInt("MMS_PORT", 80);
		String mmscUrl = SecurePreferences.getInstance().getString("MMS_MMSC_ADDRESS");
		boolean useProxy = false;

		if (proxyUrl!=null && proxyUrl.trim().length()>0)
		{
			useProxy = true;
		}

		int debug = SecurePreferences.getInstance().getInt("DEBUG_NO_SENDING", 0);

		// When DEBUG_NO_SENDING is 1 the network step is skipped, yet the success log is still
		// posted and true is returned, so deliverMms reports status 3.
		if (debug != 1)
		{
			net.simonvt.menudrawer.AppHelpers.checkMmsRoute(context, mmscUrl, proxyUrl);

			String sendMethod = SecurePreferences.getInstance().getStringWithDefault("MMS_SEND_METHOD", "DEFAULT");
			// Only "URLCON" (any case) selects postBytes; any other value, including the default
			// "DEFAULT", uses executeRequest.
			if (sendMethod.equalsIgnoreCase("URLCON"))
			{
				HttpUtils.postBytes(mmscUrl, bytes, useProxy, proxyUrl, port, progressSession);
			}else
			{
				HttpUtils.executeRequest(context, mmscUrl, bytes, 1, useProxy, proxyUrl, port, progressSession);
			}
		}

		// Only reached when no exception was thrown, so this log always reports success.
		int remoteDebug = SecurePreferences.getInstance().getInt("REMOTE_MMS_DEBUG", 1);
		if (remoteDebug==1)
		{
			// this is a flag to indicate to the server that this log is from an MMS function
			DataMap logInfo = new DataMap();
			logInfo.put("success", "1");
			logInfo.put("message", "sent");
			ActionRequest logEvent = new ActionRequest();
			logEvent.data = logInfo;
			logEvent.type = "TYPE_MMS_LOG";
			BusProvider.getBus().post(logEvent);
		}
		return true;
	}

	/**
	 * Builds the message, encodes it and, when MMS_SAVE_SENT_TO_CP is 1, saves a copy before
	 * returning. Because deliverMms calls this before uploadMms, the saved copy exists even if the
	 * upload later fails.
	 */
	private byte[] buildPdu(String[] to, final Attachment[] imageBytes, String cc)
	{
		MmsMessage m = new MmsMessage();
		for (int i = 0; i < to.length; i++)
		{
			// Only the first address parsed from each entry is added; entries that parse to
			// nothing are skipped.
			MmsAddress[] persons = MmsAddress.parseAll(to[i]);
			if (persons != null && persons.length > 0)
			{
				m.addTo(persons[0]);
			}
		}

		if (cc != null && cc.length() > 0)
		{
			m.addCc(new MmsAddress(cc));
		}

		// The PDU date is in seconds, e.g. 1700000000123 ms becomes 1700000000.
		m.setDate(Calendar.getInstance().getTimeInMillis() / 1000);

		String myNumber = "";
		try
		{
			myNumber = net.simonvt.menudrawer.AppHelpers.ownNumber(context);
		} catch(Exception e) {
		}

		// Falls back to MMS_MY_NUMBER when the device number lookup threw, returned null or
		// returned fewer than two characters.
		if (myNumber==null || myNumber.length()<2)
		{
			myNumber = SecurePreferences.getInstance().getString("MMS_MY_NUMBER");
		}

		m.setFrom(new MmsAddress(myNumber));

		MmsBody mb = new MmsBody();

		if (imageBytes != null)
		{
			for (int i = 0; i < imageBytes.length; i++)
			{
				Attachment a = imageBytes[i];
				// Null attachments are skipped. A part that fails while being built is logged and
				// left out, and the remaining parts are still added.
				if(a != null)
				{
					try
					{
						MmsPart part=new MmsPart();
						part.setName(a.fileName.getBytes());
						part.setContentType(a.mimeType.getBytes());
						// Only text parts get a charset value; the part name and content type are
						// stored as the platform's default-charset bytes.
						if (a.mimeType.startsWith("text"))
						{
							part.setCharset(106);
						}

						part.setData(a.bytes);
						mb.addPart(part);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		ByteArrayOutputStream sss = new ByteArrayOutputStream();

		m.setBody(mb);
		MmsPduEncoder encoder = new MmsPduEncoder(context, m);
		byte[] bb = encoder.encode();


		int saveMMSSent = SecurePreferences.getInstance().getIntOrNegative("MMS_SAVE_SENT_TO_CP");
		// If the MmsStore save throws, storeMms writes the provider rows by hand instead; failures
		// in either path do not stop the PDU from being returned.
		if (saveMMSSent==1)
		{
			try
			{
				Uri messageUri = MmsStore.from(context).save(m, Uri.parse("content://mms/outbox"), true, true, null);
			} catch (Exception ddd )
			{
				Log.v("sending_mms_library", "error saving mms message");
				ddd.printStackTrace();

				Uri mmsUri = storeMms(to, imageBytes, cc);
			}
		}

		return bb;
	}

	/**
	 * Group messages join each person's data1 with commas and skip the device's own line number.
	 * Otherwise person_number is used as it is.
	 */
	private String getRecipients(DataMap data)
	{
		String result = "";

		TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String mPhoneNumber = tMgr.getLine1Number();

		int isGroup = data.getInt("is_group");
		if (isGroup==1)
		{
			ArrayList<DataMap> others = data.getRecords("persons");
			for (DataMap row : others)
			{
				String sendTo = row.getString("data1");

				// skip our own number, which the device may not know
				if (mPhoneNumber == null || !mPhoneNumber.equals(sendTo))
				{
					result += sendTo + ",";
				}
			}
		}else
		{
			result = data.getString("person_number");
		}

		// Strips one trailing comma, e.g. "1234,56," becomes "1234,56".
		return result.replaceAll(",$", "");
	}

	/**
	 * Stores the mms message in the content provider.
	 * This requires the thread id, identified via the recipients, so an outgoing SMS is stored first.
	 */
	private Uri storeMms(String[] to, final Attachment[] imageBytes, String subject)
	{
		// Returns the new MMS row's URI, or null if any step failed.
		Uri response = null;
		Uri dummyMessage = null;

		try
		{
			Uri mmsUri = Uri.parse("content://mms");
			Set<String> recipients = new HashSet<String>();

			recipients.addAll(Arrays.asList(to));

			// get thread id
			ArrayList<String> asText = new ArrayList<String>();
			for (String each : to)
			{
				asText.add(each);
			}
			// The thread id is looked up from all recipients together, so the message lands in the
			// same group conversation.
			String threadId = net.simonvt.menudrawer.AppHelpers.threadIdOfAll(asText);

			ContentValues messageMetaValues = new ContentValues();
			messageMetaValues.put("thread_id", threadId);

			//We have to 'sent' a dummy message first
			messageMetaValues.put("body", " ");
			// we need to write this first

			dummyMessage = context.getContentResolver().insert(Uri.parse("content://sms/sent"), messageMetaValues);


			//For now take the current Time in milliseconds...
			long nowTime = System.currentTimeMillis();

			//Now Write all the meta data of MMS...
			ContentValues metaValues = new ContentValues();

			metaValues.put("thread_id", threadId);
			// Stored in seconds, while tr_id below uses the same time in milliseconds.
			metaValues.put("date", nowTime / 1000);
			metaValues.put("msg_box", 4);
			metaValues.put("read", true);


			String message = "";
			if (subject != null)
			{
				message = subject;
			}
			metaValues.put("sub", message);
			metaValues.put("sub_cs", 106);
			metaValues.put("ct_t", "application/vnd.wap.multipart.related");

			long totalSize = 0;
			// add up attachment sizes
			for (Attachment a : imageBytes)
			{
				// exp receives the total attachment size, e.g. parts of 1000 and 20 bytes give
				// 1020.
				totalSize += a.bytes.length;
			}
			metaValues.put("exp", totalSize);
			metaValues.put("m_cls", "personal");
			metaValues.put("m_type", 128);
			metaValues.put("v", 19);
			metaValues.put("pri", 129);
			// The transaction id is "T" plus the millisecond time in hex, e.g. 255 ms gives "Tff".
			metaValues.put("tr_id", "T"+ Long.toHexString(nowTime));
			metaValues.put("resp_st", 128);

			response = context.getContentResolver().insert(mmsUri, metaValues);
			// The new message id is the last path segment of the inserted row's URI, and the part
			// and address rows are keyed by it.
			String mmsId = response.getLastPathSegment().trim();

			//Once the Message-id is create, use it as a storage location for the images.
			// add all
			for (Attachment a : imageBytes)
			{
				// Only image and text attachments are stored; attachments of other types are
				// skipped. Text is decoded as UTF-8 before being stored inline.
				if (a.mimeType.startsWith("image"))
				{
					Uri imagePart = addBinaryPart(mmsId, a.bytes, a.mimeType);
				}else if (a.mimeType.startsWith("text"))
				{
					Uri textPart = addTextPart(mmsId, new String(a.bytes, "UTF-8"));
				}

			}
			// add all
			for (String addressee : to)
			{
				// One address row is written per recipient, all with the same type value.
				Uri toAddress = addAddress(mmsId, addressee);
			}


			// delete dummy
			int rowsUpdated = context.getContentResolver().delete(dummyMessage, null, null);
		} catch (Exception docCom)
		{
			Log.v("sending_mms_library", "still an error saving... :(");
			docCom.printStackTrace();
			response = null;
			if (dummyMessage != null)
			{
				try
				{
					context.getContentResolver().delete(dummyMessage, null, null);
				} catch (Exception ignored)
				{
				}
			}
		}
		return response;
	}

	/**
	 * Inserts the part row first, then streams the bytes into the URI the provider returns, 256
	 * bytes at a time. The output stream is closed even if a write fails.
	 */
	private Uri addBinaryPart(String mmsId, byte[] buffer, String contentType)
			throws IOException
	{
		ContentValues values = new ContentValues();
		values.put("mid", mmsId);
		values.put("ct", contentType);
		// The content id comes from the current millisecond time, so two parts added within the
		// same millisecond get the same cid.
		values.put("cid", "<" + System.currentTimeMillis() + ">");
		Uri partURI = Uri.parse("content://mms/" + mmsId + "/part");
		Uri uri = null;
		uri = context.getContentResolver().insert(partURI, values);
		OutputStream os = context.getContentResolver().openOutputStream(uri);
		try
		{
			ByteArrayInputStream is = new ByteArrayInputStream(buffer);
			byte[] buf = new byte[256];
			int nRead;
			while ((nRead = is.read(buf)) != -1) {
				os.write(buf, 0, nRead);
			}
			is.close();
		} finally
		{
			os.close();
		}
		return uri;
	}

	/**
	 * Unlike binary parts, the text is stored in the row's text column and no stream is opened.
	 */
	private Uri addTextPart(String mmsId, String text) {
		ContentValues values = new ContentValues();
		values.put("mid", mmsId);
		values.put("ct", "text/plain");
		values.put("cid", "<" + System.currentTimeMillis() + ">");
		values.put("text", text);
		Uri partURI = Uri.parse("content://mms/" + mmsId + "/part");
		Uri uri = context.getContentResolver().insert(partURI, values);


		return uri;
	}

	/**
	 * Adds one address row under the message's addr path.
	 */
	private Uri addAddress(String mmsId, String address) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("charset", "106");
		values.put("type", 151);
		Uri addrURI = Uri.parse("content://mms/" + mmsId + "/addr");
		Uri uri = context.getContentResolver().insert(addrURI, values);
		return uri;
	}

	/**
	 * Returns false only when the destination is refused. Sending failures are reported by
	 * sendSmsParts as status 10 and do not change this result.
	 */
	public final boolean sendSms(QueryDefinition queueTable, DataMap smsMessage, String uuid, QueryDefinition parent)
	{

		SecurePreferences preferences = SecurePreferences.getInstance();

		// make sure this is safe
		String dest = smsMessage.getString("person_number");
		// Removes every plus that is not at the start and every run of characters other than
		// digits and plus, e.g. "+44 (0)20-1234" becomes "+440201234".
		dest = dest.replaceAll("(?<!^)\\+|[^\\d+]+","");
		dest = dest.replace("-", "");
		dest = dest.replaceAll("[()]", "");

		dest = dest.trim();
		boolean status = true;
		// Accepts an optional leading plus followed by at least one digit or space, so an empty
		// result or a lone "+" is refused.
		java.util.regex.Matcher m = Pattern.compile("^\\+?[0-9 ]+$").matcher(dest);
		if (!m.matches())
		{
			status = false;
			postToast("Problem", "This destination appears to be wrong : " + dest);

			// the task fails (and retries) rather than staying in progress
			StatusEvent refused = new StatusEvent();
			// Status 10 is the same failure status used for MMS errors.
			refused.status = 10;
			refused.uuid = uuid;
			BusProvider.getBus().post(refused);
		}

		if (status)
		{
			String messageText = buildSmsText(smsMessage, parent);

			// add on prefix and postfix data from settings

			String prefix = SecurePreferences.getString("SMS_SEND_PREFIX");
			String postfix = SecurePreferences.getString("SMS_SEND_POSTFIX");
			// The prefix and postfix are added before transliteration, so they are transliterated
			// too.
			messageText = prefix + messageText + postfix;

			int stripUnicode = preferences.getIntOrNegative("SMS_STRIP_UNICODE");
			if (stripUnicode==1)
			{
				messageText = Transliterator.transliterate(messageText);
			}


			sendSmsParts(queueTable, smsMessage, dest, messageText, uuid);

			String saveSent = SecurePreferences.getString("SMS_SEND_SAVETODEFAULT");
			// The sent copy is written whenever the setting contains a "1" and uses the message's
			// own timestamp. Any provider error is ignored.
			if (saveSent.contains("1"))
			{
				try
				{
					ContentValues values = new ContentValues();
					values.put("address", dest);
					values.put("body", messageText);
					values.put("read", "1");
					values.put("date", smsMessage.getString("timestamp_message"));
					context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
				} catch (Exception hhh)
				{
				}
			}
		}


		return status;
	}

	/**
	 * Splits the text, builds one sent and one delivery PendingIntent per part, then sends the
	 * parts either as one multipart call or one at a time. It returns false, after posting status
	 * 10, if sending throws.
	 */
	private boolean sendSmsParts(QueryDefinition queueTable, DataMap smsMessage, String address, String messageText, String uuid)
	{
		boolean success = true;

		SecurePreferences preferences = SecurePreferences.getInstance();
		String overrideSplitting = SecurePreferences.getString("SMS_SEND_OVERRIDE");
		int splitSize = preferences.getIntOrNegative("SMS_SEND_SPLIT_SIZE");

		String strategy = SecurePreferences.getString("SMS_SEND_TRANSPORTMODE");

		if (smsManager == null)
		{
			smsManager = SmsManager.getDefault();
		}
		ArrayList<String> messages;

		// Custom splitting is used only when the override is exactly "1" and the split size is
		// positive; this also meets splitText's need for a positive size.
		if (overrideSplitting.contentEquals("1") && splitSize > 0)
		{
			// cutom splitting strategy
			messages = splitText(messageText, splitSize);
		}else
		{
			// default android splitting
			messages = smsManager.divideMessage(messageText);
		}
		// An empty message yields no parts, so a single space is sent to keep one SMS per task.
		if ( messages.size() == 0 ) messages.add( " " ); // ensure always one SMS is sent

		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliIntents = new ArrayList<PendingIntent>();
		// The queue row's uuid is escaped as a SQL literal once and reused in every status update
		// below.
		String uuidLiteral = DatabaseUtils.sqlEscapeString(smsMessage.getString("uuid"));
		for(int i=0; i<messages.size(); i++) {
			Intent sentSmsIntent = new Intent();
			sentSmsIntent.setAction("uk.co.beltavex.broadcast.BROADCAST_SMS_STATE");
			sentSmsIntent.putExtra("taskUUID", uuid);
			sentSmsIntent.putExtra("tableid", queueTable.getName());
			sentSmsIntent.putExtra("uuid", smsMessage.getString("uuid"));
			// Each sent intent carries one UPDATE per error result, setting status to 555, 21, 666
			// or 22, so the receiver can run the statement that matches the reported error.
			sentSmsIntent.putExtra("RESULT_ERROR_GENERIC_FAILURE", " UPDATE " + queueTable.getFilter() + " SET status = 555 WHERE uuid IN (" + uuidLiteral + ") ");
			sentSmsIntent.putExtra("RESULT_ERROR_NO_SERVICE", " UPDATE " + queueTable.getFilter() + " SET status = 21 WHERE uuid IN (" + uuidLiteral + ") ");
			sentSmsIntent.putExtra("RESULT_ERROR_NULL_PDU", " UPDATE " + queueTable.getFilter() + " SET status = 666 WHERE uuid IN (" + uuidLiteral + ") ");
			sentSmsIntent.putExtra("RESULT_ERROR_RADIO_OFF", " UPDATE " + queueTable.getFilter() + " SET status = 22 WHERE uuid IN (" + uuidLiteral + ") ");

			Intent deliSmsIntent = new Intent();
			deliSmsIntent.putExtra("SMS_ADDRESS_PARAM", address);
			// Part numbers start at zero, e.g. a two-part message is labelled "Part 0 of SMS " and
			// "Part 1 of SMS ".
			deliSmsIntent.putExtra("SMS_DELIVERY_MSG_PARAM", messages.size() > 1 ? "Part " + i + " of SMS " : "SMS ");
			deliSmsIntent.setAction("uk.co.beltavex.broadcast.BROADCAST_BUSMESSAGE_DB_RAW");
			SqlOperation updateUpstreamIntent = new SqlOperation();
			updateUpstreamIntent.source = "process_sms:module_messenger";
			updateUpstreamIntent.operation = "EXECUTE_SQL_RAW";
			// A delivery report sets the queue row to status 100 through a serialized
			// SqlOperation.
			updateUpstreamIntent.rawSql = " UPDATE " + queueTable.getFilter() + " SET status = 100 WHERE uuid IN (" + uuidLiteral + ") ";
			updateUpstreamIntent.tableId = queueTable.getName();
			deliSmsIntent.putExtra("EVENT", updateUpstreamIntent.serialize());


			sentIntents.add(PendingIntent.getBroadcast(context, random.nextInt(9999999), sentSmsIntent, PendingIntent.FLAG_ONE_SHOT));
			deliIntents.add(PendingIntent.getBroadcast(context, random.nextInt(9999999), deliSmsIntent, PendingIntent.FLAG_ONE_SHOT));

		}
		try
		{
			String useDelivery = SecurePreferences.getInstance().getString("SMS_SENDING_DELIVERY_REPORT");
			// delivery reports are only requested when enabled
			if (!useDelivery.contentEquals("1"))
			{
				// With reports off, a null list is passed to the multipart call, and single sends
				// get a null delivery intent.
				deliIntents = null;
			}

			// Any strategy other than exactly "SINGLES" sends all parts in one multipart call.
			if(!strategy.contentEquals("SINGLES"))
			{
				StatusEvent recordIt = new StatusEvent();
				recordIt.status = 10;
				recordIt.uuid = uuid;
				smsManager.sendMultipartTextMessage(address, null, messages, sentIntents, deliIntents);
				pendingUuids.add(uuid);
			}

			else
			{
				if (strategy.contentEquals("SINGLES"))
				{
					for (int i = 0; i < messages.size(); i++)
					{
						PendingIntent deliverableIntent = null;
						if (deliIntents != null && deliIntents.size() > 0)
						{
							deliverableIntent = deliIntents.get(i);
						}

						StatusEvent recordIt = new StatusEvent();
						recordIt.status = 10;
						recordIt.uuid = uuid;


						// In SINGLES mode each part is sent and then followed by about a
						// three-second wait, e.g. three parts block for roughly nine seconds.
						smsManager.sendTextMessage(address, null, messages.get(i), sentIntents.get(i), deliverableIntent);
						pendingUuids.add(uuid);

						long waitMillis = 3000;
						long startTime = System.currentTimeMillis();

						// The remaining time is recomputed on each pass, so an early wake-up does
						// not shorten the wait.
						while (System.currentTimeMillis() < startTime + waitMillis)
							synchronized (this) {
								try {
									wait(Math.max(1, startTime + waitMillis - System.currentTimeMillis()));
								} catch (Exception e) {
								}
							}
					}
				}

			}

		} catch (Exception e) {
			// Parts already handed to SmsManager before the exception are not recalled; only the
			// task status is set to failed.
			success = false;

				StatusEvent recordIt = new StatusEvent();
				recordIt.status = 10;
				recordIt.uuid = uuid;
				BusProvider.getBus().post(recordIt);

			}


		return success;
	}


	/**
	 * Cuts the text into fixed-size pieces by character count, e.g. 10 characters with size 4 give
	 * pieces of 4, 4 and 2. The size must be positive, and empty text gives an empty list.
	 */
	private static ArrayList<String> splitText(String text, int size)
	{
		ArrayList<String> output = new ArrayList<String>();

		String toChop = text;
		while(toChop.length() > 0)
		{
			if(toChop.length() <= size)
			{
				output.add(new String(toChop));
				toChop = "";
			}
			else
			{
				String chunk = toChop.substring(0, size);
				output.add(chunk);
				toChop = toChop.substring(size);
			}
		}
		return output;
	}

	/**
	 * When attachments_uuid is set, the record with that uuid is looked up in the parent table and
	 * each attachment's remote URL is appended with spaces around it, e.g. "Hi" with one URL u
	 * becomes "Hi u ".
	 */
	private String buildSmsText(DataMap smsMessage, QueryDefinition parent)
	{
		String messageText = smsMessage.getString("message");
		if (smsMessage.getString("attachments_uuid").length()>0)
		{
			// append attachment urls
			SqliteTableHelper helper = new SqliteTableHelper(context, parent);
			DataMap record = helper.findByColumn("uuid_field", smsMessage.getString("attachments_uuid"));

			if (record!=null)
			{
				ArrayList<DataMap> attachments = record.getRecords("data_field");
				for (DataMap item : attachments)
				{
					FileInfo file = new FileInfo();
					file.fromMap(item);
					if (file.mimeType.startsWith("image"))
					{
						messageText = messageText + " " + file.remoteUrl + " ";
					}else
					{
						messageText = messageText + " " + file.remoteUrl + " ";
					}
				}
			}

		}
		return messageText;
	}

	/**
	 * Utility method, posts a message toast on the main thread.
	 */
	private void postToast(String title, String message)
	{
		handler.post(new MessagePostTask(this, title, message));
	}

}
