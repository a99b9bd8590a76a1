/*
 * Acts on a pushed message row whose user mask applies to this user: process first checks the mask
 * through matchesUserMask, then branches on the row's type. Dialogs, notifications and theme syncs
 * are posted as events on the shared bus, and toasts are queued to the main thread through a
 * handler, wrapped in RunnableTask. Several types only set flags or strings in SecurePreferences,
 * and MESSAGE rows become a developer message handed to MessageFilterProcessor. Rows whose mask
 * does not match, or whose type is not one of the handled names, cause nothing beyond the debug
 * log entry.
 */
package uk.co.beltavex.smartmessenger.processing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import uk.co.beltavex.androidlibrary.app.BaseApplication;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.event.DialogConfig;
import uk.co.beltavex.androidlibrary.event.ErrorMessage;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;
import uk.co.beltavex.smartmessenger.sync.SyncManager;

/**
 * Carries out the action described by a pushed message row, if the row's user mask
 * matches this user.
 *
 */
public final class ActionProcessor {

    /**
     * Bound to the main looper, so runnables posted through postToMain run on the main thread
     * whatever thread process is called from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Type names are compared ignoring case, so "toast" and "TOAST" take the same branch, and only
     * the first matching branch runs.
     */
    public final void process(Context context, DataMap row) {

        // Every row is logged before the mask check, including rows that are then ignored.
        DebugLog.getInstance().log("", "", row.toJsonObject());

        if (matchesUserMask(row)) {

            if (row.getString("type").equalsIgnoreCase("DIALOG")) {

                String type = row.getString("type_args");
                // A missing or empty type_args falls back to the plain info dialog type.
                if (type == null || type.length() == 0) {
                    type = "DIALOG_INFO";
                }

                DialogConfig dialogEvent = new DialogConfig();
                dialogEvent.type = type;
                // Whatever type was chosen, the dialog uses the info layout and a single dismiss
                // action with a tick icon.
                dialogEvent.layoutId = R.layout.screen_fragmentdialog_info;
                dialogEvent.title = row.getString("msg_title");
                dialogEvent.message = row.getString("msg_message");
                dialogEvent.icon = row.getString("msg_icon");
                dialogEvent.setActions("", "ICON_TICK", "ACTION_DISMISS");

                BusProvider.getBus().post(dialogEvent);

            } else if (row.getString("type").equalsIgnoreCase("TOAST")) {

                // Toasts need a thread with a looper, so ToastRunnable builds and shows the toast
                // on the main thread rather than here.
                postToMain(new ToastRunnable(context, row));

            } else if (row.getString("type").equalsIgnoreCase("NOTIFICATION")) {

                ErrorMessage error = new ErrorMessage();
                error.title = row.getString("msg_title");
                error.message = row.getString("msg_message");
                // The icon name from the row is turned into a resource id through the theme
                // manager before the event is posted.
                error.icon = ThemeManager.getInstance().getResourceIdOrDefault(row.getString("msg_icon"));
                BusProvider.getBus().post(error);

            } else if (row.getString("type").equalsIgnoreCase("AD")) {
                // AD, ANNOUNCE, GCM_UUD and UDD only raise a boolean flag in preferences and do
                // nothing else here.
                SecurePreferences.getInstance().putBoolean("START_CHECK_AD", true);
            } else if (row.getString("type").equalsIgnoreCase("ANNOUNCE")) {
                SecurePreferences.getInstance().putBoolean("START_CHECK_ANNOUNCEMENT", true);
            } else if (row.getString("type").equalsIgnoreCase("GCM_UUD")) {
                SecurePreferences.getInstance().putBoolean("START_CHECK_GCM_UDD", true);
            } else if (row.getString("type").equalsIgnoreCase("PREFERENCE")) {
                // type_args holds colon-separated key and value pairs, each stored as a string
                // preference. For "a:1:b:2" the loop reads prefs[0] and prefs[1], then its own
                // increment moves i to 2 for b and 2. A trailing key without a value, as in
                // "a:1:b", fails the i + 1 bound and is ignored.
                String[] prefs = row.getString("type_args").split(":");
                for (int i = 0; i + 1 < prefs.length; i++) {
                    String key = prefs[i++];
                    String val = prefs[i];
                    SecurePreferences.getInstance().putString(key, val);
                }
            } else if (row.getString("type").equalsIgnoreCase("UDD")) {
                SecurePreferences.getInstance().putBoolean("START_CHECK_UDD", true);
            } else if (row.getString("type").equalsIgnoreCase("SYNC")) {
                // type_args lists sync targets separated by commas. Items are not trimmed, so
                // "THEMES, PREFS" matches THEMES only, and unknown items are ignored.
                String[] types = row.getString("type_args").split(",");
                for (String type : types) {
                    if (type.equalsIgnoreCase("THEMES")) {

                        SqlOperation selectTablesEvent = new SqlOperation();
                        selectTablesEvent.operation = "REMOTE_SYNC_ONLINE_TO_LOCAL";
                        // The schema factory supplies the remote themes table definition, which is
                        // attached as the listener for the online-to-local sync operation.
                        selectTablesEvent.listener = new SchemaFactory(context).createDbTable("DBTABLE_REMOTE_THEMES");
                        BusProvider.getBus().post(selectTablesEvent);

                    } else if (type.equalsIgnoreCase("PREFS")) {

                        SyncManager.syncRemotePrefs(context);

                    }
                }
            } else if (row.getString("type").equalsIgnoreCase("MESSAGE")) {

                String type = row.getString("type_args");
                // The developer message is delivered when developer alerts are on or when
                // type_args is force, forced, emergency or alert, which bypass that setting. The
                // DEVELOPER_ALERTS preference counts as on (1) when unset.
                if (SecurePreferences.getInstance().getInt("DEVELOPER_ALERTS", 1) == 1 || type.equalsIgnoreCase("force") || type.equalsIgnoreCase("forced") || type.equalsIgnoreCase("emergency") || type.equalsIgnoreCase("alert")) {

                    DataMap message = new DataMap();

                    // The row is shaped as an unread developer message with DEV type, source and
                    // messagebox, a new id from randomId(32), and -1 for the person and thread
                    // ids.
                    message.put("uuid", net.simonvt.menudrawer.AppHelpers.randomId(32));
                    message.put("type", "DEV");
                    message.put("source", "DEV");
                    message.put("messagebox", "DEV");
                    message.put("direction", "0");
                    message.put("read", "0");
                    message.put("status", "");
                    message.put("person_number", "SM Dev.");
                    message.put("person_id", "-1");
                    message.put("thread_id", "-1");
                    message.put("thread_id_orig", "-1");

                    // One timestamp is taken once and reused for all four timestamp fields so they
                    // agree exactly.
                    String timestamp = net.simonvt.menudrawer.AppHelpers.timestamp();

                    message.put("messagecenter_timestamp", timestamp);
                    message.put("messagecenter", timestamp);
                    message.put("timestamp_message", timestamp);
                    message.put("timestamp_device", timestamp);
                    message.put("message", row.getString("msg_message"));

                    // The built message is handed to MessageFilterProcessor, which takes over its
                    // handling from here.
                    new MessageFilterProcessor(context).processMessage(message);

                }
            }

        }

    }

    /**
     * Wraps the task in RunnableTask before posting it to the main-looper handler.
     */
    private void postToMain(final Runnable task) {
        handler.post(new RunnableTask(task));
    }

    /**
     * Decides from user_mask whether the row targets this user. ALL always matches, DEBUG only on
     * a test build, and SINGLE when the stored GCM_EMAIL equals user_mask_args ignoring case. PAID
     * matches when the product ids string is longer than two characters and FREE when it is empty,
     * so lengths one or two match neither. PREFERENCE_CHECK is handled below, and any other mask
     * gives false.
     */
    private static boolean matchesUserMask(DataMap row) {
        boolean match = false;
        String userMask = row.getString("user_mask");

        if (userMask.equalsIgnoreCase("DEBUG") && BaseApplication.isTestBuild()) {
            match = true;
        }

        if (userMask.equalsIgnoreCase("ALL")) {
            match = true;
        } else if (userMask.equalsIgnoreCase("SINGLE")) {
            if (SecurePreferences.getInstance().getString("GCM_EMAIL").equalsIgnoreCase(row.getString("user_mask_args"))) {
                match = true;
            }
        } else if (userMask.equalsIgnoreCase("PAID")) {
            if (SecurePreferences.getInstance().getProductIds().length() > 2) {
                match = true;
            }
        } else if (userMask.equalsIgnoreCase("FREE")) {
            if (SecurePreferences.getInstance().getProductIds().length() == 0) {
                match = true;
            }
        } else if (userMask.equalsIgnoreCase("PREFERENCE_CHECK")) {

            // user_mask_args is a comma-separated list of TYPE:name:operator:value checks that
            // must all pass, for example "INT:launches:>:5,STRING:lang:==:en". Arguments shorter
            // than two characters give no match.
            String args = row.getString("user_mask_args");
            if (args != null && args.length() >= 2) {
                try {

                    // Starts true and each failing check clears it, so the result is the AND of
                    // all checks.
                    match = true;
                    String[] checks = args.split(",");
                    for (String check : checks) {

                        String[] checkParts = check.split(":");
                        // A check with fewer than four parts, or an INT value that is not a
                        // number, throws, and the catch below turns the whole result to false.
                        String fieldType = checkParts[0];
                        String fieldName = checkParts[1];
                        String checkType = checkParts[2];
                        String checkValue = checkParts[3];

                        // Field types other than INT and STRING are not checked and leave the
                        // result unchanged.
                        if (fieldType.equalsIgnoreCase("INT")) {
                            // An unset INT preference reads as -1, so INT:x:>:0 fails when x was
                            // never stored. Operators other than >, < and == leave the result
                            // unchanged.
                            int prefValue = SecurePreferences.getInstance().getInt(checkParts[1], -1);
                            int checkValueInt = Integer.parseInt(checkValue);
                            if (checkType.equalsIgnoreCase(">")) {
                                if (prefValue > checkValueInt) {
                                    // valid
                                } else {
                                    match = false;
                                }
                            } else if (checkType.equalsIgnoreCase("<")) {
                                if (prefValue < checkValueInt) {
                                    // valid
                                } else {
                                    match = false;
                                }
                            } else if (checkType.equalsIgnoreCase("==")) {
                                if (prefValue == checkValueInt) {
                                    // valid
                                } else {
                                    match = false;
                                }
                            }
                        } else if (fieldType.equalsIgnoreCase("STRING")) {
                            // STRING checks support only == or =, compared ignoring case, and any
                            // other operator leaves the result unchanged.
                            String prefValue = SecurePreferences.getInstance().getString(fieldName);
                            if (checkType.equalsIgnoreCase("==") || checkType.equalsIgnoreCase("=")) {
                                if (prefValue.equalsIgnoreCase(checkValue)) {
                                    // valid
                                } else {
                                    match = false;
                                }
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    match = false;
                }
            }

        }

        return match;
    }


}
