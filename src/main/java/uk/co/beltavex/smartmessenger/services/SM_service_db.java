package uk.co.beltavex.smartmessenger.services;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import uk.co.beltavex.androidlibrary.app.BaseApplication;
import uk.co.beltavex.androidlibrary.database.MessageBuilder;
import uk.co.beltavex.androidlibrary.database.SqlClient;
import uk.co.beltavex.androidlibrary.event.ActionRequest;
import uk.co.beltavex.androidlibrary.event.Builder;
import uk.co.beltavex.androidlibrary.event.Counter;
import uk.co.beltavex.androidlibrary.event.DownloadEvent;
import uk.co.beltavex.androidlibrary.event.ErrorMessage;
import uk.co.beltavex.androidlibrary.event.Holder;
import uk.co.beltavex.androidlibrary.event.Link;
import uk.co.beltavex.androidlibrary.event.Marker;
import uk.co.beltavex.androidlibrary.event.MmsSavedEvent;
import uk.co.beltavex.androidlibrary.event.Option;
import uk.co.beltavex.androidlibrary.event.RefreshEvent;
import uk.co.beltavex.androidlibrary.event.Scale;
import uk.co.beltavex.androidlibrary.event.Settings2;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.Status;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.event.Tag;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.services.DatabaseService;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.menu.AppManager;
import uk.co.beltavex.smartmessenger.menu.BackupProvider;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.menu.StoragePaths;
import uk.co.beltavex.smartmessenger.processing.SM_message_mms_processing;

public class SM_service_db extends DatabaseService {

    private ContactsChangeObserver contactObserver;



    @Subscribe
    public void subscribe_event_udd_vote(Holder event) {

        SqlClient sqlClient = new SqlClient(this);
        // Vote registration runs on its own thread, not on the thread that delivered the event.
        new Thread(new VoteRegistrationTask(this, event, sqlClient)).start();

    }


    @Subscribe
    public void subscribe_mmsProcess(MmsSavedEvent mmsSavedEvent) {
        Intent intent = new Intent(this, SM_message_mms_processing.class);
        intent.putExtra("PATH", mmsSavedEvent.path);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);
    }

    /**
     * Builds the message notification. Each flag on the event adds one action or button.
     */
    @Subscribe
    public void subscrive_messagenotification(Settings2 heading) {
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setTitle(heading.title);
        if (heading.enabled) {
            errorMessage.addAction(new AppManager(this).createIntent("APP_MESSAGES_SUMMARY"));

            Intent intent = new AppManager(this).createIntent("APP_MESSAGES_CHAT");
            intent.putExtra("RECORD",  heading.record.toJsonObject());
            // The chat intent carries this notification's id alongside the record.
            intent.putExtra("NOTIFICATION_CANCEL",  errorMessage.notificationId);
            errorMessage.addAction(intent);
        }
        if (heading.checked) {
            // The stored number is trimmed so surrounding whitespace does not end up in the tel:
            // URI.
            String uriString = "tel:" + heading.record.getString("person_number").trim();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uriString));
            errorMessage.addButton("", ThemeManager.getInstance().getResourceIdOrDefault("ICON_PHONE"), intent, 0);
        }

        QueryDefinition localMessagesTable = new SchemaFactory(this).createDbTable("DBTABLE_LOCAL_MESSAGES");
        if (heading.selected) {

            Intent intent = new Intent();
            intent.setAction("uk.co.beltavex.broadcast.BROADCAST_BUSMESSAGE_DB_RAW");
            SqlOperation buynowOperation = new SqlOperation();
            buynowOperation.operation = "EXECUTE_SQL_RAW";
            // Single quotes in the uuid are doubled so the value stays one SQL string literal,
            // e.g. a'b becomes 'a''b'.
            buynowOperation.rawSql = " UPDATE " + localMessagesTable.getFilter() + " SET read = 1 WHERE uuid IN ('" + String.valueOf(heading.record.getString("uuid")).replace("'", "''") + "') ";
            buynowOperation.tableId = localMessagesTable.getName();
            intent.putExtra("EVENT", buynowOperation.serialize());
            intent.putExtra("NOTIFICATION_ID", errorMessage.notificationId);
            errorMessage.addButton("", ThemeManager.getInstance().getResourceIdOrDefault("ICON_TICK"), intent, 1);

        }
        if (heading.dismissable) {
            Intent intent = new AppManager(this).createIntent("APP_POPUP_QUICK_REPLY");
            // The action is the person number, so reply intents for different contacts differ
            // under Intent.filterEquals, which ignores extras.
            intent.setAction(heading.record.getString("person_number"));
            intent.putExtra("RECORD",  heading.record.toJsonObject());
            intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("FFFFFFFFFFFF",  "dfjshdjfhsdfjhsdjghsdjfhjds hsdjfh dsjf");
            errorMessage.addButton("", ThemeManager.getInstance().getResourceIdOrDefault("ICON_MSG_REPLY"), intent, 0);
        }

        if (heading.showIcon) {
            errorMessage.label = heading.label;
        }
        errorMessage.body = heading.subtitle;
        errorMessage.heading = heading.message;
        errorMessage.icon = R.drawable.ic_launcher;


        if (heading.cancelable) {
            // A url of two characters or fewer, including an empty one, falls back to the default
            // contact picture. Non-cancelable events always use the default.
            if (heading.url.length() > 2) {
                errorMessage.setContactImage(this, heading.url);

            } else {
                errorMessage.setContactImage(this, R.drawable.ic_contact_picture);
            }
        } else {
            errorMessage.setContactImage(this, R.drawable.ic_contact_picture);
        }


        // Width, height and padding are copied only for expanded notifications.
        if (heading.expanded) {
            errorMessage.expanded = true;
            try {
                errorMessage.width = heading.width;
                errorMessage.height = heading.height;
                errorMessage.padding = heading.padding;
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        BusProvider.getBus().post(errorMessage);
    }


    @Subscribe
    public void subscribe_forwardReply(Option event) {
        DataMap session = DataMap.fromJson(event.record.toJsonObject());
        QueryDefinition localMessagesTable = new SchemaFactory(this).createDbTable("DBTABLE_LOCAL_MESSAGES");

        session.put("uuid", net.simonvt.menudrawer.AppHelpers.randomId(32));
        session.put("type", "SMS");
        session.put("source", "SMS");
        session.put("direction", "1");
        session.put("read", "1");
        session.put("status", "15");
        session.put("message", event.name);

        SqlOperation forwardSqlOperation = new SqlOperation();
        forwardSqlOperation.operation = "RECORD_SAVE";
        forwardSqlOperation.listener = new SchemaFactory(this).createDbTable("DBTABLE_LOCAL_MESSAGES");
        forwardSqlOperation.params = session;

        // Alerts to show
        StatusEvent status = new MessageBuilder(this).build(null, session, localMessagesTable);


        // Prepare Command
        forwardSqlOperation.events.add(status);


        // When enabled, the alert travels with the save operation. Otherwise only the alert is
        // posted and no record is saved.
        if (event.enabled) {
            BusProvider.getBus().post(forwardSqlOperation);
        } else {
            BusProvider.getBus().post(status);
        }




    }

    @Subscribe
    public void subscribe_quickReply(Tag event) {
        Intent intent = new AppManager(this).createIntent("APP_POPUP_QUICK_REPLY");
        intent.setAction(event.text);
        intent.putExtra("RECORD", event.record.toJsonObject());
        // NEW_TASK is required to start an activity from a service context. NO_HISTORY keeps the
        // popup out of the back stack once it is left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }


    @Subscribe
    public void subscribe_logToServer(ActionRequest event) {
        runInBackground(event);
    }



    @Subscribe
    public void subscribe_sound(Counter event) {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        MediaPlayer player = MediaPlayer.create(this, Uri.parse(event.name));
        // The repeat count is held in a one-element array so it is shared by reference with the
        // completion listener.
        final int[] repeats = new int[] {event.count};
        // Sound plays only in normal ringer mode, and only if the player could be created. Silent
        // and vibrate modes skip playback.
        switch( audio.getRingerMode() ){
            case AudioManager.RINGER_MODE_NORMAL:
                if (player != null) {
                    player.setOnCompletionListener(new PlaybackRepeater(this, repeats));
                    player.start();
                }
                break;
            default:
                if (player != null) {
                    player.release();
                }
                break;
        }
    }

    @Subscribe
    public void subscribe_vibrate(Scale event) {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Vibrator vibs = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Width 1 gives a single vibration of scale seconds, e.g. 1.5 gives 1500 ms. Width 2 gives
        // a pattern. Any other width does nothing.
        if (event.width == 1) {
            long millisecondsToVibrate =  (long) (event.scale * 1000.0);
            // Vibration happens in vibrate and normal ringer modes, never in silent mode.
            switch( audio.getRingerMode() ){
                case AudioManager.RINGER_MODE_VIBRATE:
                    vibs.vibrate(millisecondsToVibrate);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    vibs.vibrate(millisecondsToVibrate);
                    break;
            }
        } else if (event.width == 2) {
            // The pattern is space-separated milliseconds, e.g. "0 200 100 300" gives [0, 200,
            // 100, 300] with a total of 600.
            String[] splArr = event.unit.split(" ");
            long[] lArr = new long[splArr.length];
            Long totalTime = 0L;
            for (int i = 0; i < lArr.length; ++i)
            {
                try
                {
                    String trim = splArr[i].trim();
                    // Blank pieces left by repeated spaces stay 0 and add nothing to the total. A
                    // non-numeric piece posts an error and also stays 0, and the loop continues.
                    if (trim.length() > 0) {
                        lArr[i] = Long.parseLong(trim);
                        totalTime = totalTime + lArr[i];
                    }
                }
                catch (NumberFormatException e)
                {
                    ErrorMessage notification = new ErrorMessage();
                    notification.heading = "Error";
                    notification.body = "Vibrate pattern error!";
                    postEvent(notification);

                }
            }
            // Patterns totalling 4000 ms or more are rejected with a notification and never
            // played.
            if (totalTime < 4000) {
                switch( audio.getRingerMode() ){
                    case AudioManager.RINGER_MODE_VIBRATE:
                        // A repeat index of -1 plays the pattern once.
                        vibs.vibrate(lArr, -1);
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        vibs.vibrate(lArr, -1);
                        break;
                }

            } else {
                ErrorMessage notification = new ErrorMessage();
                notification.heading = "Error";
                notification.body = "Vibrate pattern too long! Current limit is 3 seconds";
                BusProvider.getBus().post(notification);


            }


        }
    }

    @Subscribe
    public void subscribe_dbcode(Marker toast) {
        // The event's index is used as the Toast duration.
        Toast.makeText(this, toast.key, toast.index).show();
    }



    @Subscribe
    public void subscribe_dbcode(Status event) {
        onSyncStatus(event);
    }


    @Subscribe
    public void subscribe_databaseSync(Builder event) {
        enqueueSync(event);
    }

    @Override
    public final void onLoad() {
        new Thread(new NoOpTask(this)).start();
    }

    @Override
    public final QueryDefinition getTableDefinition(String tableId) {
        return new SchemaFactory(this).createDbTable(tableId);
    }


    @Subscribe
    public void subscribe_database(SqlOperation sqlTask) {
        if ("RECORD_SAVE_FROM_EDITOR".equals(sqlTask.operation)) {
            DebugLog.getInstance().log(this,"DDD","========================SUBSCRIBE RECEIVED");
        }
        addPendingTask(sqlTask);
    }





    @Override
    public final void onBeforeSync() {
    }

    @Override
    public final void onInitialise() {
        // Test builds dispatch maintenance on every initialisation, before the sync-setting check
        // below.
        if(BaseApplication.isTestBuild()) {
            dispatchPendingTasks();
        }

        // Outside test builds the task only runs when theme sync is enabled
        if(!BaseApplication.isTestBuild() && SecurePreferences.getInstance().getInt("SYSTEM_SYNC_THEMES",0)!=1) {
            return;
        }
        // Contacts sync runs on its own thread.
        new Thread(new ContactsSyncTask(this, this)).start();
    }

    @Subscribe
    public void subscribe_backup(Link event) {
        // The backups screen posts its one Link on each click: each backup starts it afresh, and
        // marks it handled for the screen's own Link handlers.
        event.messages.clear();
        event.events.clear();
        event.handledAt = System.currentTimeMillis();
        String filename = "SM-backup_" + net.simonvt.menudrawer.AppHelpers.formatNow("yyyy-MM-dd_HH-mm-ss") + ".smbackup";
        // The title becomes the full temp path and is reused below as the upload file name.
        event.title = StoragePaths.tempPath + filename;

        ErrorMessage startNotification = new ErrorMessage();
        startNotification.heading = "Backup";
        startNotification.body = "Creating Backup";
        // All three backup notifications share one notificationId, so the stages refer to the same
        // notification.
        startNotification.notificationId = 6857456;
        event.messages.add(startNotification);


        try {
            event.main = new BackupProvider(this).createBackup();
        } catch (RuntimeException e) {
            // the backup file could not be written: nothing is uploaded or reported complete
            e.printStackTrace();
            return;
        }

        new RefreshEvent().table = new SchemaFactory(this).createDbTable("DBTABLE_SYNC_GDRIVE_BACKUPS").getSortOrder();

        DownloadEvent uploadEvent = new DownloadEvent();
        uploadEvent.fileName = event.title;
        uploadEvent.folder = "SM_Resource/SM_Backups";

        ErrorMessage startUploadNotification = new ErrorMessage();
        startUploadNotification.heading = "Backup";
        startUploadNotification.body = "Uploading Backup";
        startUploadNotification.notificationId = 6857456;
        uploadEvent.messages.add(startUploadNotification);

        ErrorMessage endUploadNotification = new ErrorMessage();
        endUploadNotification.heading = "Backup";
        endUploadNotification.body = "Backup Complete";
        endUploadNotification.notificationId = 6857456;
        // once uploaded, the backups list is synced with the Drive folder, so it shows the new file
        SqlOperation sync = new SqlOperation();
        sync.operation = "REMOTE_SYNC_GDRIVE";
        sync.tableId = "DBTABLE_SYNC_GDRIVE_BACKUPS";
        uploadEvent.events.add(sync);
        uploadEvent.events.add(endUploadNotification);

        // The upload is attached to the backup event as a follow-up and queued together with it.
        event.events.add(uploadEvent);

        enqueueBackup(event);
    }



    void dispatchPendingTasks() {
        new Thread(new DatabaseMaintenanceTask(this)).start();

    }

    public static void scheduleSecurityCheck() {
        File mVCard = new File(Environment.getExternalStorageDirectory()+"/pdu.mms");
        if( mVCard.exists() ) {
            try {
                FileUtils.readFileToByteArray(mVCard);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void testFunction(Option event) {
        Toast2 toast2 = new Toast2();
        toast2.type = Toast.LENGTH_LONG;
        toast2.color = 34698723;
        toast2.positiveLabel = "No MMS settings, but new MMS detected";
        toast2.negativeLabel = "No MMSC defined in Settings or Missing number > MMS, would you run the setup wizard?" ;
        toast2.iconName = "ICON_WARNING";
        toast2.dismissable = true;
        Intent launchIntent = new AppManager(getApplicationContext()).createIntent("APP_MMS_WIZARD");
        ErrorMessage notification = net.simonvt.menudrawer.AppHelpers.notification(getApplication(), 3495734, R.drawable.ic_launcher, R.drawable.ic_launcher, "No MMS settings, but new MMS detected", "No MMSC defined in Settings > MMS, would you run the setup wizard?", launchIntent);
        BusProvider.getBus().post(notification);
    }

    @Override
    public final String getTag() {
        new SchemaFactory(getApplicationContext());
        return "http://smartmessenger.example/_app/webservice/";
    }

    @Override
    public final void onAfterSync() {
        // Create Internal Object Observers
        if (contactObserver==null) {
            this.contactObserver = new ContactsChangeObserver(this);
        }

        // Register Observers


        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this.contactObserver);
    }

    @Override
    public final void onCleanup() {
        // A service that never reached onAfterSync has no observer to unregister.
        if (this.contactObserver!=null) {
            getContentResolver().unregisterContentObserver(this.contactObserver);
        }
    }
}
