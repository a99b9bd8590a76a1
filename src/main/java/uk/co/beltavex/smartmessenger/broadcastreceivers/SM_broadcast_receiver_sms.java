/*
 * Handles incoming SMS broadcasts. It first makes sure the app's services are running. When the
 * GLOBAL_ENABLED setting is not 0, it rebuilds the message from its PDUs and decides whether to
 * stop the broadcast from reaching other receivers. It then hands the original extras to the SMS
 * processing service. The abort decision is made inside onReceive because abortBroadcast only
 * takes effect while this receiver is handling an ordered broadcast.
 */
package uk.co.beltavex.smartmessenger.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.database.DateStamp;
import uk.co.beltavex.androidlibrary.database.ValueFormatter;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.ServiceStarter;
import uk.co.beltavex.smartmessenger.processing.SM_message_sms_processing;
import uk.co.beltavex.smartmessenger.processing.RuleMatcher;

public class SM_broadcast_receiver_sms extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        DebugLog.getInstance().log(this, "SM_SERVICE", "SM_broadcast_receiver_sms:onReceive");
        Bundle bundle = intent.getExtras();

        // The instances are discarded, so only what their constructors do with the context matters
        // here.
        new DateStamp(context);
        new ValueFormatter(context);

        ServiceStarter.startServices(context);

        // A missing setting defaults to enabled; only the exact string 0 skips all filtering and
        // processing.
        String state = SecurePreferences.getInstance().getStringWithDefault("GLOBAL_ENABLED", "1");

        if (!state.contentEquals("0"))
        {

            SmsMessage[] messages = null;
            if (bundle != null) {

                // Each element is one PDU; a long message arrives as several parts, which are
                // joined below.
                Object[] pdus = (Object[]) bundle.get("pdus");
                messages = new SmsMessage[pdus.length];

                for (int i = 0; i < pdus.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }

                ArrayList<SmsMessage> smsMessages = new ArrayList<SmsMessage>();
                for (int i = 0; i < messages.length; i++) {
                    smsMessages.add(messages[i]);
                }

                String OPERATION = SecurePreferences.getInstance().getString("OPERATION_TYPE");
                // The sender comes from the first part only, while the body joins every non-null
                // part body in order.
                String address = smsMessages.get(0).getDisplayOriginatingAddress();
                StringBuilder bodyBuilder = new StringBuilder();
                for (SmsMessage part : smsMessages) {
                    String partBody = part.getDisplayMessageBody();
                    if (partBody != null) {
                        bodyBuilder.append(partBody);
                    }
                }
                String body = bodyBuilder.toString();

                String savedAction = new RuleMatcher(context).findBroadcastAbort(address,body);

                // The three listed operation modes always abort. In any other mode, only a BLOCK
                // result from RuleMatcher aborts, and PASS or a null result lets the message
                // through to other apps.
                if (OPERATION.contentEquals("PROCESS") ||
                    OPERATION.contentEquals("IGNORE") ||
                    OPERATION.contentEquals("IGNORE_REJECT")
                    )
                {
                    abortBroadcast();
                }
                else
                {
                    if (savedAction != null && savedAction.contentEquals("BLOCK"))
                    {
                        abortBroadcast();
                    }
                    else
                    {
                        if (savedAction != null && savedAction.contentEquals("PASS"))
                        {
                        }
                    }
                }

                // PROCESS ROUTING IN THE BACKGROUND
                Intent processIntent = new Intent(context, SM_message_sms_processing.class);
                processIntent.putExtra("BUNDLE", bundle );
                processIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(processIntent);
            }
        }
    }

}
