/*
 * Receives incoming SMS broadcasts, rebuilds the message text from its PDUs and decides whether to
 * abort the broadcast, then hands the raw extras to SM_message_sms_processing for storage. The
 * GLOBAL_ENABLED preference gates everything after services are started: when it is "0", nothing
 * is aborted or forwarded. Aborting is decided first by the OPERATION_TYPE preference, and only
 * otherwise by the RuleMatcher verdict for the sender and joined text.
 */
package uk.co.beltavex.smartmessenger.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.DateStamp;
import uk.co.beltavex.androidlibrary.database.ValueFormatter;
import uk.co.beltavex.smartmessenger.ServiceStarter;
import uk.co.beltavex.smartmessenger.processing.RuleMatcher;
import uk.co.beltavex.smartmessenger.processing.SM_message_sms_processing;

public class SM_broadcast_receiver_sms_kk extends BroadcastReceiver {

	private ValueFormatter contactLookup;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		DebugLog.getInstance().log(this, "SM_SERVICE", "SM_broadcast_receiver_sms:onReceive");
		Bundle extras = intent.getExtras();
		
		new DateStamp(context);
		
		contactLookup = new ValueFormatter(context);
		
		ServiceStarter.startServices(context);
		
		SecurePreferences.getInstance();
		// Only the exact value "0" disables handling; any other stored value, including an empty
		// string, lets the message go on to the checks below.
		String enabledGlobal = SecurePreferences.getString("GLOBAL_ENABLED");
		
		if (!enabledGlobal.contentEquals("0")) {
			
			if (extras != null) {
	
				Object[] pdus = (Object[]) extras.get("pdus");
		
				SmsMessage[] messages = new SmsMessage[pdus.length];
				for (int i = 0; i < pdus.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
				
				ArrayList<SmsMessage> messageList = new ArrayList<SmsMessage>();
				for (int i = 0; i < messages.length; i++) {
					messageList.add(messages[i]);
				}
				
				SecurePreferences.getInstance();
				String operation = SecurePreferences.getString("OPERATION_TYPE");
				
				// The sender is read from the first PDU alone, so at least one PDU must be present
				// and all parts are taken to share one originating address.
				String messageNoverified = messageList.get(0).getDisplayOriginatingAddress();
				contactLookup.formatValue(messageNoverified, 56875673);
				String message = "";
				// Parts are joined in PDU order with no separator, so parts "Hel" and "lo" are
				// matched as "Hello"; a part with a null body adds nothing.
				for (SmsMessage part : messageList) {
					if (part.getDisplayMessageBody() != null) message += part.getDisplayMessageBody();
				}
	
				RuleMatcher ruleMatcher = new RuleMatcher(context);
				String messageAction = ruleMatcher.findBroadcastAbort(messageNoverified, message);
	
	    		
	    		// These operation modes abort every message whatever the rules say; abortBroadcast
	    		// only takes effect when the broadcast is ordered.
	    		if (operation.contentEquals("PROCESS") || operation.contentEquals("IGNORE") || operation.contentEquals("IGNORE_REJECT")) {
	    			abortBroadcast();
	    		} else if (messageAction != null) {
					if (messageAction.contentEquals("BLOCK")) {
						abortBroadcast();
					} else if (messageAction.contentEquals("PASS")) {
					
					}
				} 
	
			}
	
			// The whole extras bundle, PDUs included, is forwarded under "BUNDLE", so the service
			// parses the PDUs again itself.
			Intent serivceIntent = new Intent(context, SM_message_sms_processing.class);
			serivceIntent.putExtra("BUNDLE", extras);
			serivceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(serivceIntent);
		}
	}
}
