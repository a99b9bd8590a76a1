package uk.co.beltavex.androidlibrary.backup;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.event.MmsSavedEvent;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.net.HttpUtils;
import uk.co.beltavex.androidlibrary.misc.Settings2;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.net.NetworkConnector;

public final class MmsManager {
    Context context;
    NetworkConnector storage;
    public MmsManager(Context context) {
        this.context = context;
        Settings2 settings = new Settings2();
        this.storage = new NetworkConnector(this.context);
    }
    static StatusEvent makeItem(int code, String name) {
        StatusEvent item = new StatusEvent();
        item.uuid = name;
        item.status = code;
        return item;
    }
    public final void downloadMms(final DataMap record, final StatusEvent status, final String path) {
        if (record == null || !record.hasEntries()){
            makeItem(3, status.uuid);
        }
        else
        {
            SecurePreferences prefs = SecurePreferences.getInstance();
            boolean useWifi = prefs.getInt("MMS_WIFI", 0) != 1;
            storage.refreshState();
            storage.startConnection(useWifi, new Handler.Callback() {

                @Override
                public final boolean handleMessage(Message message) {
                    downloadAsync(record, status, path);
                    return false;
                }
            });
        }
    }
    public final void downloadAsync(final DataMap record, final StatusEvent status, final String path) {
        new Thread(new Runnable(){
            public final void run() {
                SecurePreferences prefs = SecurePreferences.getInstance();
                String mmsc = prefs.getString("MMS_MMSC_PROXY_ADDRESS");
                SecurePreferences prefs2 = SecurePreferences.getInstance();
                int mmPort = prefs2.getInt("MMS_PORT", 80);
                String url = record.getString("location");
                byte[] result = null;
                try{
                    result = HttpUtils.executeRequest(context, url, null, 2, !TextUtils.isEmpty(mmsc), mmsc, mmPort, null);
                }
                catch (Exception e){
                    e.printStackTrace();
                    DebugLog.getInstance().log(this, "dowload mms from mmsc ERROR", e.getMessage());
                    SecurePreferences prefs3 = SecurePreferences.getInstance();
                    if (prefs3.getInt("ERROR_POPUPS", 1) == 1) {
                        Toast2 toast = new Toast2();
                        toast.positiveLabel = "MMS error";
                        toast.negativeLabel = e.getMessage();
                        BusProvider.getBus().post(toast);
                    }
                    int originalAttempts = 0;
                    if (record.getString("attempts").length() > 0) {
                        try {
                            originalAttempts = Integer.parseInt(record.getString("attempts"));
                        }
                        catch (Exception e22){
                            e22.printStackTrace();
                        }
                    }
                    int attempts2 = originalAttempts + 1;
                    SqlOperation rop = new SqlOperation();
                    rop.operation = "RECORD_UPDATE";
                    record.putInt("attempts", attempts2);
                    if (attempts2 > 20) {
                        record.put("status", "FAILED");
                    }
                    else{
                        record.put("status", "RETRY");
                    }
                    rop.params = record;
                    rop.tableId = status.key;
                    BusProvider.getBus().post(rop);
                    BusProvider.getBus().post(makeItem(10, status.uuid));
                    return;
                }
                if (result != null) {
                    if (result.length != 0) {
                        if (result.length > 2) {
                            DebugLog.getInstance().log(this, "", "");
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                        String dest_path = sdf.format(new Date(System.currentTimeMillis()));
                        String destination = (new StringBuilder()).append(path).append("/").append("mms-").append(dest_path).append("-").append("content").append(".").append("mms").toString();
                        SecurePreferences prefs4 = SecurePreferences.getInstance();
                        if (prefs4.getIntOrNegative("MMS_DEBUG_FILEOUT") == 1) {
                            String destination2 = (new StringBuilder()).append(Environment.getExternalStorageDirectory()).append("/00_SM_DEBUG/").append("mms-").append(dest_path).append("-").append("pdu").append(".").append("mms").toString();
                            try {
                                FileUtils.writeByteArrayToFile(new File(destination2), result);
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            FileUtils.writeByteArrayToFile(new File(destination), result);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            storage.restoreNetwork();
                            DebugLog.getInstance().log(this, "save mms binary ERROR", e.getMessage());
                            BusProvider.getBus().post(makeItem(10, status.uuid));
                            return;
                        }
                        SqlOperation rec = new SqlOperation();
                        rec.operation = "RECORD_UPDATE";
                        record.put("status", "DONE");
                        record.put("download", destination);
                        rec.params = record;
                        rec.tableId = status.key;
                        rec.followUps.add(makeItem(3, status.uuid));
                        StatusEvent statusItem = new StatusEvent();
                        statusItem.module = statusItem.module + " module_util_mms ";
                        statusItem.status = 1;
                        statusItem.task = "TASK_PROCESS_MMS_QUE";
                        statusItem.params = status.params;
                        statusItem.key = status.key;
                        statusItem.payload = status.payload;
                        statusItem.delay = 5000;
                        rec.followUps.add(statusItem);
                        BusProvider.getBus().post(rec);
                        MmsSavedEvent mmsSavedEvent = new MmsSavedEvent();
                        mmsSavedEvent.path = destination;
                        BusProvider.getBus().post(mmsSavedEvent);
                        storage.restoreNetwork();
                        return;
                    }
                }
                BusProvider.getBus().post(makeItem(10, status.uuid));
            }
        }).start();
    }
}
