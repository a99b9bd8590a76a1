/*
 * Handles WAP push broadcasts that carry MMS data. It parses the raw PDU from the data extra,
 * dumps it to external storage in debuggable builds, and queues the download for notification
 * PDUs. handleNotification extracts the content location, transaction id, expiry and sender, and
 * swaps the sender number for a contact display name when one is stored. It then posts a
 * RECORD_UPDATE_OR_INSERT on the MMS push table with a TASK_PROCESS_MMS_QUE task carrying the
 * proxy and port settings. If the MMSC or own-number settings look unset, it also posts a
 * notification offering the setup wizard. handleNotification relies on the context field that
 * onReceive sets first.
 */
package uk.co.beltavex.smartmessenger.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.simonvt.menudrawer.AppHelpers;

import org.apache.commons.io.FileUtils;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.event.ErrorMessage;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.mms.pdu.RetrieveConf;
import uk.co.beltavex.androidlibrary.mms.pdu.MmsAddress;
import uk.co.beltavex.androidlibrary.mms.pdu.GenericPdu;
import uk.co.beltavex.androidlibrary.mms.pdu.NotificationInd;
import uk.co.beltavex.androidlibrary.mms.pdu.PduParser;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.menu.AppManager;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

public class SM_broadcast_receiver_mms extends BroadcastReceiver {

    private Bundle extras;
    private boolean debuggable;
    private SecurePreferences settings;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context =context;

        // FLAG_DEBUGGABLE is set for debug builds, so the PDU dump below happens only there.
        debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        extras = intent.getExtras();

        String action = intent.getAction();

        settings = SecurePreferences.getInstance();

        // The two push action names are matched by substring, and only the MMS content type
        // continues. getType is called directly, so a matching push without a MIME type throws
        // here.
        if ((action.contains("Telephony.WAP_PUSH_RECEIVED") || action.contains("Telephony.WAP_PUSH_DELIVER")) && intent.getType().equals("application/vnd.wap.mms-message")) {

            Object extras1 = extras.get("pduType");
            Object extras2 = extras.get("header");
            byte[] extras3 = intent.getByteArrayExtra("data");
            Object extras4 = extras.get("contentTypeParameters");
            PduParser parser = new PduParser(extras3);
            GenericPdu pdu = parser.parse();

            // Sentinel for a PDU that fails to parse. The dump file is then named with t99999, and
            // neither type branch runs.
            int messageType = 99999;
            if (pdu!=null) { messageType = pdu.getMessageType(); }

            File SDCardDir =  Environment.getExternalStorageDirectory()    ;
            // The temp folder is a resource path appended to the external storage root. It is not
            // created here; FileUtils.writeByteArrayToFile creates missing parent directories
            // itself.
            String folder = SDCardDir + context.getResources().getString(R.string.path_temp);
            String date = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date(System.currentTimeMillis()));
            String msgTypeString = "mms-t"+Integer.toString(messageType);
            // Gives a name such as <folder>/mms-t130-<timestamp>-pdu.data, where the timestamp has
            // second resolution.
            String outPath = folder+"/"+msgTypeString+"-"+date+"-pdu.data";

            if (debuggable)
            {
                try {
                    File destFile = new File(outPath);
                    FileUtils.writeByteArrayToFile(destFile, extras3); // output the PDU for debug purposes

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (messageType==134) { // m-retrieve-conf
                String from = new String(((RetrieveConf) pdu).getSender());
                long sentTime = ((RetrieveConf) pdu).getDate();
            }
            else
                if (messageType==130) { // m-notification-ind
                    // Passes the raw bytes rather than the parsed PDU, so handleNotification
                    // parses them again.
                    handleNotification(extras3);
            }

            int debugMode = settings.getIntOrNegative("DEBUG_MMS_OUTPUTPDU");
        }

    }

    /**
     * Reached only for message type 130, which is what makes the cast to NotificationInd below
     * valid.
     */
    private void handleNotification(byte[] extras3)
    {
        // A separate switch from the debuggable flag. Only a value of 1 writes another copy of the
        // PDU under a fixed debug folder, whose directories are created first.
        int mDebugMode = SecurePreferences.getInstance().getIntOrNegative("MMS_DEBUG_FILEOUT");
        if (mDebugMode==1) {

            String date = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date(System.currentTimeMillis()));
            String outPath = Environment.getExternalStorageDirectory() + "/00_SM_DEBUG/mms-" + date + "-pdu.mms";
            // Strips the file name to get the folder, for example .../00_SM_DEBUG/mms-x-pdu.mms
            // becomes .../00_SM_DEBUG.
            String folder = outPath.substring(0, outPath.lastIndexOf("/"));
            new File(folder).mkdirs();

            try {
                File destFile = new File(outPath);
                FileUtils.writeByteArrayToFile(destFile, extras3); // output the PDU for debug purposes
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        PduParser p = new PduParser(extras3);

        GenericPdu pdu = p.parse();


        MmsAddress from    = pdu.getFrom();
        Integer read    = pdu.getVersion();
        String number = "";
        // number stays empty when the PDU has no From address, and the contact lookup then runs
        // with that empty number.
        if (from!=null) { number = from.getString(); }

        int type    = pdu.getMessageType();
        NotificationInd ind       = (NotificationInd) pdu;
        byte[] subject        = ind.getContentLocation();
        byte[] ctype = ind.getTransactionId();
        // Location and transaction id are byte arrays decoded with the platform default charset,
        // and they are stored in the row as location and tid.
        String uri = new String(ind.getContentLocation());
        String tid = new String(ind.getTransactionId());

        DataMap cursor = new DataMap();
        cursor.put("uuid", AppHelpers.randomId(24));
        cursor.put("type","NOTIFICATION_IND");
        cursor.put("expire", ind.getExpiry());
        cursor.put("location", uri);
        cursor.put("tid", tid);
        cursor.put("status", "WAITING");
        cursor.put("number", number);

        // look up the contact name for the number
        try {
            DataMap msgCursor;

            SchemaFactory factory = new SchemaFactory(context);
            SqliteTableHelper table = new SqliteTableHelper(context,factory.createDbTable("DBTABLE_LOCAL_CONTACTS"));

            // The sender is normalised with AppHelpers.storedNumber and matched against
            // number_formatted. On a match, the number field is replaced by the display name. A
            // lookup error is printed and leaves the raw number in place.
            msgCursor = table.findByColumn("number_formatted", AppHelpers.storedNumber(number));

            if (msgCursor!=null)
            {
                String name = msgCursor.getString("display_name");
                cursor.put("number", name);
            }

        } catch (Exception ex){ex.printStackTrace();}

        SqlOperation query = new SqlOperation();
        query.operation = "RECORD_UPDATE_OR_INSERT";
        query.params = cursor;

        query.listener = new SchemaFactory(context).createDbTable("DBTABLE_LOCAL_MMS_PUSH");
        // The operation is posted with a one-second delay and carries event1 in its tasks list, so
        // the processing task travels with the row rather than being posted separately.
        query.delay= 1000L;

        DataMap m = new DataMap();
        // Proxy and port are read from settings at receive time and serialised into the task
        // params as JSON.
        m.put("PROXY",SecurePreferences.getInstance().getString( "MMS_MMSC_PROXY_ADDRESS"));
        m.put("PORT",SecurePreferences.getInstance().getString("MMS_PORT"));

        String TABLE_INSERT = "DBTABLE_LOCAL_MMS_PUSH";
        new SchemaFactory(context).createDbTable("DBTABLE_LOCAL_MMS_PUSH");

        StatusEvent event1 = new StatusEvent();
        event1.status = 1;  // QUE A MMS FOR PROCESSING
        event1.task = "TASK_PROCESS_MMS_QUE";
        event1.params =  m.toJsonObject();
        event1.key = TABLE_INSERT;
        // payload is the MMS cache directory, built like the temp folder: the external storage
        // root plus a resource path.
        event1.payload = Environment.getExternalStorageDirectory()+
                context.getResources().getString(R.string.path_mms_cache);
        query.tasks.add(event1);

        BusProvider.getBus().post(query);


        boolean abort = false;
        String MMSC = SecurePreferences.getInstance().getStringWithDefault("MMS_MMSC_ADDRESS", "");
        String MMS_NUMBER32 = SecurePreferences.getInstance().getStringWithDefault("MMS_MY_NUMBER", "");

        // Treats an MMSC shorter than 5 characters, or an own number shorter than 3, as unset.
        // Missing settings fall back to empty strings and so always abort.
        if (MMSC.length() < 5 || MMS_NUMBER32.length() < 3) {
            abort = true;
        }


        // The download has already been queued above; this branch only adds the setup prompt.
        if (abort) {

            // offer the MMS setup wizard
            Toast2 event = new Toast2();
            event.type= 1;
            event.color= 34698723;

            event.positiveLabel="MMS setup required";
            event.negativeLabel="Received MMS but no MMSC defined in Settings or Missing number > MMS, would you run the setup wizard?";
            event.iconName = "ICON_WARNING";
            event.dismissable=true;

            // The notification carries the intent that AppManager builds for APP_MMS_WIZARD, and
            // the ErrorMessage it returns is posted on the bus.
            Intent broadcastIntent = (new AppManager(context)).createIntent("APP_MMS_WIZARD");
            ErrorMessage event2 = AppHelpers.notification(context, 3495734,
                    R.drawable.ic_launcher, R.drawable.ic_launcher,
                    "No MMS settings, but new MMS detected",
                    "No MMSC defined in Settings > MMS, would you run the setup wizard?",broadcastIntent);
            BusProvider.getBus().post(event2);

        }

    }

}
