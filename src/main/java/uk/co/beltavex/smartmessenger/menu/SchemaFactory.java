/*
 * Builds, from fixed string keys, the descriptions the app uses to show and query its data: row
 * layouts with column-to-view bindings and value labels (createListView), query views assembled
 * from SQL text pieces (createDbView and getView), table descriptions naming a database file,
 * table, key and columns (createDbTable), and sync and backup mappings built on those tables.
 * createDbView, createSyncMapping and createBackupConfig get their tables from createDbTable.
 * createDbTable needs the Context given to the constructor, and it is the only place that writes
 * the weak table cache. Each call builds new objects, and a name that matches no branch still
 * returns an object carrying the shared defaults. Some views read user preferences, the SDK level,
 * the installed version code or premium and test status, so the same name can produce different
 * queries at different times.
 */
package uk.co.beltavex.smartmessenger.menu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.ContactsContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

import uk.co.beltavex.androidlibrary.app.BaseApplication;
import uk.co.beltavex.androidlibrary.event.Builder;
import uk.co.beltavex.androidlibrary.event.Info;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.model.SettingsConfig;
import uk.co.beltavex.androidlibrary.model.ViewConfig;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.premium.PremiumGate;

/**
 * Apart from the Context, the only instance state is a lazily filled preferences handle and a weak
 * cache of table descriptions. createListView is static and uses neither.
 */
public final class SchemaFactory {
    /**
     * Must be non-null before createDbTable runs, because every table build reads the blob-path
     * string resource through it. The DBVIEW_THEMES_CUSTOM branch also reads the installed
     * package's version through it.
     */
    private Context context;
    private static String cachedValue = null;
    /**
     * Filled from the SecurePreferences singleton on the first createDbView call.
     */
    private SecurePreferences settings;
    /**
     * Maps a table name to a weak reference to the first QueryDefinition built for it. WeakHashMap
     * holds the keys weakly and WeakReference holds the records weakly, so a record can be
     * collected while its entry is still present.
     */
    private WeakHashMap<String, WeakReference<QueryDefinition>> tableCache = new WeakHashMap<>();

    /**
     * Only stores the Context. No table, view or cache entry exists until one of the create
     * methods is called.
     */
    public SchemaFactory(Context context) {
        new WeakHashMap<>();
        this.context = context;
    }

    /**
     * Each call goes through createDbView, which builds a fresh ViewDefinition and its table
     * records instead of returning a cached one.
     */
    public final ViewDefinition getView(String name) {
        return createDbView(name);
    }


    /**
     * Describes a list row for the given name: which resource ids it uses, which column feeds each
     * view id, which themed layout key to inflate, and how raw values are turned into text
     * (value-to-label maps, text before or after a value, and visual-state suffixes chosen by a
     * column value). Shared defaults are set first, then at most one branch, chosen by exact name,
     * adds its bindings. A name that matches no branch gets only the defaults.
     */
    public static ViewConfig createListView(final String viewName) {
        final ViewConfig view = new ViewConfig();
        view.label = "LISTVIEW_DEFAULT";
        // Registers every view id a row layout may contain. Every putTag below binds a column to
        // one of these ids only: item_a to item_f, image_a or collection_a.
        view.addResId(R.id.item_a);
        view.addResId(R.id.item_b);
        view.addResId(R.id.item_c);
        view.addResId(R.id.item_d);
        view.addResId(R.id.item_e);
        view.addResId(R.id.item_f);
        view.addResId(R.id.container_a);
        view.addResId(R.id.container_b);
        view.addResId(R.id.container_c);
        view.addResId(R.id.image_a);
        view.addResId(R.id.button_a);
        view.addResId(R.id.button_b);
        view.addResId(R.id.cell_background);
        view.addResId(R.id.cell_foreground);
        view.addResId(R.id.collection_a);
        // The list name stays as the subtitle unless a branch replaces it, as the RECORD_FILTER_
        // branches and the two file-list branches do.
        view.setSubtitle(viewName);


        final ThemeManager manager = ThemeManager.getInstance();

        // Asks the current theme for a layout registered under the list name plus ":LAYOUT". For
        // example, "LISTVIEW_THEMES" is looked up as "LISTVIEW_THEMES:LAYOUT".
        int layoutId = manager.getLayoutId(viewName + ":LAYOUT");

        // The result of this comparison only picks the title key. Branches that later call
        // setTitle (the filter rows, file lists, MMS queue and events) replace whichever key was
        // chosen here.
        if (layoutId != R.layout.row_error) {
            view.setTitle(viewName + ":LAYOUT");
        } else {
            //if the theme doesn't have this layout, fall back to the standard listview element.
            view.setTitle("LISTVIEW_DEFAULT:LAYOUT");
        }


        // Binds the placeholder column name "null_a" to each of the six text slots before any
        // branch runs. As a result, every text slot has some binding, even for names that match no
        // branch.
        view.putTag("null_a", R.id.item_a, 0);
        view.putTag("null_a", R.id.item_b, 0);
        view.putTag("null_a", R.id.item_c, 0);
        view.putTag("null_a", R.id.item_d, 0);
        view.putTag("null_a", R.id.item_e, 0);
        view.putTag("null_a", R.id.item_f, 0);


        final HashMap<Integer, Info> clickEntries = new HashMap<>();

        // Every list starts with gridWidth 0 and the contact picture as its icon. The people and
        // message branches set the same icon again, and setGroupIcon is called only in the
        // summary, chat header and chat-side branches.
        view.gridWidth = 0;

        view.setIconRes(R.drawable.ic_contact_picture);




        // Conversation summary row: the name goes to item_a, the time to item_b, the message text
        // to item_c and the picture to image_a.
        if (viewName.equals("LISTVIEW_MESSAGES_SUMMARY")) {
            view.setIconRes(R.drawable.ic_contact_picture);
            // The read column picks a visual state. An empty value or "0" adds the
            // ":VISUAL_STATE_A" suffix and "1" adds nothing, so a row whose read value was never
            // set looks the same as a row with read 0.
            view.addSubKey("read", "", ":VISUAL_STATE_A");
            view.addSubKey("read", "0", ":VISUAL_STATE_A");
            view.addSubKey("read", "1", "");

            // image_thumb is bound to the image slot with its own code and paired through putLocal
            // with image_full. display_name is paired with a comma-separated list of three
            // columns, person_name, from_number and person_number, in that order.
            view.putTag("image_thumb", R.id.image_a, 5674563);
            view.putLocal("image_thumb", "image_full");



            view.putTag("display_name", R.id.item_a, 0);

            view.putLocal("display_name", "person_name,from_number,person_number");

            view.setGroupIcon(R.drawable.gfx_group);


            view.putTag("message", R.id.item_c, 0);
            view.putTag("timestamp_message", R.id.item_b, 0);
            // This method gives code 5683 to every time column it binds: timestamp_message,
            // exec_time, _timestamp, theme_updated, created and date. A new time column would
            // follow the same pattern.
            view.addArrayAction("timestamp_message", new int[]{5683});


            final Toast2 toast = new Toast2();
            toast.type = 1;
            toast.color = 34698723;
            toast.title = "Start Backup";
            toast.message = "This will start the startBackup service, it may take quite some time " +
                    "to complete and the app maybe slower than normal, do you want it to start?";
            toast.iconName = "ICON_CIRCLE_INFO";


            // Registers the result of AppManager.buildMainPopupMenu as the click entry for the
            // picture slot, under the name "person_pic" and the R.id.TAG_CLICK key.
            view.addClickEntry("person_pic", R.id.image_a, AppManager.buildMainPopupMenu(), R.id.TAG_CLICK);


        } else if ((viewName.equals("RECORD_FILTER_MATCH_VALUE")) ||
                (viewName.equals("RECORD_FILTER_MATCH_CONTACTS")) ||
                (viewName.equals("RECORD_FILTER_MATCH_PROPERTIES")) ||
                (viewName.equals("RECORD_FILTER_MATCH_TIME")) ||
                (viewName.equals("RECORD_FILTER_MATCH_TYPES")) ||
                (viewName.equals("RECORD_FILTER_ACTION_CONTROL")) ||
                (viewName.equals("RECORD_FILTER_ACTION_REPLYFORWARD")) ||
                (viewName.equals("RECORD_FILTER_ACTION_NOTIFICATION")) ||
                (viewName.equals("RECORD_FILTER_ACTION_QUICKREPLY")) ||
                (viewName.equals("RECORD_FILTER_ACTION_VIBRATE")) ||
                (viewName.equals("RECORD_FILTER_ACTION_FILTER")) ||
                (viewName.equals("RECORD_FILTER_ACTION_SOUND")) ||
                (viewName.equals("RECORD_FILTER_ACTION_TOAST"))) {
            // Rows for all thirteen filter condition and action names share one vertical four-item
            // layout and the embedded-list subtitle, which replace the theme layout chosen above.
            // item_a shows the row's type through the label map below. item_b, item_c and item_d
            // are filled only for the names that the following branches list.
            view.setTitle("LAYOUT_ROW_ADV_VERTICAL_4");
            view.setSubtitle("LISTVIEW_EMBEDED");
            view.pressable = true;

            view.putTag("type", R.id.item_a, 0);
            view.addArrayAction("type", new int[]{46743892});
            // Each rule name maps to a readable label, with an "_UNKNOWN" entry listed next to
            // them. When a rule type is added to the condition above, it also needs an entry here
            // to get a label.
            view.putNested("type", "_UNKNOWN", "unknown");
            view.putNested("type", "RECORD_FILTER_MATCH_VALUE", "Value Match");
            view.putNested("type", "RECORD_FILTER_MATCH_CONTACTS", "Contact Match");
            view.putNested("type", "RECORD_FILTER_MATCH_TIME", "Time Match");
            view.putNested("type", "RECORD_FILTER_MATCH_PROPERTIES", "Property Match");
            view.putNested("type", "RECORD_FILTER_MATCH_TYPES", "Type Match");
            view.putNested("type", "RECORD_FILTER_ACTION_CONTROL", "Control Action");
            view.putNested("type", "RECORD_FILTER_ACTION_REPLYFORWARD", "Reply/Forward");
            view.putNested("type", "RECORD_FILTER_ACTION_NOTIFICATION", "Notification");
            view.putNested("type", "RECORD_FILTER_ACTION_QUICKREPLY", "Quick Reply");
            view.putNested("type", "RECORD_FILTER_ACTION_VIBRATE", "Vibrate");
            view.putNested("type", "RECORD_FILTER_ACTION_FILTER", "Filter");
            view.putNested("type", "RECORD_FILTER_ACTION_SOUND", "Sound");
            view.putNested("type", "RECORD_FILTER_ACTION_TOAST", "Toast");



            // The second slot, item_b, shows the rule's main value, chosen per name.
            // RECORD_FILTER_MATCH_PROPERTIES, RECORD_FILTER_MATCH_TIME and
            // RECORD_FILTER_ACTION_FILTER match none of these branches, so their item_b keeps only
            // the null_a placeholder.
            if (viewName.equals("RECORD_FILTER_MATCH_CONTACTS")) {
                view.putTag("value", R.id.item_b, 0);
                // Code 25324547 is used only here and for forward_destination in the reply/forward
                // branch.
                view.addArrayAction("value", new int[]{25324547});
            } else if (viewName.equals("RECORD_FILTER_MATCH_TYPES")) {
                view.putTag("value", R.id.item_b, 0);
                // Message-type match rows label the stored type codes SMS, MSMS, MMS, ESMS and
                // EMMS. Unlike most value maps here, this one has no addArrayAction call next to
                // it.
                view.putNested("value", "_UNKNOWN", "unknown");
                view.putNested("value", "SMS", "Standard SMS");
                view.putNested("value", "MSMS", "Media SMS");
                view.putNested("value", "MMS", "Multimedia Message (MMS)");
                view.putNested("value", "ESMS", "Encrypted SMS");
                view.putNested("value", "EMMS", "Encrypted MMS");
                view.putAttr("value", "type:");
            } else if (viewName.equals("RECORD_FILTER_MATCH_VALUE")) {
                view.putTag("value", R.id.item_b, 0);
                // putAttr gets the opening text with a double quote, and putAltAttr gets the
                // matching closing quote for the same column.
                view.putAttr("value", "value: \"");
                view.putAltAttr("value", "\"");
            } else if (viewName.equals("RECORD_FILTER_ACTION_CONTROL")) {
                view.putTag("action", R.id.item_b, 0);
                view.addArrayAction("action", new int[]{46743892});
                view.putNested("action", "_UNKNOWN", "unknown");
                view.putNested("action", "MOVETO", "Move To");
                view.putNested("action", "COPYTO", "Copy To");
                view.putNested("action", "DELETE", "Delete");

                view.putAttr("action", "action:");
            } else if (viewName.equals("RECORD_FILTER_ACTION_NOTIFICATION")) {
                view.putTag("notification_enabled", R.id.item_b, 0);
                view.addArrayAction("notification_enabled", new int[]{46743892});
                view.putNested("notification_enabled", "_UNKNOWN", "unknown");
                view.putNested("notification_enabled", "0", "No");
                view.putNested("notification_enabled", "1", "Yes");

                view.putAttr("notification_enabled", "show:");
            } else if (viewName.equals("RECORD_FILTER_ACTION_VIBRATE")) {
                view.putTag("vibrate_enabled", R.id.item_b, 0);
                view.addArrayAction("vibrate_enabled", new int[]{46743892});
                view.putNested("vibrate_enabled", "_UNKNOWN", "unknown");
                view.putNested("vibrate_enabled", "0", "Disabled");
                view.putNested("vibrate_enabled", "1", "Enabled");

                view.putAttr("vibrate_enabled", "status:");
            } else if (viewName.equals("RECORD_FILTER_ACTION_QUICKREPLY")) {

                view.putTag("quickreply_enabled", R.id.item_b, 0);
                view.addArrayAction("quickreply_enabled", new int[]{46743892});
                view.putNested("quickreply_enabled", "_UNKNOWN", "unknown");
                view.putNested("quickreply_enabled", "0", "No");
                view.putNested("quickreply_enabled", "1", "Yes");

                view.putAttr("quickreply_enabled", "force:");
            } else if (viewName.equals("RECORD_FILTER_ACTION_REPLYFORWARD")) {
                view.putTag("forward_destination", R.id.item_b, 0);
                view.addArrayAction("forward_destination", new int[]{25324547});

                view.putAttr("forward_destination", "forward:");
            } else if (viewName.equals("RECORD_FILTER_ACTION_TOAST")) {
                view.putTag("toast_type", R.id.item_b, 0);
                view.addArrayAction("toast_type", new int[]{46743892});

                view.putNested("toast_type", "_UNKNOWN", "unknown");
                view.putNested("toast_type", "CUSTOM", "Custom");
                view.putNested("toast_type", "CONTACTMESSAGE", "Message Details");

                view.putAttr("toast_type", "type:");
            } else if (viewName.equals("RECORD_FILTER_ACTION_SOUND")) {
                view.putTag("sound", R.id.item_b, 0);

                view.putAttr("sound", "path:");
            }

            // The third slot, item_c, is used by only four names: the field a value match
            // evaluates, a control action's destination, the reply switch of reply/forward, and
            // the sound's repeat value.
            if (viewName.equals("RECORD_FILTER_MATCH_VALUE")) {
                view.putTag("field", R.id.item_c, 0);
                view.addArrayAction("field", new int[]{46743892});
                view.putNested("field", "_UNKNOWN", "unknown");
                view.putNested("field", "MESSAGE", "Message Content");
                view.putNested("field", "NUMBER", "Phone Number");

                view.putAttr("field", "evaluate:");
            } else if (viewName.equals("RECORD_FILTER_ACTION_CONTROL")) {
                view.putTag("destination", R.id.item_c, 0);

                view.putAttr("destination", "destination:");
            } else if (viewName.equals("RECORD_FILTER_ACTION_REPLYFORWARD")) {
                view.putTag("reply_enabled", R.id.item_c, 0);
                view.addArrayAction("reply_enabled", new int[]{46743892});
                view.putNested("reply_enabled", "_UNKNOWN", "unknown");
                view.putNested("reply_enabled", "0", "No");
                view.putNested("reply_enabled", "1", "Yes");

                view.putAttr("reply_enabled", "reply enabled:");
            } else if (viewName.equals("RECORD_FILTER_ACTION_SOUND")) {
                view.putTag("repeat", R.id.item_c, 0);
                view.putAttr("repeat", "repeat:");
            }


            // The prefix test covers all five MATCH names in the condition above, so each
            // condition row shows its match mode in item_d. Among the actions, only reply/forward
            // uses item_d, for its reply message. For example, RECORD_FILTER_ACTION_FILTER ends up
            // with just item_a reading "Filter".
            if (viewName.startsWith("RECORD_FILTER_MATCH_")) {
                view.putTag("match_type", R.id.item_d, 0);
                view.addArrayAction("match_type", new int[]{46743892});
                // Here "_UNKNOWN" reads "*" instead of "unknown", unlike the other rule maps in
                // this branch.
                view.putNested("match_type", "_UNKNOWN", "*");
                view.putNested("match_type", "IN", "In this list");
                view.putNested("match_type", "NOTIN", "Not in this list");
                view.putNested("match_type", "ANY", "Match any");
                view.putNested("match_type", "EXACT", "Exact");
                view.putNested("match_type", "STARTSWITH", "Starts with");
                view.putNested("match_type", "WILDCARD", "Wildcard '*'");
                view.putNested("match_type", "ENDSWITH", "Ends with");
                view.putNested("match_type", "REGEX", "Regex Pattern");

                view.putAttr("match_type", "match:");
            } else if (viewName.equals("RECORD_FILTER_ACTION_REPLYFORWARD")) {
                view.putTag("reply_message", R.id.item_d, 0);

                view.putAttr("reply_message", "message:");
            }


        } else if ((viewName.equals("LISTVIEW_FILE_STACK")) || (viewName.equals("LISTVIEW_FILE"))) {
            // Both file-list names share one branch. It replaces the subtitle with
            // "LISTVIEW_DEFAULT" and the layout key with "LAYOUT_ROW_ADV_4_IMG".
            view.setSubtitle("LISTVIEW_DEFAULT");
            view.setTitle("LAYOUT_ROW_ADV_4_IMG");

            view.putTag("filename", R.id.item_a, 0);

            view.putTag("size", R.id.item_b, 0);
            view.putAltAttr("size", "KB");
            // The local path column feeds the image slot, using a code not used elsewhere in this
            // method.
            view.putTag("path_local", R.id.image_a, 574435234);
        } else if (viewName.equals("LISTVIEW_PURCHASES")) {
            // Purchase rows: type labels the two product kinds, inapp and subs, and purchaseState
            // labels the codes 0, 1 and 2. In both maps "_UNKNOWN" has an empty label.
            view.putTag("title", R.id.item_a, 0);
            view.putTag("price", R.id.item_b, 0);
            view.putTag("description", R.id.item_c, 0);
            view.putTag("type", R.id.item_e, 0);
            view.addArrayAction("type", new int[]{46743892});
            view.putNested("type", "_UNKNOWN", "");
            view.putNested("type", "inapp", "Single Purchase");
            view.putNested("type", "subs", "Subscription");

            view.putTag("purchaseState", R.id.item_f, 0);
            view.addArrayAction("purchaseState", new int[]{46743892});
            view.putNested("purchaseState", "_UNKNOWN", "");
            view.putNested("purchaseState", "0", "Purchased");
            view.putNested("purchaseState", "1", "Canceled");
            view.putNested("purchaseState", "2", "Refunded");


        } else if (viewName.equals("LISTVIEW_EMOTICONS")) {
            // Emoticon rows bind the resource column to the image slot with its own code and show
            // the label text in item_a.
            view.putTag("resource", R.id.image_a, 6786784);
            view.putTag("label", R.id.item_a, 0);
        } else if (viewName.equals("LISTVIEW_MESSAGES_SUMMARY_SIDE")) {
            // Uses the same read-state rule as the summary list. messagebox and count are the
            // names DBVIEW_MESSAGES_CATAGORIES selects, one row per message box.
            view.setIconRes(R.drawable.ic_contact_picture);
            view.addSubKey("read", "", ":VISUAL_STATE_A");
            view.addSubKey("read", "0", ":VISUAL_STATE_A");
            view.addSubKey("read", "1", "");

            view.putTag("messagebox", R.id.item_a, 0);
            view.putTag("count", R.id.item_b, 0);
        } else if (viewName.equals("LISTVIEW_MESSAGES_CHAT")) {
            // The UI_CONVERSATION_SIDE preference flips which direction gets the visual state.
            // With "LEFT", direction "1" gets ":VISUAL_STATE_A" and an empty value or "0" get
            // nothing. With any other value, the empty value and "0" get the suffix and "1" gets
            // nothing.
            if (SecurePreferences.getInstance().getString("UI_CONVERSATION_SIDE").contentEquals("LEFT")) {
                view.addSubKey("direction", "", "");
                view.addSubKey("direction", "0", "");
                view.addSubKey("direction", "1", ":VISUAL_STATE_A");
            } else {
                view.addSubKey("direction", "", ":VISUAL_STATE_A");
                view.addSubKey("direction", "0", ":VISUAL_STATE_A");
                view.addSubKey("direction", "1", "");
            }

            view.putTag("message", R.id.item_a, 0);
            view.addTag("RES_ITEM_A");
            view.putTag("timestamp_message", R.id.item_b, 0);
            view.addArrayAction("timestamp_message", new int[]{5683});


            view.putTag("status", R.id.item_c, 0);

            view.addArrayAction("status", new int[]{46743892});
            // Only the listed status codes carry labels, and the empty key maps to an empty label.
            view.putNested("status", "", "");
            view.putNested("status", "1", "Sent");
            view.putNested("status", "10", "Sending");
            view.putNested("status", "12", "Uploading");
            view.putNested("status", "13", "Upload Attachments Failed");
            view.putNested("status", "15", "Waiting");
            view.putNested("status", "20", "No Network..waiting");
            view.putNested("status", "21", "No Service..waiting");
            view.putNested("status", "22", "No Radio..waiting");
            view.putNested("status", "100", "Delivered");
            view.putNested("status", "555", "Having some problems");
            view.putNested("status", "666", "Having serious problems");
            view.putNested("status", "999", "Failed");
            view.putNested("status", "100001", "*** Test/Fake Message ***");


            view.putTag("type", R.id.item_d, 0);

            view.putTag("from_name", R.id.item_e, 0);
            view.addPendingTag("from_name");

            view.putTag("from_pic", R.id.image_a, 5674563);
            view.addPendingTag("from_pic");

            // The attachments column feeds the collection slot. DBVIEW_MESSAGES_CHAT produces that
            // column by aliasing messages_collections.data_field as attachments.
            view.putTag("attachments", R.id.collection_a, 756234);

            // The click entry names the attachments column, the key column attachments_uuid that
            // DBVIEW_MESSAGES_CHAT joins on, a display label, and the table name
            // DBTABLE_LOCAL_COLLECTIONS as createDbTable knows it.
            final Info info = new Info();
            info.title = "attachments";
            info.subtitle = "attachments_uuid";
            info.label = "Attachments";
            info.summary = "DBTABLE_LOCAL_COLLECTIONS";
            view.addClickEntry("attachments", R.id.collection_a, info, R.id.TAG_CLICK);
        } else if (viewName.equals("HEADERVIEW_CHAT")) {
            // The chat header uses the same name and picture bindings as the summary row, except
            // that the image is paired with person_pic instead of image_full.
            view.setIconRes(R.drawable.ic_contact_picture);
            view.putTag("image_thumb", R.id.image_a, 5674563);
            view.putLocal("image_thumb", "person_pic");

            view.putTag("display_name", R.id.item_a, 0);

            view.putLocal("display_name", "person_name,from_number,person_number");

            view.setGroupIcon(R.drawable.gfx_group);
        } else if (viewName.equals("LISTVIEW_MESSAGES_CHAT_SIDE")) {
            view.setIconRes(R.drawable.ic_contact_picture);
            view.addSubKey("read", "", ":VISUAL_STATE_A");
            view.addSubKey("read", "0", ":VISUAL_STATE_A");
            view.addSubKey("read", "1", "");

            view.putTag("display_name", R.id.item_a, 0);

            view.putLocal("display_name", "person_name,from_number,person_number");

            // _numberOfMesseges is the per-thread count alias created in
            // DBVIEW_MESSAGES_CONVERSATIONS. The spelling here must match that alias exactly.
            view.putTag("_numberOfMesseges", R.id.item_b, 0);
            view.putTag("image_thumb", R.id.image_a, 5674563);

            view.setGroupIcon(R.drawable.gfx_group);
        } else if (viewName.equals("LISTVIEW_MESSAGEBOXES")) {
            // Message-box rows put the box name in item_a with "  " before it and the type in
            // item_b with "Type: " before it. item_c is bound to the column name "null".
            view.putTag("name", R.id.item_a, 0);
            view.putAttr("name", "  ");
            view.putTag("type", R.id.item_b, 0);
            view.putAttr("type", "Type: ");
            view.putTag("null", R.id.item_c, 0);
        } else if (viewName.equals("LISTVIEW_SCHEDULE_SMS")) {
            // Schedule rows: an empty enabled value and "0" both read Disabled. repeat_type labels
            // the seven REPEAT_ kinds, and exec_time gets the time code 5683.
            view.putTag("name", R.id.item_a, 0);
            view.putTag("enabled", R.id.item_c, 0);
            view.addArrayAction("enabled", new int[]{46743892});
            view.putNested("enabled", "", "Disabled");
            view.putNested("enabled", "0", "Disabled");
            view.putNested("enabled", "1", "Enabled");

            view.putAttr("enabled", "Status : ");


            view.putTag("repeat_type", R.id.item_b, 0);
            view.addArrayAction("repeat_type", new int[]{46743892});
            view.putNested("repeat_type", "REPEAT_NONE", "Once");
            view.putNested("repeat_type", "REPEAT_HOURLY", "Hourly");
            view.putNested("repeat_type", "REPEAT_DAILY", "Daily");
            view.putNested("repeat_type", "REPEAT_WEEKLY", "Weekly");
            view.putNested("repeat_type", "REPEAT_MONTHLY", "Monthly");
            view.putNested("repeat_type", "REPEAT_YEARLY", "Yearly");
            view.putNested("repeat_type", "REPEAT_CUSTOM_REPEAT", "Custom");

            view.putAttr("repeat_type", "Repeat : ");


            view.putTag("exec_time", R.id.item_d, 0);
            view.addArrayAction("exec_time", new int[]{5683});

        } else if (viewName.equals("LISTVIEW_DEFAULT")) {
            // These are the bindings for the literal name LISTVIEW_DEFAULT. _id and _timestamp go
            // into the first two text slots, and the other columns fill image_a, item_e, item_d
            // and item_c.
            view.putTag("_id", R.id.item_a, 0);
            view.putTag("_timestamp", R.id.item_b, 0);
            view.addArrayAction("_timestamp", new int[]{5683});
            view.putTag("v", R.id.image_a, 456452);
            view.putTag("e", R.id.item_e, 0);
            view.putTag("k", R.id.item_d, 0);
            view.putTag("c", R.id.item_c, 0);
        } else if (viewName.equals("LISTVIEW_FILTERS")) {
            // Filter rows show name, priority and enabled. These columns exist in the filters
            // table that DBVIEW_FILTERS lists, and empty or "0" for enabled both read Disabled.
            view.putTag("name", R.id.item_a, 0);
            view.putTag("priority", R.id.item_b, 0);
            view.putTag("enabled", R.id.item_c, 0);
            view.addArrayAction("enabled", new int[]{46743892});
            view.putNested("enabled", "", "Disabled");
            view.putNested("enabled", "0", "Disabled");
            view.putNested("enabled", "1", "Enabled");
        } else if (viewName.equals("LISTVIEW_THEMES")) {
            // Theme rows use the theme table columns from createDbTable. theme_type 0 and
            // "_UNKNOWN" both read Theme, and theme_state labels the codes 1 to 5.
            view.putTag("theme_name", R.id.item_a, 0);
            view.putTag("theme_desc", R.id.item_b, 0);
            view.putTag("theme_author", R.id.item_c, 0);
            view.putTag("theme_image", R.id.image_a, 456452);

            view.putTag("theme_updated", R.id.item_d, 0);
            view.addArrayAction("theme_updated", new int[]{5683});

            view.putTag("theme_type", R.id.item_e, 0);
            view.addArrayAction("theme_type", new int[]{46743892});
            view.putNested("theme_type", "_UNKNOWN", "Theme");

            view.putNested("theme_type", "0", "Theme");
            view.putNested("theme_type", "1", "Mod");


            view.putTag("theme_state", R.id.item_f, 0);
            view.addArrayAction("theme_state", new int[]{46743892});
            view.putNested("theme_state", "_UNKNOWN", "Not Set");
            view.putNested("theme_state", "1", "Public");
            view.putNested("theme_state", "2", "Private");
            view.putNested("theme_state", "3", "Development");
            view.putNested("theme_state", "4", "Testing");
            view.putNested("theme_state", "5", "Submitted");

        } else if (viewName.equals("LISTVIEW_PEOPLE_PHONES")) {
            // data1 and data2 are the number and type columns of ContactsContract phone rows. The
            // map labels type 1 as Home and 2 as Mobile; 2 is the same value
            // DBVIEW_SYSTEM_PEOPLE_WITH_PHONE filters on for mobile-only lists.
            view.setIconRes(R.drawable.ic_contact_picture);
            view.putTag("display_name", R.id.item_a, 0);
            view.putTag("data1", R.id.item_b, 0);
            view.putTag("photo_thumb_uri", R.id.image_a, 0);
            view.putTag("data2", R.id.item_c, 0);
            view.addArrayAction("data2", new int[]{46743892});
            view.putNested("data2", "_UNKNOWN", "Other");
            view.putNested("data2", "1", "Home");
            view.putNested("data2", "2", "Mobile");
            view.putTag("photo_thumb_uri", R.id.image_a, 0);
        } else if (viewName.equals("LISTVIEW_PEOPLE")) {
            view.setIconRes(R.drawable.ic_contact_picture);
            // The value "0" of has_phone_number is registered with its own action code, and the
            // four text slots after the name are bound to the column name "null".
            view.addAction("has_phone_number", new String[]{"0"}, 97898953);
            view.putTag("display_name", R.id.item_a, 0);
            view.putTag("null", R.id.item_b, 0);
            view.putTag("null", R.id.item_c, 0);
            view.putTag("null", R.id.item_d, 0);
            view.putTag("null", R.id.item_e, 0);
            view.putTag("photo_thumb_uri", R.id.image_a, 0);
        } else if (viewName.equals("LISTVIEW_UDD_LIST")) {

            // Both survey lists bind their image column and mark it with addPendingTag. They
            // differ in the text columns they show.
            view.setIconRes(R.drawable.ic_contact_picture);


            view.putTag("title", R.id.item_a, 0);

            view.putTag("image", R.id.image_a, 0);
            view.addPendingTag("image");

            view.putTag("description", R.id.item_b, 0);
            view.putTag("_timestamp", R.id.item_c, 0);

            view.putTag("state", R.id.item_d, 0);
        } else if (viewName.equals("LISTVIEW_UDD_VOTE")) {

            view.setIconRes(R.drawable.ic_contact_picture);

            view.putTag("name", R.id.item_a, 0);

            view.putTag("image", R.id.image_a, 0);
            view.addPendingTag("image");

            view.putTag("info", R.id.item_b, 0);
            view.putTag("percent", R.id.item_c, 0);
            // putAltAttr gives percent a "%" after its value, just as size gets "KB" in the file
            // and backup lists.
            view.putAltAttr("percent", "%");
        } else if (viewName.equals("LISTVIEW_ACTIONS")) {
            // disabled drives two things: the visual state, where "1" adds the suffix, and the
            // text in item_b through its label map. The actionObject keys are integer codes passed
            // through Integer.toString, because putNested keys are strings.
            view.addSubKey("disabled", "", "");
            view.addSubKey("disabled", "0", "");
            view.addSubKey("disabled", "1", ":VISUAL_STATE_A");

            view.putTag("disabled", R.id.item_b, 0);
            view.addArrayAction("disabled", new int[]{46743892});
            view.putNested("disabled", "", "Enabled/Running");
            view.putNested("disabled", "0", "Enabled/Running");
            view.putNested("disabled", "1", "Disabled/Failed");


            view.putTag("_id", R.id.item_d, 0);
            view.putTag("match_field", R.id.item_c, 0);
            view.putTag("actionObject", R.id.item_a, 0);
            view.addArrayAction("actionObject", new int[]{46743892});
            view.putNested("actionObject", Integer.toString(1231252), "File Upload");
            view.putNested("actionObject", Integer.toString(86784), "SMS Que");
            view.putNested("actionObject", Integer.toString(789423), "Record Operation");


            view.putTag("fails", R.id.item_e, 0);
        } else if (viewName.equals("LISTVIEW_MMSQUE")) {
            // MMS queue rows use the fixed LAYOUT_ROW_ADV_4 key and show columns of the
            // mms_wap_push table, each with a short label before it.
            view.setTitle("LAYOUT_ROW_ADV_4");
            view.putTag("type", R.id.item_a, 0);
            view.putAttr("type", "type:");
            view.putTag("status", R.id.item_b, 0);
            view.putAttr("status", "status:");
            view.putTag("number", R.id.item_c, 0);
            view.putAttr("number", "from:");
            view.putTag("attempts", R.id.item_d, 0);
            view.putAttr("attempts", "attempts:");
        } else if (viewName.equals("LISTVIEW_EVENTS")) {

            // Event rows show columns of the task_que table: task and state through label maps of
            // their TASK_ and STATE_ values, then uuid, created, failed_attempts and dependancy.
            view.setTitle("LAYOUT_ROW_ADV_6");

            view.putTag("task", R.id.item_a, 0);
            view.addArrayAction("task", new int[]{46743892});
            view.putNested("task", "UNKNOWN", "Unknown");
            view.putNested("task", "TASK_DOWNLOAD_FILE", "Donwload Task");
            view.putNested("task", "TASK_EXECUTE_SQL", "Database Task");
            view.putNested("task", "TASK_PROCESS_COLLECTION", "Collection Processing");
            view.putNested("task", "TASK_SEND_MMS", "Message MMS");
            view.putNested("task", "TASK_SEND_SMS", "Message SMS");
            view.putNested("task", "TASK_UPLOAD_FILE", "Upload Task");
            view.putNested("task", "TASK_BACKUP_RESTORE", "Backup Task");
            view.putNested("task", "TASK_PROCESS_GDRIVE_COLLECTION", "Process Attachments");
            view.putNested("task", "TASK_PROCESS_MMS_QUE", "Check MMS que");
            view.putAttr("task", "type:");

            view.putTag("state", R.id.item_b, 0);
            view.addArrayAction("state", new int[]{46743892});
            view.putNested("state", "UNKNOWN", "Unknown");
            view.putNested("state", "STATE_RETRY", "Sched For Retry");
            view.putNested("state", "STATE_COMPLETE", "Completed");
            view.putNested("state", "STATE_INPROGRESS", "InProgress");
            view.putNested("state", "STATE_FAILED", "Failed");
            view.putNested("state", "STATE_WAITING", "Waiting");
            view.putAttr("state", "state:");

            view.putTag("uuid", R.id.item_c, 0);
            view.putAttr("uuid", "uuid:");

            view.putTag("created", R.id.item_d, 0);
            view.addArrayAction("created", new int[]{5683});
            view.putAttr("created", "created:");

            view.putTag("failed_attempts", R.id.item_e, 0);
            view.putAttr("failed_attempts", "failed/attempts:");

            view.putTag("dependancy", R.id.item_f, 0);
            view.putAttr("dependancy", "dependancy:");

        } else if (viewName.equals("LISTVIEW_GDRIVE_BACKUPS")) {

            // Backup rows show columns of the gdrive_backups table, with the date first in item_a
            // and "KB" after the size.
            view.putTag("name", R.id.item_c, 0);
            view.putTag("type", R.id.item_d, 0);

            view.putTag("date", R.id.item_a, 0);
            view.addArrayAction("date", new int[]{5683});

            view.putTag("mimetype", R.id.item_e, 0);
            view.putTag("size", R.id.item_f, 0);
            view.putAltAttr("size", "KB");
        } else if (viewName.equals("jjjjj")) {
        }


        // A name that matched no branch reaches this point with only the defaults: the themed or
        // generic layout key, the resource ids and the null_a placeholders.
        return view;


    }

    /**
     * Assembles a query view from SQL text pieces. Going by their contents, setHint holds the
     * select list, setMessage the FROM source with any joins, setCaption the WHERE condition with
     * ? placeholders, setHeader the grouping column and setSubheader the ORDER BY, which can carry
     * an appended LIMIT. setLayout and setIcon take a sort column and ASC or DESC. Most branches
     * get their tables from createDbTable, so table names and columns are defined there.
     */
    public final ViewDefinition createDbView(String name) {

        if (settings == null) {
            settings = SecurePreferences.getInstance();
        }

        // A new ViewDefinition per call. Branches that read getRecordList().get(0) rely on the
        // record they added just before, or on the first record of the new view.
        ViewDefinition view = new ViewDefinition();


        DataMap map = new DataMap();


        // A plain listing of the filters table by priority, ascending. getFilter() returns the
        // table name that createDbTable stored with setFilter, so the FROM text becomes " filters
        // ".
        if (name.equals("DBVIEW_FILTERS")) {
            view.addRecordItem(createDbTable("DBTABLE_LOCAL_FILTERS"));
            view.setId(name);
            view.setLayout("priority");
            view.setIcon("ASC");
            view.addTagName("name");
            view.setHint(" * ");
            view.setMessage(" " + view.getRecordList().get(0).getFilter() + " ");
            view.setCaption("");
            view.setHeader("");
            view.setSubheader(" priority ASC ");

            // Names the hidden flag column and its key column. The locked pair is passed as null,
            // and the filters table defines no locked columns.
            view.setNameAndType("hidden", "hidden_key", null, null);


        } else if ((name.equals("DBVIEW_MESSAGES_CHAT"))) {

            // Messages of one thread. The messages record must stay first, because the FROM text
            // below reads getRecordList().get(0); adding DBTABLE_LOCAL_COLLECTIONS before it would
            // put messages_collections in that place.
            view.addRecordItem(createDbTable("DBTABLE_LOCAL_MESSAGES"));

            String caption = "";
            String timestamp = "";

            String limitAppend = "";

            // The optional limit applies only when MESSAGES_VIEW_LIMIT_INCONVERSATION is 1, which
            // is also its default. Any other value leaves both the time condition and the LIMIT
            // empty.
            if (SecurePreferences.getInstance().getInt("MESSAGES_VIEW_LIMIT_INCONVERSATION", 1) == 1) {

                // Type "0" keeps everything, "1" keeps messages newer than a number of days, and
                // "2" caps the row count. Any other value leaves both pieces empty, just as "0"
                // does.
                final String type = SecurePreferences.getInstance().getStringWithDefault("MESSAGES_VIEW_LIMIT_TYPE", "0");

                if (type.equalsIgnoreCase("0")) { //all
                    timestamp = "";
                    limitAppend = "";
                } else if (type.equalsIgnoreCase("1")) { //time delta
                    int days = SecurePreferences.getInstance().getInt("MESSAGES_VIEW_LIMIT_DAYS", 10);
                    // Day counts of zero or less are raised to one day.
                    if (days <= 0) {
                        days = 1;
                    }

                    // 24*60*60*1000 is 86,400,000, which fits in an int; multiplying by the long
                    // oneDay keeps the product a long. With 10 days and a clock of
                    // 1,000,000,000,000 ms, then is 1,000,000,000,000 − 864,000,000 =
                    // 999,136,000,000.
                    final long oneDay = 24 * 60 * 60 * 1000;
                    final long then = System.currentTimeMillis() - (oneDay * days);
                    timestamp = Long.toString(then);

                    limitAppend = "";
                } else if (type.equalsIgnoreCase("2")) { //limit by amount
                    // The count is taken directly from the preference string, default "10", and
                    // yields " LIMIT 10 " after the ORDER BY text.
                    limitAppend = " LIMIT " + SecurePreferences.getInstance().getStringWithDefault("MESSAGES_VIEW_LIMIT_NUMBER", "10") + " ";
                    timestamp = "";
                }

                // Only a non-empty cutoff becomes a condition, written as a quoted literal, for
                // example " AND timestamp_message > '999136000000' ".
                if (timestamp.length() > 0) {
                    timestamp = new StringBuilder().append(" AND timestamp_message > '").append(timestamp).append("' ").toString();
                }


            }


            view.addRecordItem(createDbTable("DBTABLE_LOCAL_COLLECTIONS"));
            view.setEnabled(false);
            view.setFlag(true);
            view.addTagName("message");

            view.setLayout("timestamp_message");
            view.setIcon("DESC");

            // The message columns are named again with the messages alias after *, so values such
            // as _id, uuid and person_name come explicitly from the message row even though
            // contacts and messages_collections are joined in.
            view.setHint(" * , messages._id AS _id , messages.thread_id AS thread_id , messages.uuid AS uuid , messages.attachments_uuid AS attachments_uuid , messages.person_name AS person_name , messages.direction AS direction , messages.message AS message , messages.timestamp_message AS timestamp_message , messages_collections.data_field AS attachments ");


            // Each message is left-joined to its attachment collection by attachments_uuid, and to
            // the contact whose number_formatted equals person_number. The LEFT joins keep
            // messages that have neither.
            view.setMessage(" " + view.getRecordList().get(0).getFilter() + " AS messages " +
                    " LEFT JOIN messages_collections AS messages_collections " +
                    " ON messages.attachments_uuid = messages_collections.uuid_field " +
                    "LEFT JOIN contacts AS contacts ON messages.person_number = contacts.number_formatted ");


            // With the 10-day example above, the condition reads " ( messagebox IN (?) AND
            // thread_id IN (?) )  AND timestamp_message > '999136000000' ".
            caption = " ( messagebox IN (?) AND thread_id IN (?) ) ";
            caption = new StringBuilder().append(caption).append(timestamp).toString();
            view.setCaption(caption);

            // Grouping on uuid brings the rows the joins can multiply back to one per message, for
            // example when two contacts share a formatted number.
            view.setHeader(" uuid ");
            view.setSubheader(" timestamp_message ASC " + limitAppend);
            // Each addArg and its flag pair with a ? in the caption, in order: messagebox starts
            // as Inbox with flag 0, and thread_id starts as "?" with flag 1.
            view.addArg("messagebox", "Inbox");
            view.addArgFlag(0);
            view.addArg("thread_id", "?");
            view.addArgFlag(1);

        } else if ((name.equals("DBVIEW_MESSAGES_DELETED"))) {
            // Deleted messages are listed newest first. The condition has no placeholder, and
            // clearArgs leaves the view with no arguments.
            view.addRecordItem(createDbTable("DBTABLE_LOCAL_MESSAGES"));


            view.setHint(" * ");
            view.setMessage(" " + view.getRecordList().get(0).getFilter() + " ");
            view.setCaption("  deleted IN ('1') ");
            view.setHeader("");
            view.setSubheader(" timestamp_message DESC ");
            view.clearArgs();
        } else if (name.equals("DBVIEW_MESSAGES_CATAGORIES")) {
            // One row per message box. The messages table goes first because the FROM text reads
            // record 0, and the messageboxes table supplies the joined flags.
            view.addRecordItem(createDbTable("DBTABLE_LOCAL_MESSAGES"));
            view.addRecordItem(createDbTable("DBTABLE_LOCAL_MESSAGEBOXES"));

            view.setId(name);
            view.addTagName("_from");
            view.addTagName("person_id");
            view.addTagName("message");

            view.setUrl("type");
            view.setLayout("messagebox");
            view.setIcon("ASC");


            // Unlike DBVIEW_FILTERS, this view names both the hidden pair and the locked pair,
            // taken from the joined messageboxes columns.
            view.setNameAndType("hidden", "hidden_key", "locked", "locked_key");


            // count gives the number of messages in each box. min(read) is 0 as soon as any
            // message in the box has read 0: for example, read values 1, 1 and 0 give 0, which the
            // side list's read rule shows with ":VISUAL_STATE_A".
            view.setHint("  " +

                    "messages.messagebox AS messagebox, " +
                    "count(messages.messagebox) AS count , " +
                    " min(messages.read) AS read , " +
                    "messageboxes.hidden AS hidden, " +
                    " messageboxes.locked AS locked , " +
                    "messageboxes.hidden_key AS hidden_key, " +
                    " messageboxes.locked_key AS locked_key ");


            // The left join keeps every box named in messages even when messageboxes has no row
            // for it; such rows get null hidden and locked values.
            view.setMessage(" " +
                    view.getRecordList().get(0).getFilter() + " AS messages " +
                    "LEFT JOIN messageboxes ON messages.messagebox = messageboxes.name "

            );


            view.setCaption("");
            view.setHeader(" messages.messagebox ");
            view.setSubheader(" messageboxes.name ASC ");

        } else if (name.equals("DBVIEW_MESSAGES_CONVERSATIONS")) {
            // One row per thread for the conversation list. The joins here are written as text, so
            // the three records added describe the tables but do not build the FROM clause.
            view.addRecordItem(createDbTable("DBTABLE_LOCAL_MESSAGES"));
            view.addRecordItem(createDbTable("DBTABLE_LOCAL_COLLECTIONS"));

            view.addRecordItem(createDbTable("DBTABLE_LOCAL_MESSAGEBOXES"));


            view.setId(name);

            view.addTagName("_from");
            view.addTagName("person_number");
            view.addTagName("message");

            view.setUrl("thread_id");
            view.setThumbnail("person_number");
            view.setLayout("timestamp_message");
            view.setIcon("DESC");


            String day = "";

            if (day.length() > 0) {
                day = new StringBuilder().append(" AND messages.timestamp_message > '").append(day).append("' ").toString();
            } else {
                day = "";
            }

            // count(thread_id) per group becomes _numberOfMesseges, the column
            // LISTVIEW_MESSAGES_CHAT_SIDE shows in item_b.
            view.setHint(" * , count(thread_id) AS _numberOfMesseges ");

            // The inner query keeps messages whose deleted value is null or '0' and sorts them
            // newest first. The outer query joins contacts by number and message boxes by name,
            // and sorts again oldest first before grouping by thread_id.
            view.setMessage(" ( " +
                    " SELECT * FROM " +
                    " ( " +
                    " SELECT * FROM messages AS msg  WHERE (msg.deleted IS null OR msg.deleted IN ('0')) " + day + " ORDER BY msg.timestamp_message DESC " +
                    " )  AS inner LEFT JOIN contacts AS contacts ON inner.person_number = contacts.number_formatted LEFT JOIN messageboxes AS messageboxes ON inner.messagebox = messageboxes.name ORDER BY inner.timestamp_message ASC " +
                    " ) "

            );


            // Only the messagebox placeholder is bound, defaulting to Inbox, so each conversation
            // list covers a single box.
            view.setCaption(" messagebox IN ( ? )  ");
            view.setHeader(" thread_id ");
            view.setSubheader(" timestamp_message DESC ");
            view.addArg("messagebox", "Inbox");
            view.addArgFlag(0);

        } else if ((name.equals("DBVIEW_GDRIVE"))) {


            view.addRecordItem(createDbTable("DBTABLE_LOCAL_GDRIVE"));

            view.setLayout("name");
            view.setIcon("ASC");
            view.addTagName("name");
            view.setHint("   * ");
            view.setMessage(" " + view.getRecordList().get(0).getFilter() + " ");
            view.setCaption("");
            view.setHeader("");
            view.setSubheader(" name ASC ");


        } else if ((name.equals("DBVIEW_SYSTEM_PEOPLE_WITH_PHONE"))) {

            // System contacts are not built with createDbTable. The first record of the new view
            // gets the same request code as DBTABLE_SYSTEM_SMS, and the ContactsContract phone URI
            // goes where local tables keep their database file name.
            view.getRecordList().get(0).setRequestCode(74834581);
            view.getRecordList().get(0).setSortOrder(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
            view.setLayout("sort_key");
            view.addTagName("display_name");
            view.addTagName("data1");

            // Here the extra slot, which holds the key column for local tables, holds data1, the
            // phone number column.
            view.getFirstRecord().setExtra("data1");

            // Above SDK 13 the condition keeps contacts that have a phone number. The mobile
            // preference, on by default, then replaces that condition with one that also needs
            // data2 = '2', the phone type for mobile. On SDK 13 or lower with the preference off,
            // no caption is set here.
            if (Build.VERSION.SDK_INT > 13) {
                view.setCaption(" has_phone_number IN ('1') ");   //numbers only
            }

            if (SecurePreferences.getInstance().getInt("UI_SHOW_ONLY_MOBILE", 1) == 1) {
                view.setCaption(" has_phone_number IN ('1') AND data2 IN ('2') ");   //mobile numbers only
            }

            view.setSubheader("  sort_key ASC ");

            view.setId("DBVIEW_SYSTEM_PEOPLE_WITH_PHONE");
            view.setIcon("ASC");


        } else if (name.equals("DBVIEW_SYSTEM_SMS")) {

            view.getRecordList().get(0).setRequestCode(74834581);
            view.getRecordList().get(0).setSortOrder("content://sms/");

            view.setId("DBVIEW_SYSTEM_SMS");


        } else if (name.equals("DBVIEW_SYSTEM_PEOPLE")) {

            view = new ViewDefinition();

            view.getRecordList().get(0).setRequestCode(74834581);
            view.getRecordList().get(0).setSortOrder(ContactsContract.Contacts.CONTENT_URI.toString());

            view.setId("DBVIEW_SYSTEM_PEOPLE");

            view.setLayout("display_name");
            view.setIcon("ASC");
            // The plain contacts list uses the ContactsContract contacts URI with _id as its
            // extra, keeps contacts whose has_phone_number is not '0', and sorts them by sort_key.
            view.getFirstRecord().setExtra("_id");

            String condition = " has_phone_number NOT IN ('0') ";

            view.setCaption(condition);


            view.setSubheader(" sort_key ASC ");


        } else if ((name.equals("DBVIEW_DEVTEST"))) {

            view.addRecordItem(createDbTable("DBTABLE_LOCAL_DEVTEST"));
            // This id, like every setId inside a branch, is replaced by the requested name at the
            // end of the method.
            view.setId("DBTABLE_LOCAL_DEVTEST");
            view.setLayout("_id");
            view.setIcon("ASC");
            view.addTagName("a");
            view.addTagName("b");

            view.setHint("  * ");
            view.setMessage(" " + view.getRecordList().get(0).getFilter() + " ");
            view.setCaption("");
            view.setHeader("");
            view.setSubheader(" _id ASC ");


        } else if ((name.equals("DBVIEW_SCHEDULES_SMS"))) {

            // The FROM text is the literal " schedules ", the same table name
            // DBTABLE_LOCAL_SCHEDULE sets. Only schedules of type SMS are listed, ordered by name.
            view.addRecordItem(createDbTable("DBTABLE_LOCAL_SCHEDULE"));

            view.addTagName("name");
            view.addTagName("numbers");
            view.addTagName("message");


            view.setLayout("exec_time");


            view.setIcon("ASC");

            view.setHint("  *   ");
            view.setMessage(" schedules ");

            view.setCaption(" type IN ('SMS')");
            view.setHeader("");
            view.setSubheader("  name ASC ");


        } else if ((name.equals("DBVIEW_EVENT_PROCESSING"))) {


            // Background tasks from task_que, ordered by time_attempt_last, descending.
            view.addRecordItem(createDbTable("DBTABLE_LOCAL_TASKS"));
            view.setLayout("_id");


            view.setIcon("ASC");
            view.addTagName("type");


            view.setHint(" * ");

            view.setMessage(" " + view.getRecordList().get(0).getFilter() + " ");

            view.setCaption("");
            view.setHeader("");
            view.setSubheader("  time_attempt_last DESC ");


        } else if ((name.equals("DBVIEW_MMS_PROCESSING"))) {


            // Pending MMS notifications from mms_wap_push, ordered by expire, descending.
            view.addRecordItem(createDbTable("DBTABLE_LOCAL_MMS_PUSH"));
            view.setLayout("_id");


            view.setIcon("ASC");
            view.addTagName("type");


            view.setHint(" * ");

            view.setMessage(" " + view.getRecordList().get(0).getFilter() + " ");

            view.setCaption("");
            view.setHeader("");
            view.setSubheader("  expire DESC ");


        } else if ((name.equals("DBVIEW_THEMES_CUSTOM"))) {


            // Themes stored on the device, filtered first by state and then by the installed
            // version.
            view.addRecordItem(createDbTable("DBTABLE_LOCAL_THEMES"));
            view.setId("DBTABLE_LOCAL_THEMES");
            view.setLayout("theme_name");
            view.addTagName("theme_name");
            view.setHint(" * ");

            view.setMessage(" " + view.getRecordList().get(0).getFilter() + " ");


            // Test builds and holders of prem_dev_support_sub see every state from '0' to '6';
            // everyone else sees only state '1'.
            if (BaseApplication.isTestBuild() || PremiumGate.isAllowed("prem_dev_support_sub")) {
                view.setCaption(" theme_state IN ('0','1','2','3','4','5','6') ");
            } else {
                view.setCaption(" theme_state IN ('1') ");
            }


            // only themes whose minimum version fits the current application version code
            try {
                // Reads the installed version code of this package through the Context's
                // PackageManager.
                PackageInfo manager = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                int version = manager.versionCode;

                String previous = view.getCaption();
                String tmp = previous.replace(" ", "");
                // Removing spaces tells a real condition apart from an empty one. For example,
                // with " theme_state IN ('1') " and version 57 the caption becomes " theme_state
                // IN ('1')  AND  ( theme_minversion <= 57 OR theme_minversion IS NULL ) ". With no
                // prior condition, only the version part is used.
                if (tmp.length() > 2) {
                    view.setCaption(previous + " AND " + " ( theme_minversion <= " + version + " OR theme_minversion IS NULL ) ");
                } else {
                    view.setCaption(" " + " ( theme_minversion <= " + version + " OR theme_minversion IS NULL ) ");
                }

            } catch (Exception e) {
                // If the package lookup fails, the state filter stays in place and no version
                // condition is added.
                e.printStackTrace();
            }


            view.setHeader("");
            view.setSubheader(" theme_name ASC ");

        } else if ((name.equals("DBVIEW_THEMES_PRESETS"))) {

            // Theme presets from the themes database, newest created first.
            view.addRecordItem(createDbTable("DBTABLE_THEMES_PRESETS"));
            view.setLayout("created");

            view.setHint(" * ");

            view.setMessage(" " + view.getRecordList().get(0).getFilter() + " ");


            if (BaseApplication.isTestBuild() || PremiumGate.isAllowed("iap_premium_base")) {
                view.setCaption(" theme_state IN ('0','1','2','3','4','5','6') ");
            } else {
                view.setCaption(" theme_state IN ('1') ");
            }

            view.setCaption(" ");
            view.setHeader("");
            view.setSubheader(" created DESC ");

        } else if ((name.equals("DBVIEW_THEMES_REMOTE"))) {

            // Themes from the remote cache, filtered by state, then by both ends of the version
            // range.
            view.addRecordItem(createDbTable("DBTABLE_REMOTE_THEMES"));
            view.setLayout("theme_name");
            view.addTagName("theme_name");
            view.setHint(" * ");

            view.setMessage(" " + view.getRecordList().get(0).getFilter() + " ");


            if (BaseApplication.isTestBuild() || PremiumGate.isAllowed("iap_premium_base")) {
                view.setCaption(" theme_state IN ('0','1','2','3','4','5','6') ");
            } else {
                view.setCaption(" theme_state IN ('1') ");
            }


            // only themes whose version range fits the current application revision
            String previous = view.getCaption();
            // With " theme_state IN ('1') " and a SYSTEM_APP_REVISION of 120, the caption gains "
            // AND ( theme_minversion <= 120 OR theme_minversion IS NULL )  AND ( theme_maxversion
            // >= 120 OR theme_maxversion IS NULL ) ", so a theme with no bounds matches any
            // revision.
            String tmp = previous.replace(" ", "");
            if (tmp.length() > 2) {
                previous = view.getCaption();
                view.setCaption(previous + " AND (" + " theme_minversion <= " + SecurePreferences.getInstance().getString("SYSTEM_APP_REVISION") + " OR theme_minversion IS NULL ) " + " AND (" + " theme_maxversion >= " + SecurePreferences.getInstance().getString("SYSTEM_APP_REVISION") + " OR theme_maxversion IS NULL ) ");
            } else {
                view.setCaption(" ");
            }

            view.setHeader("");
            view.setSubheader(" theme_name ASC ");

        } else if ((name.equals("DBVIEW_PURCHASES_REMOTE"))) {

            // Purchases from the remote cache. Test builds see status codes '1' to '5', other
            // builds only '1'.
            view.addRecordItem(createDbTable("DBTABLE_SYNC_PURCHASES"));
            view.setId("DBVIEW_PURCHASES_REMOTE");

            view.setHint(" * ");

            view.setMessage(" " + view.getRecordList().get(0).getFilter() + " ");


            if (BaseApplication.isTestBuild()) {
                view.setCaption(" `status` IN ('1','2','3','4','5') ");
            } else {
                view.setCaption(" `status` IN ('1') ");
            }


            view.setHeader("");
            view.setSubheader("  title ASC ");
        } else if (name.equals("DBVIEW_MESSAGES_MESSAGEBOXES_SHOWSYSTEM") || name.equals("DBVIEW_MESSAGES_MESSAGEBOXES")) {
            // Both message-box names share this branch. The only difference is the type filter
            // further down.
            view.addRecordItem(createDbTable("DBTABLE_LOCAL_MESSAGEBOXES"));

            // Links the messageboxes name column to the messagebox column of the messages table.
            view.addRecord("name", createDbTable("DBTABLE_LOCAL_MESSAGES"), "messagebox");


            DataMap tmp;


            // Three fixed STANDARD boxes, Inbox, Important and Junk, each with a fixed uuid and
            // secured and hidden set to "0", are added as menu items.
            tmp = new DataMap();
            tmp.put("uuid", "aj322dd2r");
            tmp.put("type", "STANDARD");
            tmp.put("name", "Inbox");
            tmp.put("secured", "0");
            tmp.put("hidden", "0");
            view.addMenuItem(tmp);


            tmp = new DataMap();
            tmp.put("uuid", "4674683ge");
            tmp.put("type", "STANDARD");
            tmp.put("name", "Important");
            tmp.put("secured", "0");
            tmp.put("hidden", "0");
            view.addMenuItem(tmp);


            tmp = new DataMap();
            tmp.put("uuid", "ghd54use5");
            tmp.put("type", "STANDARD");
            tmp.put("name", "Junk");
            tmp.put("secured", "0");
            tmp.put("hidden", "0");
            view.addMenuItem(tmp);


            view.setNameAndType("hidden", "hidden_key", "locked", "locked_key");
            view.setId("DBVIEW_MESSAGES_MESSAGEBOXES");


            view.setLayout("name");
            view.setIcon("ASC");
            view.addTagName("name");
            view.setHint(" * ");
            view.setMessage(" " + view.getRecordList().get(0).getFilter() + " ");
            // The plain variant leaves out STANDARD rows, while the SHOWSYSTEM variant sets no
            // condition here and lists every type.
            if (name.equals("DBVIEW_MESSAGES_MESSAGEBOXES")) {
                view.setCaption(" type NOT IN ('STANDARD') ");
            }
            view.setHeader("");
            view.setSubheader(" name ASC ");
        } else if ((name.equals("DBVIEW_GDRIVEBACKUPS_REMOTE"))) {

            // Backup entries from gdrive_backups, newest date first.
            view.addRecordItem(createDbTable("DBTABLE_SYNC_GDRIVE_BACKUPS"));

            view.setHint(" * ");

            view.setMessage(" " + view.getRecordList().get(0).getFilter() + " ");

            view.setCaption("");
            view.setHeader("");
            view.setSubheader("  date DESC ");
        } else if ((name.equals("DBVIEW_UDD_SURVEYLIST"))) {

            // The survey views use a remote service address as their label and add no table
            // record. Test builds also match states containing DEBUG.
            view.setLabel("http://service.example/_app/webservice/udd_get_list.php");

            if (BaseApplication.isTestBuild()) {
                view.setCaption(" ( state LIKE ('%ACTIVE%') OR state LIKE ('%DEBUG%')  ) ");
            } else {
                view.setCaption(" state LIKE ('%ACTIVE%') ");
            }


        } else if ((name.equals("DBVIEW_UDD_SURVEY_VOTE"))) {

            view.setLabel("http://service.example/_app/webservice/udd_get_options.php");
            // The survey uuid argument is added with flag 0 for the ? in this condition.
            view.setCaption(" survey_uuid IN ('?') ");
            view.addArg("uuid", "?");
            view.addArgFlag(0);
        }

        // Runs for every name, including those no branch matched. It replaces any id set earlier
        // and leaves every view disabled.
        view.setId(name);
        view.setEnabled(false);
        return view;
    }

    /**
     * Describes one table by name. setSortOrder carries the database file (or a content URI for
     * system SMS), setFilter the table name, setExtra the key column, and setRequestCode a source
     * group: 457456 for the local database files, 23478531 for tables in sm_cache_remote.db,
     * 873473531 for gdrive_backups and 74834581 for system SMS. Each column is then added with its
     * SQL type and a flag code. The shared settings after the branches also apply to unknown
     * names.
     */
    public final QueryDefinition createDbTable(String name) {
        final ArrayList<String> fieldLabels = new ArrayList<>();
        final ArrayList<String> fieldNames = new ArrayList<>();
        final ArrayList<String> fieldTypes = new ArrayList<>();
        final ArrayList<Integer> fieldFlags = new ArrayList<>();

        final QueryDefinition record = new QueryDefinition();


        if (name.equals("DBTABLE_LOCAL_FILTERS")) {
            final String path = "filtersandrules.db";
            final String table = "filters";
            final String primaryKey = "uuid";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setRequestCode(457456);
            record.setExtra(primaryKey);

            // The last argument is a flag code. In this table 2343747 marks the text columns,
            // 678345 the integer ones, and 5686794 match_conditions and actions, the same code
            // persons gets in the messages table.
            record.addColumn("uuid", "TEXT", 2343747);
            record.addColumn("direction", "TEXT", 2343747);
            record.addColumn("name", "TEXT", 2343747);
            record.addColumn("enabled", "INTEGER", 678345);
            record.addColumn("priority", "INTEGER", 678345);
            record.addColumn("match_mode", "TEXT", 2343747);
            record.addColumn("match_conditions", "TEXT", 5686794);
            record.addColumn("actions", "TEXT", 5686794);
            record.addColumn("processed_count", "INTEGER", 678345);
            record.addColumn("hidden", "INTEGER", 678345);
            record.addColumn("hidden_key", "TEXT", 2343747);
        } else if ((name.equals("DBTABLE_SYNC_PURCHASES"))) {
            final String path = "sm_cache_remote.db";
            final String table = "purchases";
            final String primaryKey = "productId";

            final String timestamp_field = "updated";


            record.setSortOrder(path);
            record.setFilter(table);
            // Every table in sm_cache_remote.db gets the same web service base in setWhere.
            record.setWhere("http://service.example/_app/webservice/");
            record.setRequestCode(23478531);
            record.setExtra(primaryKey);

            // The purchases table keys on its updated column, uses page size 1, and passes only
            // that column to setColumnNames.
            record.setKey(timestamp_field);
            record.setPageSize(1);
            record.setColumnNames(new String[]{timestamp_field});

            // addColumnWithType takes a second name for each column, here a shorter form such as
            // id for productId or state for purchaseState.
            record.addColumnWithType("title", "Title", "TEXT", 2343747);
            record.addColumnWithType("description", "Description", "TEXT", 2343747);
            record.addColumnWithType("productId", "id", "TEXT", 2343747);
            record.addColumnWithType("type", "type", "TEXT", 2343747);
            record.addColumnWithType("price", "price", "TEXT", 2343747);
            record.addColumnWithType(timestamp_field, "updated", "TEXT", 2343747);
            record.addColumnWithType("purchaseState", "state", "TEXT", 2343747);
            record.addColumnWithType("blockIfPurchased", "bip", "TEXT", 2343747);
            record.addColumnWithType("status", "status", "INTEGER", 2343747);
        } else if ((name.equals("DBTABLE_LOCAL_MMS_PUSH"))) {
            final String path = "tasks.db";
            final String table = "mms_wap_push";
            // The key column is location, not uuid.
            final String primaryKey = "location";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setRequestCode(457456);
            record.setExtra(primaryKey);

            record.addColumn("uuid", "TEXT", 2343747);
            record.addColumn("type", "TEXT", 2343747);
            record.addColumn("tid", "TEXT", 2343747);
            record.addColumn("expire", "TEXT", 2343747);
            record.addColumn("location", "TEXT", 2343747);
            record.addColumn("number", "TEXT", 2343747);
            record.addColumn("status", "TEXT", 2343747);
            record.addColumn("download", "TEXT", 2343747);
            record.addColumn("attempts", "TEXT", 2343747);
        } else if ((name.equals("DBTABLE_SYNC_GDRIVE_BACKUPS"))) {
            final String path = "resources.db";
            final String table = "gdrive_backups";
            final String primaryKey = "gdrive_id";


            record.setSortOrder(path);
            record.setFilter(table);
            record.setRequestCode(873473531);
            // The where slot holds a folder path instead of a service address.
            record.setWhere("SM_Resource/SM_Backups");
            record.setExtra(primaryKey);


            //  uuid, type, name,date,size,parent_id,parent_name,gdrive_id,mimetype,url,source_path,parent_path

            record.addColumn("uuid", "TEXT", 2343747);
            record.addColumn("type", "TEXT", 2343747);

            record.addColumn("name", "TEXT", 2343747);
            record.addColumn("date", "TEXT", 2343747);
            record.addColumn("size", "TEXT", 2343747);

            record.addColumn("parent_id", "TEXT", 2343747);
            record.addColumn("parent_name", "TEXT", 2343747);


            // Uses the primaryKey variable so that the key column and the extra slot stay the same
            // name.
            record.addColumn(primaryKey, "TEXT", 2343747);


            record.addColumn("mimetype", "TEXT", 2343747);

            record.addColumn("url", "TEXT", 2343747);
            record.addColumn("source_path", "TEXT", 2343747);
            record.addColumn("parent_path", "TEXT", 2343747);
        } else if ((name.equals("DBTABLE_LOCAL_RESOURCES") || name.equals("DBTABLE_LOCAL_GDRIVE"))) {
            final String path = "resources.db";
            final String table = "gdrive";
            final String primaryKey = "uuid";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setRequestCode(457456);
            record.setExtra(primaryKey);

            record.addColumn("uuid", "TEXT", 2343747);
            record.addColumn("type", "TEXT", 2343747);

            record.addColumn("name", "TEXT", 2343747);
            record.addColumn("gdrive_id", "TEXT", 2343747);
            record.addColumn("mimetype", "TEXT", 2343747);


            record.addColumn("md5", "TEXT", 2343747);

            record.addColumn("created", "TEXT", 2343747);
            record.addColumn("extension", "TEXT", 2343747);
            record.addColumn("size", "INTEGER", 2343747);
            record.addColumn("url", "TEXT", 2343747);
            record.addColumn("source_path", "TEXT", 2343747);

            record.addColumn("image", "TEXT", 2343747);

            record.addColumn("direction", "INTEGER", 2343747);

            record.addColumn("item_a", "TEXT", 2343747);
            record.addColumn("item_b", "TEXT", 2343747);
            record.addColumn("item_c", "TEXT", 2343747);
            record.addColumn("item_d", "TEXT", 2343747);
            record.addColumn("item_e", "TEXT", 2343747);
            record.addColumn("item_f", "TEXT", 2343747);

            record.addColumn("data_a", "TEXT", 2343747);
            record.addColumn("data_b", "TEXT", 2343747);
        } else if ((name.equals("DBTABLE_REMOTE_THEMES"))) {
            final String path = "sm_cache_remote.db";
            final String table = "remote_themes";
            final String primaryKey = "theme_key";
            final String timestamp_field = "theme_updated";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setWhere("http://service.example/_app/webservice/");
            record.setRequestCode(23478531);
            record.setExtra(primaryKey);

            record.setKey(timestamp_field);
            record.setPageSize(1);
            // Remote themes pass nine column names to setColumnNames, including theme_minversion
            // but not theme_maxversion, which is still added as a column below.
            record.setColumnNames(new String[]{"theme_key", "theme_uuid", "theme_updated", "theme_minversion", "theme_name", "theme_image", "theme_type", "theme_state", "theme_entitled"});


            record.addColumnWithType("theme_key", "Key", "TEXT", 2343747);
            record.addColumnWithType("theme_uuid", "UUID", "TEXT", 2343747);
            record.addColumnWithType("theme_type", "Type", "INTEGER", 2343747);
            record.addColumnWithType("theme_inherit", "Inherit", "TEXT", 2343747);
            // theme_image is the only column with code 568323248, in both theme tables.
            record.addColumnWithType("theme_image", "Preview", "TEXT", 568323248);
            record.addColumnWithType("theme_name", "Name", "TEXT", 2343747);
            record.addColumnWithType("theme_desc", "Description", "TEXT", 2343747);
            record.addColumnWithType("theme_author", "Author", "TEXT", 2343747);
            record.addColumnWithType("theme_data", "Data", "TEXT", 2343747);

            // Code 797807883 goes on time columns: theme_updated here and in mythemes, both
            // message timestamps, created in task_que and mms_output_timestamp.
            record.addColumnWithType(timestamp_field, "Date", "INTEGER", 797807883);

            record.addColumnWithType("theme_state", "state", "INTEGER", 2343747);
            record.addColumnWithType("theme_minversion", "minversion", "INTEGER", 2343747);
            record.addColumnWithType("theme_maxversion", "maxversion", "INTEGER", 2343747);
            record.addColumnWithType("theme_has_settings", "settings", "INTEGER", 2343747);
            record.addColumnWithType("theme_entitled", "entitled", "TEXT", 2343747);


        } else if ((name.equals("DBTABLE_LOCAL_THEMES"))) {
            final String path = "themes.db";
            final String table = "mythemes";
            final String primaryKey = "theme_key";
            final String timestamp_field = "theme_updated";
            final String timestamp_hash = "theme_data";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setRequestCode(457456);
            record.setExtra(primaryKey);


            record.setPageSize(1);
            // Local themes pass theme_updated and theme_data to setColumnNames and set no key.
            record.setColumnNames(new String[]{timestamp_field, timestamp_hash});


            record.addColumnWithType("theme_key", "Key", "TEXT", 2343747);
            record.addColumnWithType("theme_uuid", "UUID", "TEXT", 2343747);
            record.addColumnWithType("theme_type", "Type", "INTEGER", 2343747);
            record.addColumnWithType("theme_inherit", "Inherit", "TEXT", 2343747);
            record.addColumnWithType("theme_image", "Preview", "TEXT", 568323248);
            record.addColumnWithType("theme_name", "Name", "TEXT", 2343747);
            record.addColumnWithType("theme_desc", "Description", "TEXT", 2343747);
            record.addColumnWithType("theme_author", "Author", "TEXT", 2343747);
            record.addColumnWithType("theme_data", "Data", "TEXT", 2343747);

            record.addColumnWithType(timestamp_field, "Date", "INTEGER", 797807883);

            record.addColumnWithType("theme_state", "MMS_State", "INTEGER", 2343747);
            record.addColumnWithType("theme_minversion", "minversion", "INTEGER", 2343747);
            record.addColumnWithType("theme_maxversion", "maxversion", "INTEGER", 2343747);
            record.addColumnWithType("theme_has_settings", "settings", "INTEGER", 2343747);
            record.addColumnWithType("theme_entitled", "entitled", "TEXT", 2343747);
        } else if ((name.equals("DBTABLE_THEMES_PRESETS"))) {
            final String path = "themes.db";
            final String table = "presets";
            final String primaryKey = "uuid";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setRequestCode(457456);
            record.setExtra(primaryKey);


            record.addColumnWithType("key", "Key", "TEXT", 2343747);
            record.addColumnWithType("uuid", "UUID", "TEXT", 2343747);
            record.addColumnWithType("created", "Type", "INTEGER", 2343747);
            record.addColumnWithType("data", "data", "TEXT", 2343747);

        } else if ((name.equals("DBTABLE_LOCAL_SCHEDULE"))) {
            // The nineteen schedule columns here are the same ones createBackupConfig copies for
            // DB_BACKUP_SCHEDULES.
            final String path = "rfs.db";
            final String table = "schedules";
            final String primaryKey = "uuid";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setRequestCode(457456);
            record.setExtra(primaryKey);


            record.addColumn("uuid", "TEXT", 2343747);
            record.addColumn("name", "TEXT", 2343747);
            record.addColumn("type", "TEXT", 2343747);
            record.addColumn("record", "TEXT", 2343747);
            record.addColumn("destinations", "TEXT", 2343747);
            record.addColumn("message", "TEXT", 2343747);
            record.addColumn("messagebox_save", "TEXT", 2343747);
            record.addColumn("messagebox_name", "TEXT", 2343747);
            record.addColumn("exec_time", "INTEGER", 2343747);

            record.addColumn("repeat_type", "TEXT", 2343747);
            record.addColumn("repeat_value", "INTEGER", 2343747);
            record.addColumn("repeat_unit", "INTEGER", 2343747);
            record.addColumn("repeat_schedule", "TEXT", 2343747);
            record.addColumn("end_type", "TEXT", 2343747);
            record.addColumn("end_time", "INTEGER", 2343747);
            record.addColumn("end_amount", "INTEGER", 2343747);

            record.addColumn("process_last", "INTEGER", 2343747);
            record.addColumn("remove_when_done", "INTEGER", 2343747);
            record.addColumn("enabled", "INTEGER", 2343747);
        } else if ((name.equals("DBTABLE_LOCAL_DEVTEST"))) {
            final String path = "dev.db";
            final String table = "devtest";
            final String primaryKey = "uuid";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setRequestCode(457456);
            record.setExtra(primaryKey);

            record.addColumn("uuid", "TEXT", 2343747);
            record.addColumn("a", "TEXT", 2343747);
            record.addColumn("b", "TEXT", 2343747);
            record.addColumn("c", "TEXT", 2343747);
            record.addColumn("d", "TEXT", 2343747);
            record.addColumn("e", "TEXT", 2343747);
            record.addColumn("f", "TEXT", 2343747);
            record.addColumn("g", "TEXT", 2343747);
            record.addColumn("h", "TEXT", 2343747);
            record.addColumn("i", "TEXT", 2343747);
            record.addColumn("j", "TEXT", 2343747);
            record.addColumn("k", "TEXT", 2343747);
            record.addColumn("l", "TEXT", 2343747);
            record.addColumn("m", "TEXT", 2343747);
            record.addColumn("n", "TEXT", 2343747);
            record.addColumn("o", "TEXT", 2343747);
            record.addColumn("p", "TEXT", 2343747);
            record.addColumn("q", "TEXT", 2343747);
            record.addColumn("r", "TEXT", 2343747);
            record.addColumn("s", "TEXT", 2343747);
            record.addColumn("t", "TEXT", 2343747);
            record.addColumn("u", "TEXT", 2343747);
            record.addColumn("v", "TEXT", 2343747);
            record.addColumn("w", "TEXT", 2343747);
            record.addColumn("x", "TEXT", 2343747);
            record.addColumn("y", "TEXT", 2343747);
            record.addColumn("z", "TEXT", 2343747);
        } else if ((name.equals("DBTABLE_LOCAL_MESSAGES"))) {
            // Main message table in messages.db, keyed by uuid, with a label for most columns.
            final String path = "messages.db";
            final String table = "messages";
            final String primaryKey = "uuid";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setRequestCode(457456);
            record.setExtra(primaryKey);

            record.addColumnWithType("uuid", "UUID", "TEXT", 2343747);
            record.addColumnWithType("type", "Type", "TEXT", 2343747);
            record.addColumnWithType("source", "Source", "TEXT", 2343747);
            record.addColumnWithType("messagebox", "MessageBox", "TEXT", 2343747);
            record.addColumnWithType("direction", "Direction", "INTEGER", 2343747);
            record.addColumnWithType("status", "Status", "INTEGER", 2343747);
            record.addColumnWithType("read", "Read", "INTEGER", 2343747);

            record.addColumnWithType("person_id", "Person ID", "INTEGER", 2343747);
            // addTag links person_number to person_id and to person_name, and person_id to
            // person_pic, each link with its own code.
            record.addTag("person_number", 56875673, "person_id");

            record.addColumnWithType("person_name", "Person Name", "TEXT", 2343747);
            record.addColumnWithType("from_name", "From Name", "TEXT", 2343747);
            record.addColumnWithType("from_pic", "From Pic", "TEXT", 2343747);
            record.addColumnWithType("from_id", "From ID", "TEXT", 2343747);

            record.addColumnWithType("persons", "Persons", "TEXT", 5686794);


            record.addTag("person_number", 43537234, "person_name");
            record.addColumnWithType("person_pic", "Person Pic", "TEXT", 2343747);
            record.addTag("person_id", 456833246, "person_pic");


            record.addColumnWithType("person_number", "Person Number", "TEXT", 2343747);

            record.addColumnWithType("message", "Message", "TEXT", 2343747);


            record.addColumnWithType("timestamp_device", "Timestamp Device", "INTEGER", 797807883);
            record.addColumnWithType("timestamp_message", "Timestamp Message", "INTEGER", 797807883);

            record.addColumnWithType("deleted", "Deleted", "INTEGER", 2343747);

            record.addColumnWithType("messagecenter", "Message Center", "TEXT", 2343747);
            record.addColumnWithType("messagecenter_timestamp", "MC Timestamp", "TEXT", 2343747);


            record.addColumnWithType("thread_id", "Thread ID", "TEXT", 2343747);
            record.addColumnWithType("thread_id_orig", "Thread Orig", "TEXT", 2343747);
            record.addColumnWithType("is_group", "Group Message", "INTEGER", 678345);

            record.addColumn("mms_uuid", "INTEGER", 2343747);
            record.addColumn("mms_transactionid", "INTEGER", 2343747);

            // attachments_uuid is the only column with code 86945324. DBVIEW_MESSAGES_CHAT joins
            // it to uuid_field of messages_collections.
            record.addColumn("attachments_uuid", "TEXT", 86945324);
            record.addColumn("mms_layout", "TEXT", 2343747);


            record.addColumnWithType("is_encrypted", "Encrypted", "TEXT", 2343747);
            record.addColumnWithType("encrypted_mode", "Encrypted Type", "TEXT", 2343747);
            record.addColumnWithType("encrypted_key", "Encrypted Key", "TEXT", 2343747);
        } else if ((name.equals("DBTABLE_LOCAL_COLLECTIONS"))) {
            // Attachment collections share messages.db with the messages, which lets the chat view
            // join them in one query.
            final String path = "messages.db";
            final String table = "messages_collections";
            final String primaryKey = "uuid_field";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setRequestCode(457456);
            record.setExtra(primaryKey);

            record.addColumn("uuid_field", "TEXT", 2343747);
            record.addColumn("data_field", "TEXT", 2343747);
            record.addColumn("size_field", "INTEGER", 2343747);

        } else if ((name.equals("ssss"))) {
            final String path = "messages.db";
            final String table = "messages_mms";
            final String primaryKey = "mms_uuid";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setRequestCode(457456);
            record.setExtra(primaryKey);

            record.addColumn("mms_uuid", "TEXT", 2343747);
            record.addColumn("mms_group_id", "INTEGER", 2343747);
            record.addColumn("mms_timestamp", "INTEGER", 2343747);
            record.addColumn("mms_tid", "INTEGER", 2343747);
            record.addColumn("mms_thread", "INTEGER", 2343747);
            record.addColumn("mms_recepients", "INTEGER", 2343747);
            record.addColumn("mms_subject", "TEXT", 2343747);
            record.addColumn("mms_message", "TEXT", 2343747);
            record.addColumn("mms_groupid", "INTEGER", 2343747);
            record.addColumn("mms_output_recepient", "TEXT", 2343747);
            record.addColumn("mms_output_subject", "TEXT", 2343747);
            record.addColumn("mms_output_part_name_0", "TEXT", 2343747);
            record.addColumn("mms_output_part_mime_0", "TEXT", 2343747);
            record.addColumn("mms_output_part_data_0", "TEXT", 2343747);
            record.addColumn("mms_output_part_name_1", "TEXT", 2343747);
            record.addColumn("mms_output_part_mime_1", "TEXT", 2343747);
            record.addColumn("mms_output_part_data_1", "TEXT", 2343747);
            record.addColumn("mms_output_part_name_2", "TEXT", 2343747);
            record.addColumn("mms_output_part_mime_2", "TEXT", 2343747);
            record.addColumn("mms_output_part_data_2", "TEXT", 2343747);
            record.addColumn("mms_output_part_name_3", "TEXT", 2343747);
            record.addColumn("mms_output_part_mime_3", "TEXT", 2343747);
            record.addColumn("mms_output_part_data_3", "TEXT", 2343747);
            record.addColumn("mms_output_part_name_4", "TEXT", 2343747);
            record.addColumn("mms_output_part_mime_4", "TEXT", 2343747);
            record.addColumn("mms_output_part_data_4", "TEXT", 2343747);
            record.addColumn("mms_output_timestamp", "INTEGER", 797807883);
            record.addColumn("mms_output_recepients", "TEXT", 2343747);
            record.addColumn("mms_output_from", "TEXT", 2343747);
        } else if ((name.equals("DBTABLE_LOCAL_ACTIONS"))) {
            // The actions table holds the columns LISTVIEW_ACTIONS shows: disabled, _id,
            // match_field, actionObject and fails.
            final String path = "actions.db";
            final String table = "service";
            final String primaryKey = "uuid";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setRequestCode(457456);
            record.setExtra(primaryKey);

            record.addColumn("uuid", "TEXT", 2343747);
            record.addColumn("dependancy", "TEXT", 2343747);
            record.addColumn("priority", "INTEGER", 2343747);

            record.addColumn("type", "TEXT", 2343747);
            record.addColumn("actionObject", "TEXT", 2343747);
            record.addColumn("table_id", "INTEGER", 2343747);
            record.addColumn("match_field", "TEXT", 2343747);

            record.addColumn("rdata_a", "TEXT", 2343747);
            record.addColumn("sql_a", "TEXT", 2343747);
            record.addColumn("rdata_b", "TEXT", 2343747);
            record.addColumn("sql_b", "TEXT", 2343747);
            record.addColumn("rdata_c", "TEXT", 2343747);
            record.addColumn("sql_c", "TEXT", 2343747);
            record.addColumn("rdata_d", "TEXT", 2343747);
            record.addColumn("sql_d", "TEXT", 2343747);
            record.addColumn("rdata_e", "TEXT", 2343747);
            record.addColumn("sql_e", "TEXT", 2343747);

            record.addColumn("success_sql", "TEXT", 2343747);
            record.addColumn("fail_sql", "TEXT", 2343747);
            record.addColumn("retry_delay", "INTEGER", 2343747);
            record.addColumn("fails", "INTEGER", 2343747);
            record.addColumn("disabled", "INTEGER", 2343747);
            record.addColumn("status", "INTEGER", 2343747);

        } else if ((name.equals("DBTABLE_REMOTE_DEVMSG"))) {
            // The sys_messages table gets its source settings but no columns.
            final String path = "sm_cache_remote.db";
            final String table = "sys_messages";
            final String primaryKey = "uuid";


            record.setSortOrder(path);
            record.setFilter(table);
            record.setWhere("http://service.example/_app/webservice/");
            record.setRequestCode(23478531);
            record.setExtra(primaryKey);
        } else if ((name.equals("DBTABLE_REMOTE_VARS"))) {
            final String path = "sm_cache_remote.db";
            final String table = "vars";
            final String primaryKey = "uuid";


            record.setSortOrder(path);
            record.setFilter(table);
            record.setWhere("http://service.example/_app/webservice/");
            record.setRequestCode(23478531);
            record.setExtra(primaryKey);


            // The vars table is given the same nine columns as messageboxes.
            record.addColumn("uuid", "TEXT", 2343747);
            record.addColumn("type", "TEXT", 2343747);
            record.addColumn("name", "TEXT", 2343747);
            record.addColumn("secured", "INTEGER", 2343747);
            record.addColumn("locked", "INTEGER", 2343747);
            record.addColumn("locked_key", "TEXT", 2343747);
            record.addColumn("hidden", "INTEGER", 2343747);
            record.addColumn("hidden_key", "TEXT", 2343747);
            record.addColumn("encrypted", "TEXT", 2343747);
        } else if (name.equals("DBTABLE_LOCAL_MESSAGEBOXES")) {
            final String path = "messages.db";
            final String table = "messageboxes";
            final String primaryKey = "uuid";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setRequestCode(457456);
            record.setExtra(primaryKey);

            record.addColumn("uuid", "TEXT", 2343747);

            record.addColumn("type", "TEXT", 2343747);
            record.addColumn("name", "TEXT", 2343747);

            record.addColumn("secured", "INTEGER", 2343747);
            record.addColumn("locked", "INTEGER", 2343747);
            record.addColumn("locked_key", "TEXT", 2343747);

            record.addColumn("hidden", "INTEGER", 2343747);
            record.addColumn("hidden_key", "TEXT", 2343747);
            record.addColumn("encrypted", "TEXT", 2343747);
        } else if (name.equals("DBTABLE_LOCAL_CONTACTS")) {
            // Contacts copied from the phone book. The key column entry_id is set directly,
            // without a primaryKey variable.
            final String path = "messages.db";
            final String table = "contacts";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setRequestCode(457456);
            record.setExtra("entry_id");


            record.addColumn("entry_id", "TEXT", 2343747);


            record.addColumn("display_name", "TEXT", 2343747);
            record.addColumn("contact_id", "TEXT", 2343747);

            record.addColumn("number_orig", "TEXT", 2343747);
            record.addColumn("number_formatted", "TEXT", 2343747);

            record.addColumn("image_thumb", "TEXT", 2343747);
            record.addColumn("image_full", "TEXT", 2343747);

            record.addColumn("default_thread_id", "TEXT", 2343747);

            record.addColumn("number_type", "TEXT", 2343747);

            // source columns from the system phone contacts and the local columns they fill
            record.setUri(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // The projection and setSelectionArgs line up by position. _id fills entry_id, data1
            // (the phone number) fills both number_orig and number_formatted, photo_thumb_uri
            // fills image_thumb, photo_uri fills image_full and data2 (the phone type) fills
            // number_type. All three arrays hold eight entries and must change together.
            record.setProjection(new String[]{"_id", "display_name", "contact_id", "data1", "data1", "photo_thumb_uri", "photo_uri", "data2"});
            record.setFlags(3);
            record.setSelectionArgs(new String[]{"entry_id", "display_name", "contact_id", "number_orig", "number_formatted", "image_thumb", "image_full", "number_type"});
            // Only position 4, number_formatted, gets a non-zero code, 8973452. createSyncMapping
            // gives the same code to the address copied into person_number, and the chat and
            // conversation views join exactly these two columns.
            record.setTypes(new int[]{0, 0, 0, 0, 8973452, 0, 0, 0});

        } else if ((name.equals("DBTABLE_SYSTEM_SMS"))) {
            // System SMS has only the content URI and request code; it has no table name or
            // columns.
            record.setRequestCode(74834581);
            record.setSortOrder("content://sms/");
        } else if (name.equals("DBTABLE_LOCAL_TASKS")) {
            // task_que holds the columns LISTVIEW_EVENTS shows, and DBVIEW_EVENT_PROCESSING sorts
            // by time_attempt_last.
            final String path = "tasks.db";
            final String table = "task_que";
            final String primaryKey = "uuid";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setRequestCode(457456);
            record.setExtra(primaryKey);

            record.addColumn("QUE_OP", "INTEGER", 2343747);
            record.addColumn("uuid", "TEXT", 2343747);
            record.addColumn("task", "TEXT", 2343747);


            record.addColumn("created", "INTEGER", 797807883);

            record.addColumn("d_string", "TEXT", 2343747);
            record.addColumn("d_composite", "TEXT", 2343747);
            record.addColumn("d_data", "TEXT", 2343747);

            record.addColumn("priority", "INTEGER", 2343747);


            record.addColumn("retry_max", "INTEGER", 2343747);
            record.addColumn("retry_delay", "TEXT", 2343747);

            record.addColumn("time_attempt_delay", "INTEGER", 2343747);
            record.addColumn("time_attempt_execute", "TEXT", 2343747);
            record.addColumn("time_attempt_last", "TEXT", 2343747);

            record.addColumn("state", "TEXT", 2343747);
            record.addColumn("failed_attempts", "INTEGER", 2343747);
            record.addColumn("dependancy", "TEXT", 2343747);
            record.addColumn("conditionalActions", "TEXT", 2343747);
        } else if (name.equals("DBTABLE_DEV_APN")) {
            final String path = "sm_cache_remote.db";
            final String table = "lib_mms_apns";
            final String primaryKey = "uuid";

            record.setSortOrder(path);
            record.setFilter(table);
            record.setWhere("http://service.example/_app/webservice/");
            record.setRequestCode(23478531);
            record.setExtra(primaryKey);


            record.addColumnWithType("iso", "Title", "TEXT", 2343747);
            record.addColumnWithType("apn_data", "Description", "TEXT", 2343747);
            record.addColumnWithType("operator", "id", "TEXT", 2343747);
            record.addColumnWithType("mnc", "type", "TEXT", 2343747);
            record.addColumnWithType("mcc", "price", "TEXT", 2343747);
            record.addColumnWithType("shared", "price", "TEXT", 2343747);
        }


        // The blob folder is the path_db_blobs string followed by the table name and a slash; for
        // messages it is that string plus "messages/".
        record.setMode(context.getResources().getString(R.string.path_db_blobs) + record.getFilter() + "/");
        record.setName(name);

        record.addColumns(fieldLabels, fieldTypes, fieldNames, fieldFlags);
        // Every record, known or not, gets a limit of 59.
        record.setLimit(59);


        // A weak reference is stored only when the name has no entry yet. An existing entry,
        // including one whose record has been collected, is left as it is.
        if (!tableCache.containsKey(name) || tableCache.get(name) == null) {
            tableCache.put(name, new WeakReference<>(record));
        }

        return record;
    }

    /**
     * Describes how rows move from one source into another. Both sides are built with
     * createDbTable, and the column pairs depend on the exact pair of names.
     */
    public final Builder createSyncMapping(String localTable, String remoteTable) {
        final Builder sync = new Builder();

        // For view names such as DBVIEW_MESSAGES_CONVERSATIONS, createDbTable matches no branch,
        // so both sides carry only the mode, name and limit set at its end.
        sync.setListeners(createDbTable(localTable), createDbTable(remoteTable));

        // Imports rows from the system SMS provider into the local messages table. Constants such
        // as "SMS", "Inbox", "1" for read, "0" for status and "IMPORTED" go with code 972218167,
        // and uuid starts from "" with code 972234167.
        if ((localTable.equals("DBTABLE_SYSTEM_SMS")) && (remoteTable.equals("DBTABLE_LOCAL_MESSAGES"))) {
            sync.setTitles("date", "timestamp_message");

            sync.addEntry("", 972234167, "uuid");
            sync.addEntry("SMS", 972218167, "type");
            sync.addEntry("Inbox", 972218167, "messagebox");

            sync.addEntry("1", 972218167, "read");
            sync.addEntry("0", 972218167, "status");

            sync.addEntry("IMPORTED", 972218167, "source");

            // The provider's type feeds direction, and address is the source of person_number,
            // thread_id and thread_id_orig, each with the code shown.
            sync.addEntry("type", 56856793, "direction");
            sync.addEntry("address", 8973452, "person_number");
            sync.addEntry("address", 5784361, "thread_id");
            sync.addEntry("address", 5784361, "thread_id_orig");
            // date and body are copied into timestamp_message and message with the same code. date
            // also appears in setTitles above, paired with timestamp_message.
            sync.addEntry("date", 74334634, "timestamp_message");
            sync.addEntry("body", 74334634, "message");
            // An empty value is paired with the address column.
            sync.addPair("address", "");
        } else if ((localTable.equals("DBVIEW_MESSAGES_CONVERSATIONS")) && (remoteTable.equals("DBVIEW_MESSAGES_CONVERSATIONS"))) {
            // Conversation rows copy between two instances of the same view, limited to 50, with
            // uuid tagged 1. Every other entry copies a column into the column of the same name
            // with code 20.
            sync.setLimit(50);
            sync.setTitles("uuid", "timestamp_message");

            sync.addTagged("uuid", 1, "");
            sync.addEntry("type", 20, "type");
            sync.addEntry("messagebox", 20, "messagebox");

            sync.addEntry("read", 20, "read");
            sync.addEntry("status", 20, "status");

            sync.addEntry("source", 20, "source");

            sync.addEntry("type", 20, "type");

            sync.addEntry("person_number", 20, "person_number");
            sync.addEntry("person_id", 20, "person_id");
            sync.addEntry("person_name", 20, "person_name");
            sync.addEntry("person_pic", 20, "person_pic");

            sync.addEntry("timestamp_message", 20, "timestamp_message");
            sync.addEntry("message", 20, "message");
        }
        return sync;
    }

    /**
     * Describes the backup of one table: a SELECT statement in the subtitle, the table record, and
     * one addColumn(name, table, name) per exported column. Names match without regard to case. An
     * unknown name returns a config with only its title.
     */
    public final SettingsConfig createBackupConfig(String table) {
        final SettingsConfig config = new SettingsConfig();

        config.setTitle(table);
        String selectionFields = "*";

        if (table.equalsIgnoreCase("DB_BACKUP_MESSAGES")) {
            // All five backups use a limit of 500; the column and row counts differ per table.
            config.setLimit(500);
            config.setColumns(2);
            config.setRows(100);

            // The sixteen selected fields are the same set as the sixteen addColumn calls below,
            // in a different order. A field added to one list needs adding to the other.
            selectionFields = "from_pic,status,thread_id,is_group,uuid,deleted,type,read,direction,person_number,person_name,from_name,timestamp_message,message,messagebox,attachments_uuid";
            config.setSubtitle("SELECT " + selectionFields + " FROM messages");

            config.addRecord(createDbTable("DBTABLE_LOCAL_MESSAGES"));

            config.addColumn("from_pic", "messages", "from_pic");
            config.addColumn("status", "messages", "status");
            config.addColumn("uuid", "messages", "uuid");
            config.addColumn("deleted", "messages", "deleted");
            config.addColumn("type", "messages", "type");
            config.addColumn("read", "messages", "read");
            config.addColumn("direction", "messages", "direction");
            config.addColumn("person_number", "messages", "person_number");
            config.addColumn("person_name", "messages", "person_name");
            config.addColumn("from_name", "messages", "from_name");
            config.addColumn("timestamp_message", "messages", "timestamp_message");
            config.addColumn("message", "messages", "message");
            config.addColumn("messagebox", "messages", "messagebox");
            config.addColumn("attachments_uuid", "messages", "attachments_uuid");
            config.addColumn("is_group", "messages", "is_group");
            config.addColumn("thread_id", "messages", "thread_id");


        } else if (table.equalsIgnoreCase("DB_BACKUP_MESSAGEBOXES")) {
            config.setLimit(500);
            config.setColumns(2);
            config.setRows(100);

            // The message-box backup leaves out the locked, locked_key and encrypted columns that
            // the table defines.
            selectionFields = "uuid,type,name,secured,hidden,hidden_key";
            config.setSubtitle("SELECT " + selectionFields + " FROM messageboxes");

            config.addRecord(createDbTable("DBTABLE_LOCAL_MESSAGEBOXES"));

            config.addColumn("uuid", "messageboxes", "uuid");
            config.addColumn("type", "messageboxes", "type");
            config.addColumn("name", "messageboxes", "name");
            config.addColumn("secured", "messageboxes", "secured");
            config.addColumn("hidden", "messageboxes", "hidden");
            config.addColumn("hidden_key", "messageboxes", "hidden_key");
        } else if (table.equalsIgnoreCase("DB_BACKUP_COLLECTIONS")) {
            config.setLimit(500);
            config.setColumns(10);
            config.setRows(100000);

            // Attachment collections export all three of their columns, with 10 columns and
            // 100,000 rows set.
            selectionFields = "uuid_field,data_field,size_field";
            config.setSubtitle("SELECT " + selectionFields + " FROM messages_collections");

            config.addRecord(createDbTable("DBTABLE_LOCAL_COLLECTIONS"));


            config.addColumn("uuid_field", "messages_collections", "uuid_field");
            config.addColumn("data_field", "messages_collections", "data_field");
            config.addColumn("size_field", "messages_collections", "size_field");


        } else if (table.equalsIgnoreCase("DB_BACKUP_FILTERS")) {
            config.setLimit(500);
            config.setColumns(1);
            config.setRows(1000000);

            // The filter backup selects every filters column except processed_count, and the ten
            // addColumn calls match that list.
            selectionFields = "uuid,direction,name,enabled,priority,match_mode,match_conditions,actions,hidden,hidden_key";
            config.setSubtitle("SELECT " + selectionFields + " FROM filters");

            config.addRecord(createDbTable("DBTABLE_LOCAL_FILTERS"));


            config.addColumn("uuid", "filters", "uuid");
            config.addColumn("direction", "filters", "direction");
            config.addColumn("name", "filters", "name");
            config.addColumn("enabled", "filters", "enabled");
            config.addColumn("priority", "filters", "priority");
            config.addColumn("match_mode", "filters", "match_mode");
            config.addColumn("match_conditions", "filters", "match_conditions");
            config.addColumn("actions", "filters", "actions");
            config.addColumn("hidden", "filters", "hidden");
            config.addColumn("hidden_key", "filters", "hidden_key");
        } else if (table.equalsIgnoreCase("DB_BACKUP_SCHEDULES")) {
            config.setLimit(500);
            config.setColumns(2);
            config.setRows(1000000);

            // The select uses *, and the nineteen addColumn calls cover every column of
            // DBTABLE_LOCAL_SCHEDULE.
            selectionFields = "*";
            config.setSubtitle("SELECT " + selectionFields + " FROM schedules");

            config.addRecord(createDbTable("DBTABLE_LOCAL_SCHEDULE"));


            config.addColumn("uuid", "schedules", "uuid");
            config.addColumn("name", "schedules", "name");
            config.addColumn("type", "schedules", "type");
            config.addColumn("record", "schedules", "record");
            config.addColumn("destinations", "schedules", "destinations");
            config.addColumn("message", "schedules", "message");
            config.addColumn("messagebox_save", "schedules", "messagebox_save");
            config.addColumn("messagebox_name", "schedules", "messagebox_name");
            config.addColumn("exec_time", "schedules", "exec_time");

            config.addColumn("repeat_type", "schedules", "repeat_type");
            config.addColumn("repeat_value", "schedules", "repeat_value");
            config.addColumn("repeat_unit", "schedules", "repeat_unit");
            config.addColumn("repeat_schedule", "schedules", "repeat_schedule");
            config.addColumn("end_type", "schedules", "end_type");
            config.addColumn("end_time", "schedules", "end_time");
            config.addColumn("end_amount", "schedules", "end_amount");

            config.addColumn("process_last", "schedules", "process_last");
            config.addColumn("remove_when_done", "schedules", "remove_when_done");
            config.addColumn("enabled", "schedules", "enabled");


        }


        // Returns the config even for names no branch matched.
        return config;
    }
}
