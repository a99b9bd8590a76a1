/*
 * Runs the app's start-up work, chosen by the mode of the DelayedEvent passed to runStartup.
 * Depending on the mode, it records daily usage and decides whether to show an ad, or starts a
 * maintenance service and runs a batch of sync tasks when the app version changed or the sync
 * interval has passed. Many tasks post SqlOperation, StatusEvent, Toast2, FragmentActionEvent or
 * DialogConfig objects on the shared bus instead of doing the work themselves. Others read local
 * copies of remote tables through SqlClient and write the results into SecurePreferences. The
 * instance keeps the Context from runStartup and the app version code, which checkAnnouncements
 * sets and checkMinVersion reads.
 */
package uk.co.beltavex.smartmessenger.sync;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.simonvt.menudrawer.AppHelpers;

import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.database.SqlClient;
import uk.co.beltavex.androidlibrary.event.FragmentActionEvent;
import uk.co.beltavex.androidlibrary.event.DialogConfig;
import uk.co.beltavex.androidlibrary.event.DelayedEvent;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.event.Pairs;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.gcm.GcmServerUtils;
import uk.co.beltavex.androidlibrary.app.BaseApplication;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.processing.ActionProcessor;
import uk.co.beltavex.smartmessenger.R;

public final class SyncManager {

    /**
     * Created on first use by saveInfluenceRanking and reused on later syncs through the same
     * instance.
     */
    private GcmServerUtils rankingTracker;
    /**
     * Set by runStartup; every instance method that reads packages or resources or starts a
     * service depends on it.
     */
    private Context context;
    private static String lastAnnounceKey = "LAST_ANNOUNCE";
    /**
     * Also set by runStartup; checkAds uses it for the encrypted ad settings and the ad counters.
     */
    private SecurePreferences prefs = null;
    /**
     * Preference keys for the time of the last full sync, in milliseconds, and for the sync
     * interval, in minutes.
     */
    private String lastTtsKey = "TTAS_LAST";
    private String ttsIntervalKey = "TTS_INTERVAL";
    /**
     * Preference key for the last version code seen by isTtsDue.
     */
    private String appVerKey = "APP_VER";
    /**
     * Holds 9999 until checkAnnouncements stores the installed version code. checkMinVersion
     * compares against this field, so it must run after checkAnnouncements, as runSyncTasks orders
     * them.
     */
    private int appVersionCode = 9999;
    /**
     * Preference keys for ad pacing: starts since the last ad, ads shown today, and the date those
     * counters belong to.
     */
    private static String startFreqKey = "START_FREQ";
    private static String adsShownTodayKey = "ADS_SHOWNTODAY";
    private static String adsDateKey = "ADS_DATE";

    /**
     * Dispatches on delayedEvent.mode. Mode 1 tracks usage and checks ads; mode 0 starts the
     * maintenance service and runs the full sync when due; mode 10 only starts the maintenance
     * service. A null event or any other mode does none of these. Afterwards, unless a full sync
     * ran, the one-time start checks below run.
     */
    public final void runStartup(Context context, DelayedEvent delayedEvent){
        this.context = context;
        prefs = SecurePreferences.getInstance();
        boolean isTtsClear = false;

        if (delayedEvent != null && delayedEvent.mode == 1){
            DebugLog.getInstance().log(this, "=========","measureUse:START");
            trackDailyUsage();
            DebugLog.getInstance().log(this, "=========","ADS");
            checkAds();
        }else if (delayedEvent != null && delayedEvent.mode == 0){
            startMaintenanceService();
            // A test build forces the full sync on every mode 0 start, whatever the interval.
            if (isTtsDue() || BaseApplication.isTestBuild()){
                DebugLog.getInstance().log(this, "=========","TTS");
                // The time is saved before the tasks run, so the interval counts from when the
                // sync began, and a task that throws does not make the next start sync again
                // early.
                SecurePreferences.getInstance().putLong(lastTtsKey, System.currentTimeMillis());
                runSyncTasks();
                isTtsClear = true;
            }else{
                DebugLog.getInstance().log(this, "=========","TTS skipping full");
            }
        }else{
            if (delayedEvent != null && delayedEvent.mode == 10){
                startMaintenanceService();
            }
        }

        // After a full sync these checks are skipped, since runSyncTasks already checked
        // announcements. Each flag defaults to true and is set to false after its check, so each
        // check runs only while its flag is still true.
        if (!isTtsClear){
            // This flag is only cleared here; no work is tied to it.
            if (SecurePreferences.getInstance().getBoolean("START_CHECK_GCM_UDD", true)){
                SecurePreferences.getInstance().putBoolean("START_CHECK_GCM_UDD", false);
            }

            if (SecurePreferences.getInstance().getBoolean("START_CHECK_ANNOUNCEMENT", true)) {
                checkAnnouncements();
                SecurePreferences.getInstance().putBoolean("START_CHECK_ANNOUNCEMENT", false);
            }

            if (SecurePreferences.getInstance().getBoolean("START_CHECK_AD", true)) {
                checkAds();
                SecurePreferences.getInstance().putBoolean("START_CHECK_AD", false);
            }
        }

        DebugLog.getInstance().log(this, "=========","DONE");
    }

    /**
     * Due when the installed version code differs from the stored one, or when more than the
     * stored interval (default 10 minutes) has passed since the last sync. Both branches store the
     * current version code, so a version change makes the sync due only once.
     */
    private boolean isTtsDue(){
        boolean due = false;
        int appVerPreset = SecurePreferences.getInstance().getInt(appVerKey, 0);
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        if (packageInfo.versionCode != appVerPreset){
            // a new version syncs once; the next starts wait for the interval
            SecurePreferences.getInstance().putInt(appVerKey, packageInfo.versionCode);
            due = true;
        }else{
            SecurePreferences.getInstance().putInt(appVerKey, packageInfo.versionCode);
            //==== app version has remained the same, check if the sync interval has elapsed ====
            int interval = SecurePreferences.getInstance().getInt(ttsIntervalKey, 10);
            long lastRun = SecurePreferences.getInstance().getLong(lastTtsKey, 0L);
            long now = System.currentTimeMillis();
            // Whole minutes since the last sync. With no stored time, lastRun is 0, which makes
            // the difference huge and the sync due. Example: with interval 10, a sync 10.9 minutes
            // ago gives 10, not due; one 11 minutes ago gives 11, due.
            int diffMins = (int) ((now - lastRun) / 1000 / 60);
            if (diffMins > interval){
                due = true;
            }
        }

        return due;
    }

    /**
     * Order matters here: checkAnnouncements sets appVersionCode before checkMinVersion reads it.
     * The purchase and theme syncs only post operations, carrying delay values of 1500 and 2000.
     */
    private void runSyncTasks(){
        syncPurchases();
        saveInfluenceRanking();

        DebugLog.getInstance().log(this, "=========","check_announcements:START");
        checkAnnouncements();
        DebugLog.getInstance().log(this, "=========","check_announcements:DONE");
        DebugLog.getInstance().log(this, "=========","syncThemes:START");
        syncRemoteThemes();
        DebugLog.getInstance().log(this, "=========","syncThemes:DONE");
        DebugLog.getInstance().log(this, "=========","addBlockCheck:START");
        checkAdBlock();
        DebugLog.getInstance().log(this, "=========","addBlockCheck:DONE");
        DebugLog.getInstance().log(this, "=========","remote_prefs:START");
        syncRemotePrefs(context);
        DebugLog.getInstance().log(this, "=========","remote_prefs:DONE");
        DebugLog.getInstance().log(this, "=========","check_version:START");
        checkMinVersion();
        DebugLog.getInstance().log(this, "=========","check_version:DONE");
        DebugLog.getInstance().log(this, "=========","check_mms_que:START");
        checkMmsQueue();
        DebugLog.getInstance().log(this, "=========","check_mms_que:DONE");
    }

    /**
     * Registers through the GcmServerUtils instance, then stores whatever the static fetchRank
     * returns under UDD_INFLUENCE_RANKING.
     */
    private void saveInfluenceRanking(){
        if (rankingTracker == null){
            rankingTracker = new GcmServerUtils(context);
        }

        rankingTracker.register();
        String ranking = GcmServerUtils.fetchRank();
        // save ranking to preferences
        SecurePreferences.getInstance().putString("UDD_INFLUENCE_RANKING", ranking);
    }

    /**
     * Starts SM_maintenance_db with MODE 0; startService returns without waiting for the service's
     * work.
     */
    private void startMaintenanceService(){
        Intent sincService = new Intent(context, SM_maintenance_db.class);
        sincService.putExtra("MODE", 0);
        context.startService(sincService);
    }

    // counts today's views and keeps a daily average over the tracked period
    private static void trackDailyUsage(){
        int periodTotal = 0;
        int daysToTrack = SecurePreferences.getInstance().getInt("UDD_DAYS_TO_TRACK", 10);

        int dayViewCount = SecurePreferences.getInstance().getInt("USEAGE_TODAY_VIEWS", 0);
        // With no stored date, the default is today, so the very first call counts as the same day
        // and today's count goes from 0 to 1.
        String lastDate = SecurePreferences.getInstance().getStringWithDefault("USEAGE_TODAY_DATE", AppHelpers.formatNow("yyyyMMdd"));
        String currentDate = AppHelpers.formatNow("yyyyMMdd");

        if (!lastDate.contentEquals(currentDate)){
            // new day detected, save last day to tracking que, reset today
            SecurePreferences.getInstance().putString("USEAGE_TODAY_DATE", currentDate);
            SecurePreferences.getInstance().addCappedInt("USEAGE_PERIOD_TRACKING", dayViewCount, daysToTrack);
            dayViewCount = 1;
        }else{
            // still the same day just up count
            dayViewCount++;
        }

        SecurePreferences.getInstance().putInt("USEAGE_TODAY_VIEWS", dayViewCount);

        // calculate average from que then save to prefs
        for (Integer count : SecurePreferences.getInstance().getIntList("USEAGE_PERIOD_TRACKING", daysToTrack)){
            periodTotal = count.intValue() + periodTotal;
        }

        // Integer division by daysToTrack, not by the number of stored days, so the average starts
        // low. With the default 10 and two finished days of 20 and 30 views, 50 / 10 gives 5.
        // Today's views count only once the day rolls over.
        int periodAverage = periodTotal / daysToTrack;
        SecurePreferences.getInstance().putInt("USEAGE_DAY_AVERAGE", periodAverage);
    }

    /**
     * Posts a REMOTE_SYNC_ONLINE_TO_LOCAL operation for the remote themes table with a delay value
     * of 2000; the sync runs wherever the bus delivers it.
     */
    private void syncRemoteThemes(){
        SqlOperation sqlOperation = new SqlOperation();
        sqlOperation.operation = "REMOTE_SYNC_ONLINE_TO_LOCAL";
        SchemaFactory sf = new SchemaFactory(context);
        sqlOperation.listener = sf.createDbTable("DBTABLE_REMOTE_THEMES");
        sqlOperation.delay = 2000;
        BusProvider.getBus().post(sqlOperation);
    }

    /**
     * Posts a task that processes the queued mms messages
     */
    private void checkMmsQueue(){
        StatusEvent statusEvent = new StatusEvent();
        statusEvent.status = 1;
        statusEvent.task = "TASK_PROCESS_MMS_QUE";
        statusEvent.key = "DBTABLE_LOCAL_MMS_PUSH";
        // The payload is the external storage root followed by the path_mms_cache string resource,
        // which therefore must begin with a path separator.
        statusEvent.payload = Environment.getExternalStorageDirectory() + context.getResources().getString(R.string.path_mms_cache);
        BusProvider.getBus().post(statusEvent);
    }

    /**
     * Reads MIN_VERSION_WARNING and MIN_VERSION_DISABLED from the value column of the remote vars
     * table and compares them with appVersionCode. Example: with disabled 500 and warning 540,
     * version 500 only logs an empty entry, 530 posts a non-dismissable toast with an update
     * action, and 600 does nothing. Nothing happens when the disabled row is absent, and any
     * exception is printed and swallowed.
     */
    private void checkMinVersion(){
        try {
            SchemaFactory schemaFactory = new SchemaFactory(context.getApplicationContext());
            QueryDefinition tableDef = schemaFactory.createDbTable("DBTABLE_REMOTE_VARS");
            SqlClient db = new SqlClient(context.getApplicationContext(), tableDef);
            Integer minVersionWarning = db.selectInteger(tableDef.getFilter(), "keyname", "MIN_VERSION_WARNING", "value");
            Integer minVersionDisabled = db.selectInteger(tableDef.getFilter(), "keyname", "MIN_VERSION_DISABLED", "value");

            if (minVersionDisabled != null) {
                if (appVersionCode <= minVersionDisabled){
                    DebugLog.getInstance().log(this, "","");
                }else if(appVersionCode <= minVersionWarning){
                    Toast2 toast = new Toast2();
                    toast.color = 34698723;
                    toast.title = "OUTDATED!";
                    toast.message = "This is a very outdated version, some services need updating, please use the playstore to update this app.";
                    toast.action = "update";

                    toast.dismissable = false;
                    BusProvider.getBus().post(toast);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Posts a REMOTE_SYNC_ONLINE_TO_LOCAL operation for the purchases table. It attaches one Pairs
     * entry naming price, description and title on both sides, with the same table definition as
     * its handler; both delay values are 1500.
     */
    private void syncPurchases(){
        SqlOperation sqlOperation = new SqlOperation();
        sqlOperation.operation = "REMOTE_SYNC_ONLINE_TO_LOCAL";
        sqlOperation.delay = 1500;
        SchemaFactory sf = new SchemaFactory(context);
        sqlOperation.listener = sf.createDbTable("DBTABLE_SYNC_PURCHASES");

        Pairs activityPairs = new Pairs();
        activityPairs.delay = 1500;
        activityPairs.names = new String[] {"price", "description", "title"};
        activityPairs.values = new String[] {"price", "description", "title"};
        activityPairs.handler = sqlOperation.listener;

        sqlOperation.pairs.add(activityPairs);
        BusProvider.getBus().post(sqlOperation);
    }

    /**
     * Finds announcement rows whose validity window and version range contain the current time and
     * the installed version, and shows the first one. All bounds are strict, so a row with
     * version_min equal to the installed code is not matched. The yyyy-MM-dd HH:mm:ss format makes
     * string comparison follow time order.
     */
    private void checkAnnouncements() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Sets the field that checkMinVersion reads later in runSyncTasks.
        appVersionCode = packageInfo.versionCode;
        String now = AppHelpers.formatNow("yyyy-MM-dd HH:mm:ss");
        String lastRunTime = SecurePreferences.getInstance().getString(lastAnnounceKey);

        try{
            SchemaFactory sf = new SchemaFactory(context);
            QueryDefinition query = sf.createDbTable("DBTABLE_REMOTE_DEVMSG");
            SqlClient sench = new SqlClient(context, query);

            String where = " valid_from < '" + now + "' AND valid_to > '" + now + "' AND version_min < '" + Integer.toString(appVersionCode) + "' AND version_max > '" + Integer.toString(appVersionCode) + "' ";

            // Test builds also accept rows with enabled set to 2.
            if (BaseApplication.isTestBuild()) {
                where += " AND enabled IN ('1','2') ";
            }else{
                where += " AND enabled IN ('1') ";
            }

            // Once an announcement has been shown, only rows stamped after it qualify, and at most
            // one is returned. Before that, every qualifying row is fetched but only the first is
            // shown. A stored stamp of two characters or fewer counts as none.
            if (lastRunTime != null && lastRunTime.length() > 2){
                where += " AND _timestamp > " + DatabaseUtils.sqlEscapeString(lastRunTime) + " LIMIT 1";
            }

            ArrayList<DataMap> announcementRecords = sench.select(" * ", query.getFilter(), where);

            if (announcementRecords != null && announcementRecords.size() > 0){
                showAnnouncement(announcementRecords.get(0));
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void showAnnouncement(DataMap record){
        ActionProcessor actionRunner = new ActionProcessor();
        actionRunner.process(context, record);
        // Recording the shown row's _timestamp is what keeps later calls from showing it again.
        SecurePreferences.getInstance().putString(lastAnnounceKey, record.getString("_timestamp"));
    }

    /**
     * Runs only when the product id string has at most one character, on test builds, or when the
     * ADSTEST item is present. Within that, ads need ADSTEST or a nonzero ADS_MODE, and mode 2
     * counts only on test builds. Counters reset when the stored ad date differs from today. Then
     * one ad shows for every freq + 1 starts, at most limit per day. Example with freq 2 and limit
     * 3: two starts raise the count to 1 and 2, the third shows an ad and resets it, so three ads
     * take nine starts. A limit of 0 never shows one.
     */
    private void checkAds(){
        if (prefs.getProductIds().length() <= 1 || BaseApplication.isTestBuild() || SecurePreferences.getInstance().containsItem("468456223dgh644", "ADSTEST")){
            try {
                SecurePreferences.getString("SYS_RESTRICT_THEME");
                int adsMode = prefs.getDecryptedInt("ADS_MODE", 0);
                if (SecurePreferences.getInstance().containsItem("468456223dgh644", "ADSTEST") ||
                        adsMode != 0 && (adsMode != 2 || BaseApplication.isTestBuild())){
                    int shownToday = SecurePreferences.getInt(adsShownTodayKey, 0);
                    int start_count = SecurePreferences.getInt(startFreqKey, 0);
                    String today = AppHelpers.formatNow("yyyyMMdd");
                    String lastDate = prefs.getDecrypted(adsDateKey);

                    if (!lastDate.contentEquals(today)){
                        prefs.putEncrypted(adsDateKey, today);
                        prefs.putInt(startFreqKey, 0);
                        prefs.putInt(adsShownTodayKey, 0);
                        shownToday = 0;
                        start_count = 0;
                    }

                    int freq = prefs.getDecryptedInt("ADS_FREQ", 0);
                    int limit = prefs.getDecryptedInt("ADS_LIMIT", 0);
                    String content = prefs.getDecrypted("ADS_KEY");
                    int showDebug = SecurePreferences.getInt("DEBUG_SHOW_ADS_NUMERICS", 0);
                    // Setting DEBUG_SHOW_ADS_NUMERICS to 1 posts the counters and limits as an
                    // info toast on each check, before any counter changes.
                    if (showDebug == 1){
                        postInfoMessage("AD Numerics", "ads_shown : " + Integer.toString(shownToday) + " : " + Integer.toString(limit) + "\nstart_freq : " + Integer.toString(start_count) + " : " + Integer.toString(freq) + "\n");
                    }
                    if (shownToday < limit) {
                        if (start_count < freq) {
                            start_count++;
                            prefs.putInt(startFreqKey, start_count);
                        } else {
                            prefs.putInt(startFreqKey, 0);
                            prefs.putInt(adsShownTodayKey, (shownToday + 1));
                            String prefAd = SecurePreferences.getInstance().getString("ADS_TYPE_PREFERENCE");

                            // Any preference other than ADS_POPUP, compared ignoring case, posts
                            // the ad fragment event with a delay value of 2000. ADS_POPUP posts a
                            // wrap-content dialog whose content is the decrypted ADS_KEY.
                            if (!prefAd.equalsIgnoreCase("ADS_POPUP")) {
                                FragmentActionEvent adEvent = new FragmentActionEvent(1, "ADSFRAGMENT");
                                adEvent.delay = 2000;
                                BusProvider.getBus().post(adEvent);
                            }else{
                                DialogConfig dialogConfig = new DialogConfig();
                                dialogConfig.content = content;
                                dialogConfig.tag = "DIALOG_AD";
                                dialogConfig.layoutId = R.layout.screen_fragmentdialog_content;
                                dialogConfig.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                dialogConfig.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                                BusProvider.getBus().post(dialogConfig);
                            }
                        }
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Copies the PREF and PREF_ENC rows of the remote vars table into the preferences.
     */
    public static void syncRemotePrefs(Context context) {
        try {
            SchemaFactory schemaFactory = new SchemaFactory(context.getApplicationContext());
            QueryDefinition tableDef = schemaFactory.createDbTable("DBTABLE_REMOTE_VARS");
            SqlClient db = new SqlClient(context.getApplicationContext(), tableDef);
            // Only PREF and PREF_ENC rows are selected. PREF values are stored as plain strings
            // and PREF_ENC values through putEncrypted, so a remote row replaces any local value
            // under the same key name. The method is static, so it needs only a Context, not a
            // started instance.
            ArrayList<DataMap> allRecords = db.select(" * ", tableDef.getFilter(), " type IN ('PREF','PREF_ENC') ");

            if (allRecords != null && allRecords.size() > 0){
                for (DataMap record : allRecords){
                    String bName = record.getString("keyname");
                    String type = record.getString("type");
                    String value = record.getString("value");

                    if (type.contentEquals("PREF")){
                        SecurePreferences.getInstance().putString(bName, value);
                    }else if (type.contentEquals("PREF_ENC")){
                        SecurePreferences.getInstance().putEncrypted(bName, value);
                    }
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * stores a flag telling whether the hosts file blocks admob
     */
    private void checkAdBlock(){
        // Skipped on debug builds, which leaves the stored flag unchanged. Otherwise a tracking
        // event and the flag, 1 or 0, are written on every full sync.
        if (!BaseApplication.isDebugBuild()){
            if (hasAdBlockHost()){
                AppHelpers.trackEvent("Characteristic", "AdBlock", "yes");
                SecurePreferences.getInstance().putInt("7y9wav479ya98y9sg7v947yw9vny9aohrajflagh7bobbi984ovysti8s4", 1);
            }else{
                AppHelpers.trackEvent("Characteristic", "AdBlock", "no");
                SecurePreferences.getInstance().putInt("7y9wav479ya98y9sg7v947yw9vny9aohrajflagh7bobbi984ovysti8s4", 0);
            }
        }
    }

    /**
     * Scans /etc/hosts line by line and stops at the first line containing admob, matched
     * case-sensitively. A missing file gives false. A read error gives whatever was found before
     * it. The reader is closed in finally either way.
     */
    private static boolean hasAdBlockHost(){
        boolean hasLine = false;
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("admob")){
                    hasLine = true;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return hasLine;
    }

    /**
     * Posts a dismissable type 1 toast with the info icon; checkAds uses it to show the ad
     * numerics.
     */
    private static void postInfoMessage(String header, String message){
        Toast2 toast = new Toast2();
        toast.type = 1;
        toast.color = 2948761;
        toast.title = header;
        toast.message = message;

        toast.iconName = "ICON_CIRCLE_INFO";
        toast.dismissable = true;

        BusProvider.getBus().post(toast);
    }
}
