package uk.co.beltavex.smartmessenger.menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import java.util.ArrayList;
import java.util.Random;

import net.simonvt.menudrawer.Position;

import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.app.BaseApplication;
import uk.co.beltavex.androidlibrary.event.ActionEvent2;
import uk.co.beltavex.androidlibrary.event.Builder;
import uk.co.beltavex.androidlibrary.event.Count;
import uk.co.beltavex.androidlibrary.event.Details;
import uk.co.beltavex.androidlibrary.event.Holder;
import uk.co.beltavex.androidlibrary.event.Link;
import uk.co.beltavex.androidlibrary.event.Mapping;
import uk.co.beltavex.androidlibrary.event.Named;
import uk.co.beltavex.androidlibrary.event.PopupMenuEvent;
import uk.co.beltavex.androidlibrary.event.RefreshEvent;
import uk.co.beltavex.androidlibrary.event.RefreshEvent2;
import uk.co.beltavex.androidlibrary.event.ServiceRequestEvent;
import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.Status;
import uk.co.beltavex.androidlibrary.event.ThemeEvent;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.event.Weight;
import uk.co.beltavex.androidlibrary.model.ClickActions;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.FragmentState;
import uk.co.beltavex.androidlibrary.model.PageConfig;
import uk.co.beltavex.androidlibrary.model.SlideConfig;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.androidlibrary.forms.StylePresets;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity;
import uk.co.beltavex.smartmessenger.activites.SM_fragmentActivity_window;
import uk.co.beltavex.smartmessenger.wizards.SM_wizard_googledrive;

/**
 * This class builds page fragments, bar layouts and popup menus. windowType decides whether
 * containers animate, and the ads check decides whether an ads fragment is added.
 */
public final class AppManager{

	private static AppManager instance = null;

	private Context context;
	// window mode, compared against WINDOW_DEFAULT, WINDOW_BLENDED, WINDOW_STANDARD and WINDOW_IMERSIVE
	private String windowType = "WINDOW_DEFAULT"; // Default
	private Position menuPosition = Position.RIGHT; // default, will load from prefs
	private int positionBottom = 0;
	private int positionTop = 1;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	
	//Settings!
	private StylePresets settings;
	private SchemaFactory cache;
	private BackupProvider helper;

	protected AppManager() {}
	
	public AppManager(Context context) {
		this.context = context;		
		// Grab Window Type
		windowType = BaseApplication.getWindowMode();
		if(windowType.contentEquals("WINDOW_IMERSIVE")){
		}
		loadHandedness();
		settings = new StylePresets(ThemeManager.getInstance());
		cache = new SchemaFactory(context);
		helper = new BackupProvider(context);
		
		// Only a debug build checks the stored flag, so a value of 1 turns debug mode off.
		if(BaseApplication.isDebugBuild()){
			SecurePreferences.getInstance();
			if(SecurePreferences.getInt("DEBUG_REMOVEDEBUG",0) == 1)
			{
				BaseApplication.setDebugBuild(false);
			}
		}
		
	}
	
	/**
	 * Clearing the instance makes the next getInstance rebuild it, re-reading window mode,
	 * handedness and debug settings.
	 */
	public static void reset() {
		if(instance != null){
			instance = null;
		}
	}


	/**
	 * Built once on first call; later calls return that instance and ignore their context, so it
	 * keeps the first context passed in.
	 */
	public static AppManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppManager(context);
		}
		return instance;
	}

	public static void release() {
		if(instance != null){
			instance = null;
		}
	}
	
	private void loadHandedness(){
		// retrieve shared preferences
		SecurePreferences.getInstance();
		String handedness = SecurePreferences.getString("UI_HANDED");
		// Anything but exactly "LEFT", including an unset value, puts the menu on the right.
		if("LEFT".equals(handedness)){
			menuPosition = Position.LEFT;
		}else {
			menuPosition = Position.RIGHT;
		}

	}

	/*
	 * All Intents Managed Here
	 */
	public final Intent createIntent(String identifier) {
		DebugLog.getInstance().log(this,"==============APP_REQUEST==============",identifier);
		
		Intent i = null;

		
		// A prefix match, so every identifier starting with APP_MMS_WIZARD opens in portrait.
		if(identifier.startsWith("APP_MMS_WIZARD") || identifier.equals("FIRST_RUN")){
			i = new Intent(context, SM_fragmentActivity.class);
			i.putExtra("APPLICATION", identifier);
			i.putExtra("ORIENTATION", Configuration.ORIENTATION_PORTRAIT);
			
		}else
			if(identifier.equals("APP_POPUP_QUICK_REPLY")){
				i = new Intent(context, SM_fragmentActivity_window.class);
				i.putExtra("APPLICATION", identifier);
				i.putExtra("ISWINDOW", true);
			}
		else if(identifier.equals("APP_GDRIVE_SETUP")){
			i = new Intent(context,SM_wizard_googledrive.class);
			// NEW_TASK lets this start from a context that is not an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		}
		else if(identifier.equals("APP_POPUP_QUICK_COMPOSE")){
			i = new Intent(context, SM_fragmentActivity.class);
			i.putExtra("APPLICATION", identifier);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		}
		
		else{
			// Unrecognised identifiers still get an intent, so this method never returns null.
			i = new Intent(context, SM_fragmentActivity.class);
			i.putExtra("APPLICATION", identifier);
			
		}
		return i;
	}

    /**
     * Builds the registry for a screen tag: its layout, fragments, list definitions and state
     * entries. A tag with no screen here gives a registry holding only its name and layout.
     */
    public final FragmentRegistry createScreen(String tag) {
        final FragmentRegistry page = new FragmentRegistry();
        page.setName(tag);
        // The count is the content layout the activity inflates.
        page.setCount(R.layout.screen_fragments);

        if (tag.equals("APP_MESSAGES_SUMMARY")) {
            // one row per conversation of the Inbox
            final FragmentState list = addList(page, "LISTVIEW_MESSAGES_SUMMARY", "DBVIEW_MESSAGES_CONVERSATIONS");

            final ClickActions compose = StylePresets.createStyle(4692169, "UI_STYLE_ACTIONBAR_TOP");
            compose.setCategory("ICON_PLUS");
            final Details createMessage = new Details();
            createMessage.url = "APP_CREATE_MESSAGE";
            compose.setDefaultHandler(createMessage);
            addTopBar(page, compose, "Messages", false, true, true);

            // The side menu lists the message boxes; a click shows that box's conversations.
            addSideMenu(page, list, "LISTVIEW_MESSAGES_SUMMARY_SIDE", "DBVIEW_MESSAGES_CATAGORIES");

            // A click opens the conversation; a long click starts selecting rows.
            addSelectionBar(page, list);
            final Details openChat = new Details();
            openChat.url = "APP_MESSAGES_CHAT";
            page.addStateEntry("EVENT_LISTVIEW_CLICK:" + list.getStateKey(), ":STATE_DEFUALT", openChat);

            // the app menu and the contact menu of the rows open here
            page.setPopupTarget(R.id.l_popup, "MENUPOPUP");
            addAdsFragment(page, positionBottom);
        } else if (tag.equals("FIRST_RUN")) {
            // A bar with a back arrow to leave by; SM_launch, still underneath, then opens the
            // summary.
            addTopBar(page, null, "Setup", true, false, false);

            // On start the system SMS are copied into the local messages once, 50 at a time, with
            // a progress session.
            final Builder smsImport = cache.createSyncMapping("DBTABLE_SYSTEM_SMS", "DBTABLE_LOCAL_MESSAGES");
            final Session session = new Session();
            session.seed = new Random(System.currentTimeMillis()).nextInt(9999999);
            session.title = net.simonvt.menudrawer.AppHelpers.randomId(22);
            session.text = "Inital Setup";
            session.detail = "please wait...";
            session.retries = 1;
            session.timeout = 1;
            smsImport.config = session;
            smsImport.setLimit(50);
            // Only while RUN_SMS_IMPORTED is unset; like SM_firstrun it is set as soon as the
            // import is queued, whether or not the import later succeeds.
            if (!SecurePreferences.getInstance().getBoolean("RUN_SMS_IMPORTED", false)) {
                page.addStateEntry("EVENT_START", ":STATE_DEFUALT", smsImport);
                SecurePreferences.getInstance().putBoolean("RUN_SMS_IMPORTED", true);
            }
        } else if (tag.equals("APP_MESSAGES_CHAT") || tag.equals("APP_POPUP_QUICK_REPLY")) {
            // The conversation of the RECORD the screen opens with (its messagebox and thread_id)
            // and the bar to reply with. The quick reply shows the same in a window.
            final FragmentState list = addList(page, "LISTVIEW_MESSAGES_CHAT", "DBVIEW_MESSAGES_CHAT");

            if (tag.equals("APP_MESSAGES_CHAT")) {
                addTopBar(page, null, "Conversation", true, true, true);
                page.setPopupTarget(R.id.l_popup, "MENUPOPUP");
                // The side menu lists the conversations; a click shows that conversation.
                addSideMenu(page, list, "LISTVIEW_MESSAGES_CHAT_SIDE", "DBVIEW_MESSAGES_CONVERSATIONS");
            }

            final FragmentState chatBar = new FragmentState("CHATBAR", "FRAGMENT_TYPE_CHATBAR", R.id.l_menubar_bottom_a, ":STATE_DEFUALT");
            chatBar.putNamedItem(":STATE_DEFUALT", buildChatBar());
            applyActionBarSize(chatBar);
            page.addFragment(chatBar);
        } else if (tag.equals("APP_CREATE_MESSAGE") || tag.equals("APP_POPUP_QUICK_COMPOSE")) {
            // A new SMS unless the screen is opened with another record type (OVERRIDE_RECORD_TYPE).
            final FragmentState editor = new FragmentState("EDITOR_MESSAGE", "FRAGMENT_TYPE_EDITOR", R.id.l_container_content, ":STATE_DEFUALT");
            addEditor(page, editor, helper.getSlideConfig("RECORD_SMS"));
            // the editor's records are the local messages
            final ViewDefinition messages = new ViewDefinition();
            messages.setId("DBTABLE_LOCAL_MESSAGES");
            messages.addRecordItem(cache.createDbTable("DBTABLE_LOCAL_MESSAGES"));
            page.registerDefinition(editor.getStateKey(), messages);
            // the folder a photo taken for the message is written to
            page.setLabel(0, "/.smfiles/.temp/");

            addTopBar(page, buildEditorAction(editor.getStateKey(), "EDITOR_RECORD_SAVE", "ICON_MSG_REPLY"), "New Message", true, false, false);
            page.setPopupTarget(R.id.l_popup, "MENUPOPUP");
        } else if (tag.equals("APP_SETTINGS_GLOBAL") || tag.equals("APP_VISUAL_THEME_SETTINGS")) {
            // The app's settings, or the current theme's own settings (the app menu offers those
            // only when the theme has some).
            final SlideConfig form = tag.equals("APP_SETTINGS_GLOBAL") ? helper.getSlideConfig("SETTINGS_GLOBAL") : ThemeManager.getInstance().buildSettingsScreen();
            final FragmentState editor = new FragmentState("EDITOR_SETTINGS", "FRAGMENT_TYPE_EDITOR", R.id.l_container_content, ":STATE_DEFUALT");
            if (form != null) {
                addEditor(page, editor, form);
            }

            addTopBar(page, buildEditorAction(editor.getStateKey(), "PREFRENCES_RECORD_SAVE", "ICON_TICK"), tag.equals("APP_SETTINGS_GLOBAL") ? "Settings" : "Theme Settings", true, false, false);
            page.setPopupTarget(R.id.l_popup, "MENUPOPUP");
        } else if (tag.equals("APP_VISUAL_THEMES")) {
            // The themes stored on the device; a click applies the one clicked, whose key
            // receiveTheme reads from the row through the view's table.
            final FragmentState list = addListScreen(page, "LISTVIEW_THEMES", "DBVIEW_THEMES_CUSTOM", "Themes");
            final ThemeEvent apply = new ThemeEvent();
            apply.app = "DBVIEW_THEMES_CUSTOM";
            page.addStateEntry("EVENT_LISTVIEW_CLICK:" + list.getStateKey(), ":STATE_DEFUALT", apply);
        } else if (tag.equals("APP_BACKUPS_MANAGE")) {
            // The backups on Google Drive, listed again from the Drive folder on start and after
            // each upload; a click restores the backup clicked, and the bar's button backs up to
            // the folder (a Link to the database service).
            final FragmentState list = addList(page, "LISTVIEW_GDRIVE_BACKUPS", "DBVIEW_GDRIVEBACKUPS_REMOTE");
            final ClickActions backup = StylePresets.createStyle(4692169, "UI_STYLE_ACTIONBAR_TOP");
            backup.setCategory("ICON_PLUS");
            backup.setDefaultHandler(new Link());
            addTopBar(page, backup, "Backups", true, true, false);
            page.setPopupTarget(R.id.l_popup, "MENUPOPUP");
            final ActionEvent2 restore = new ActionEvent2("LIST_RESTORE_GDRIVE_CLOUD_BACKUP");
            restore.target = list.getStateKey();
            page.addStateEntry("EVENT_LISTVIEW_CLICK:" + list.getStateKey(), ":STATE_DEFUALT", restore);
            // the folder the backup file is downloaded to
            page.setLabel(0, "/.smfiles/.temp/");

            final SqlOperation sync = new SqlOperation();
            sync.operation = "REMOTE_SYNC_GDRIVE";
            sync.tableId = "DBTABLE_SYNC_GDRIVE_BACKUPS";
            page.addStateEntry("EVENT_START", ":STATE_DEFUALT", sync);
        } else if (tag.equals("APP_PURCHASES")) {
            // The upgrades on offer; a click buys the one clicked through the store, which the
            // activity binds to for a selectable screen.
            final FragmentState list = addListScreen(page, "LISTVIEW_PURCHASES", "DBVIEW_PURCHASES_REMOTE", "Upgrades");
            page.selectable = true;
            page.addStateEntry("EVENT_LISTVIEW_CLICK:" + list.getStateKey(), ":STATE_DEFUALT", new Mapping());
        } else if (tag.equals("APP_UDD_LIST")) {
            // The developer's surveys from the web service; a click opens the options of the
            // survey clicked.
            final FragmentState list = addRemoteListScreen(page, "LISTVIEW_UDD_LIST", "DBVIEW_UDD_SURVEYLIST", "Surveys");
            final Details options = new Details();
            options.url = "APP_UDD_VOTE";
            page.addStateEntry("EVENT_LISTVIEW_CLICK:" + list.getStateKey(), ":STATE_DEFUALT", options);
        } else if (tag.equals("APP_UDD_VOTE")) {
            // The options of the survey the screen opens with (its uuid is the list's argument),
            // with their share of the votes; a click votes for the option clicked, and the
            // options are listed again once the vote is sent.
            final FragmentState list = addRemoteListScreen(page, "LISTVIEW_UDD_VOTE", "DBVIEW_UDD_SURVEY_VOTE", "Vote");
            final Holder vote = new Holder();
            vote.name = "http://service.example/_app/webservice/udd_vote.php";
            final RefreshEvent again = new RefreshEvent();
            again.tag = page.getDefinition(list.getStateKey()).getLabel();
            vote.items = new ArrayList<Object>();
            vote.items.add(again);
            page.addStateEntry("EVENT_LISTVIEW_CLICK:" + list.getStateKey(), ":STATE_DEFUALT", vote);
        } else if (tag.startsWith("APP_MMS_WIZARD")) {
            // The MMS setup steps, from the own number to a test message through the chosen APN.
            final FragmentState wizard = new FragmentState("MMS_WIZARD", "FRAGMENT_TYPE_MMS_WIZARD", R.id.l_container_content, ":STATE_DEFUALT");
            wizard.setAnchorId(R.layout.screen_mms_setup);
            wizard.setOwner(cache.createDbTable("DBTABLE_DEV_APN"));
            applyFullMatchLayout(wizard);
            page.addFragment(wizard);
        } else if (tag.equals("APP_RULES")) {
            // The rules incoming messages go through (MessageFilterProcessor).
            addRecordListScreen(page, "LISTVIEW_FILTERS", "DBVIEW_FILTERS", "Rules", "APP_RULE_EDITOR");
        } else if (tag.equals("APP_RULE_EDITOR")) {
            // A rule; opened with a condition or action kind as its record type, one entry of a
            // rule, handed back to the rule's editor.
            addRecordEditor(page, "RECORD_FILTER", "DBTABLE_LOCAL_FILTERS", "Rule");
        } else if (tag.equals("APP_SCHEDULES")) {
            // The SMS sent when they fall due (SM_service_schedule).
            addRecordListScreen(page, "LISTVIEW_SCHEDULE_SMS", "DBVIEW_SCHEDULES_SMS", "Scheduled Messages", "APP_SCHEDULE_EDITOR");
        } else if (tag.equals("APP_SCHEDULE_EDITOR")) {
            addRecordEditor(page, "RECORD_SCHEDULE_SMS", "DBTABLE_LOCAL_SCHEDULE", "Scheduled Message");
        }
        return page;
    }

    /**
     * A list of a table's records: a click opens the record clicked in the editor screen, the top
     * bar's plus opens that screen for a new one, and a long click starts selecting rows for the
     * selection bar to delete.
     */
    private void addRecordListScreen(final FragmentRegistry page, final String listView, final String dbView, final String title, final String editorTag) {
        final FragmentState list = addList(page, listView, dbView);
        final ClickActions add = StylePresets.createStyle(4692169, "UI_STYLE_ACTIONBAR_TOP");
        add.setCategory("ICON_PLUS");
        final Details create = new Details();
        create.url = editorTag;
        add.setDefaultHandler(create);
        addTopBar(page, add, title, true, true, false);
        page.setPopupTarget(R.id.l_popup, "MENUPOPUP");

        addSelectionBar(page, list);
        final Details open = new Details();
        open.url = editorTag;
        page.addStateEntry("EVENT_LISTVIEW_CLICK:" + list.getStateKey(), ":STATE_DEFUALT", open);
    }

    /**
     * The selection bar takes the top bar's place in the selection state (a second fragment in one
     * container is swapped in and out when the state changes); a long click on the list's rows
     * starts selecting.
     */
    private void addSelectionBar(final FragmentRegistry page, final FragmentState list) {
        final FragmentState selectionBar = new FragmentState("MENUBAR_SELECTION", "FRAGMENT_TYPE_MENU", R.id.l_menubar_top_a, ":STATE_SELECTION");
        selectionBar.putNamedItem(":STATE_SELECTION", buildSelectionActionBar(list.getStateKey()));
        applyBottomShadowBar(selectionBar);
        page.addFragment(selectionBar);
        final Named startSelection = new Named();
        startSelection.setName(":STATE_SELECTION");
        page.addStateEntry("EVENT_LISTVIEW_LONGCLICK:" + list.getStateKey(), ":STATE_DEFUALT", startSelection);
    }

    /**
     * An editor over a table's record form, saved from the top bar: it opens the record a list
     * screen hands it, or a new one.
     */
    private void addRecordEditor(final FragmentRegistry page, final String recordType, final String table, final String title) {
        final FragmentState editor = new FragmentState("EDITOR_RECORD", "FRAGMENT_TYPE_EDITOR", R.id.l_container_content, ":STATE_DEFUALT");
        addEditor(page, editor, helper.getSlideConfig(recordType));
        final ViewDefinition records = new ViewDefinition();
        records.setId(table);
        records.addRecordItem(cache.createDbTable(table));
        page.registerDefinition(editor.getStateKey(), records);
        addTopBar(page, buildEditorAction(editor.getStateKey(), "EDITOR_RECORD_SAVE", "ICON_TICK"), title, true, false, false);
        page.setPopupTarget(R.id.l_popup, "MENUPOPUP");
    }

    /**
     * An editor over the given form: the form is registered under its label, and the editor
     * opens it unless the screen is opened with another record type.
     */
    private static void addEditor(final FragmentRegistry page, final FragmentState editor, final SlideConfig form) {
        applyFullMatchLayout(editor);
        applyContentMargins(editor);
        page.addFragment(editor);
        page.putExtra(editor.getStateKey(), form.getLabel());
        page.addItem(form);
    }

    /**
     * A list screen: the list over the query view and a top bar with a back arrow and title.
     */
    private FragmentState addListScreen(final FragmentRegistry page, final String listView, final String dbView, final String title) {
        return addListScreen(page, listView, dbView, title, "FRAGMENT_TYPE_LISTVIEW_CURSOR");
    }

    /**
     * A list screen over a query view the web service answers (its label is the script's address).
     */
    private FragmentState addRemoteListScreen(final FragmentRegistry page, final String listView, final String dbView, final String title) {
        return addListScreen(page, listView, dbView, title, "FRAGMENT_TYPE_LISTVIEW_REMOTE");
    }

    private FragmentState addListScreen(final FragmentRegistry page, final String listView, final String dbView, final String title, final String fragmentType) {
        final FragmentState list = addList(page, listView, dbView, fragmentType);
        addTopBar(page, null, title, true, true, false);
        page.setPopupTarget(R.id.l_popup, "MENUPOPUP");
        return list;
    }

    /**
     * The side menu, a list over the query view: a click sets the row clicked as the arguments of
     * the screen's list, which then queries again.
     */
    private void addSideMenu(final FragmentRegistry page, final FragmentState list, final String listView, final String dbView) {
        final FragmentState side = new FragmentState(listView, "FRAGMENT_TYPE_LISTVIEW_CURSOR_SIDE", R.id.frag_slider_middle, ":STATE_DEFUALT");
        page.addFragment(side);
        final ViewDefinition rows = createListDefinition(dbView, listView);
        final Weight showRow = new Weight();
        showRow.label = list.getStateKey();
        showRow.weight = 53543523;
        rows.getPreset().putExtra("ACTION_ITEMCLICK", showRow);
        page.putDefinition(side.getStateKey(), rows);
        page.setSpacing(R.layout.screen_slider);
        page.setWidth(R.dimen.ui_large);
        page.addStateEntry("EVENT_SET_MASK:", ":STATE_DEFUALT", new RefreshEvent());
    }

    /**
     * A list over the query view, filling the content container between the bars (in the
     * immersive mode the list runs under the bars and keeps its rows clear of them itself).
     */
    private FragmentState addList(final FragmentRegistry page, final String listView, final String dbView) {
        return addList(page, listView, dbView, "FRAGMENT_TYPE_LISTVIEW_CURSOR");
    }

    private FragmentState addList(final FragmentRegistry page, final String listView, final String dbView, final String fragmentType) {
        final FragmentState list = new FragmentState(listView, fragmentType, R.id.l_container_content, ":STATE_DEFUALT");
        applyImmersiveContent(list);
        if (!list.animated) {
            applyContentMargins(list);
        }
        page.addFragment(list);
        page.putDefinition(list.getStateKey(), createListDefinition(dbView, listView));
        return list;
    }

    /**
     * The top bar: the action button and title, with the back arrow, the app menu and the side
     * menu button when asked for.
     */
    private void addTopBar(final FragmentRegistry page, final ClickActions action, final String title, final boolean hasBackArrow, final boolean hasAppMenu, final boolean hasSideMenu) {
        final FragmentState topBar = new FragmentState("MENUBAR_TOP", "FRAGMENT_TYPE_MENU", R.id.l_menubar_top_a, ":STATE_DEFUALT");
        populateTopBar(action, title, hasBackArrow, hasAppMenu, hasBackArrow, hasSideMenu, topBar);
        page.addFragment(topBar);
    }

    /**
     * A top bar button that asks the editor to act, for example EDITOR_RECORD_SAVE.
     */
    private static ClickActions buildEditorAction(final String editorKey, final String action, final String icon) {
        final ClickActions button = StylePresets.createStyle(4692169, "UI_STYLE_ACTIONBAR_TOP");
        button.setCategory(icon);
        final ActionEvent2 event = new ActionEvent2(action);
        event.target = editorKey;
        button.setDefaultHandler(event);
        return button;
    }

    /**
     * The chat bar: the text field and the send button the chat fragment finds by their tags;
     * the send button's click is the chat fragment's own send action (48736345).
     */
    private static PageConfig buildChatBar() {
        final PageConfig bar = StylePresets.createAnimation("UI_STYLE_ACTIONBAR_BOTTOM", 0);
        final ClickActions text = StylePresets.createStyle(648458, "UI_STYLE_ACTIONBAR_BOTTOM");
        text.setMode("CHAT_TEXT");
        bar.addItem(0, text);
        final ClickActions send = StylePresets.createStyle(4692169, "UI_STYLE_ACTIONBAR_BOTTOM");
        send.setCategory("ICON_MSG_REPLY");
        send.setMode("CHAT_SEND");
        send.setDefaultHandler(Integer.valueOf(48736345));
        bar.addItem(0, send);
        return bar;
    }

    /**
     * A list screen's data: the query view, with the row binding of the list view as its preset.
     */
    private ViewDefinition createListDefinition(final String dbView, final String listView) {
        final ViewDefinition definition = cache.createDbView(dbView);
        definition.setPreset(SchemaFactory.createListView(listView));
        return definition;
    }

    private static void applyRelativeLayout(final FragmentRegistry page) {
        page.setCategory(ThemeManager.getInstance().getStringValue("SCREEN_LAYOUT_FRAGMENTS_RELATIVE"));
    }

    private void applyBarPosition(final FragmentState container, final int position) {
        container.markStateChanged("DIMEN_MATCH", "DIMEN_WRAP");
        // Only a value equal to positionTop (1) takes the top branch. Any other value, including
        // positionBottom (0), falls through to the bottom rule.
        if (position == positionTop) { // top
            container.markItemChanged(48);
            container.addEntry(new String[]{"RULE_TOP_MARGIN_HEIGHTOF_TOPUI"});
        } else { // bottom
            container.markItemChanged(80);
            container.addEntry(new String[]{"RULE_BOTTOM_MARGIN_HEIGHTOF_BOTTOMUI"});
        }
    }

    // only the immersive window mode animates the container
    private void applyImmersiveContent(final FragmentState container) {
        container.markStateChanged("DIMEN_MATCH", "DIMEN_MATCH");
        // These comparisons ignore case. Only WINDOW_IMERSIVE sets animation; the other three
        // modes and any unknown value leave the container's animation as it was.
        if (windowType.equalsIgnoreCase("WINDOW_DEFAULT")) {
        } else if (windowType.equalsIgnoreCase("WINDOW_BLENDED")) {
        } else if (windowType.equalsIgnoreCase("WINDOW_STANDARD")) {
        } else if (windowType.equalsIgnoreCase("WINDOW_IMERSIVE")) {
            container.setAnimated(true);
        }
    }

    /**
     * This follows the same rule as applyImmersiveContent: both dimensions match the parent, and
     * only WINDOW_IMERSIVE animates.
     */
    private void applyImmersiveFrame(final FragmentState container) {
        container.markStateChanged("DIMEN_MATCH", "DIMEN_MATCH");
        if (windowType.equalsIgnoreCase("WINDOW_DEFAULT")) {
        } else if (windowType.equalsIgnoreCase("WINDOW_BLENDED")) {
        } else if (windowType.equalsIgnoreCase("WINDOW_STANDARD")) {
        } else if (windowType.equalsIgnoreCase("WINDOW_IMERSIVE")) {
            container.setAnimated(true);
        }
    }

    private void applyImmersiveLayout(final FragmentState container) {
        container.markStateChanged("DIMEN_MATCH", "DIMEN_MATCH");
        if (windowType.equalsIgnoreCase("WINDOW_DEFAULT")) {
        } else if (windowType.equalsIgnoreCase("WINDOW_BLENDED")) {
        } else if (windowType.equalsIgnoreCase("WINDOW_STANDARD")) {
        } else if (windowType.equalsIgnoreCase("WINDOW_IMERSIVE")) {
            container.setAnimated(true);
        }
    }

    private void applyImmersiveStyle(final FragmentState container) {
        container.markStateChanged("DIMEN_MATCH", "DIMEN_MATCH");
        if (windowType.equalsIgnoreCase("WINDOW_DEFAULT")) {
        } else if (windowType.equalsIgnoreCase("WINDOW_BLENDED")) {
        } else if (windowType.equalsIgnoreCase("WINDOW_STANDARD")) {
        } else if (windowType.equalsIgnoreCase("WINDOW_IMERSIVE")) {
            container.setAnimated(true);
        }
    }

    /**
     * Keeps a content container below the top bars and above the bottom bars: WindowModeManager
     * sets its margins to their heights.
     */
    private static void applyContentMargins(final FragmentState container) {
        container.addEntry(new String[]{"RULE_TOP_MARGIN_HEIGHTOF_TOPUI"});
        container.addEntry(new String[]{"RULE_BOTTOM_MARGIN_HEIGHTOF_BOTTOMUI"});
    }

    private static void applyFullMatchLayout(final FragmentState container) {
        container.markStateChanged("DIMEN_MATCH", "DIMEN_MATCH");
    }

    /**
     * This puts a bottom-type shadow decal on a bar wrapping its content height; applyTopShadowBar
     * is the same with the top type and 80 instead of 48.
     */
    private static void applyBottomShadowBar(final FragmentState container) {
        container.markItemChanged(48);
        container.markStateChanged("DIMEN_MATCH", "DIMEN_WRAP");
        container.addExtraEntry(new String[]{"DECAL_SHADOW_SPEC", "DECAL_SHADOW_TYPE_BOTTOM", "MAIN_MENUBAR_SHADOW"});
    }

    private static void applyActionBarSize(final FragmentState container) {
        container.markItemChanged(48);
        container.markStateChanged("DIMEN_MATCH", "DIMEN_WRAP");
    }

    private static void applyTopShadowBar(final FragmentState container) {
        container.markItemChanged(80);
        container.markStateChanged("DIMEN_MATCH", "DIMEN_WRAP");
        container.addExtraEntry(new String[]{"DECAL_SHADOW_SPEC", "DECAL_SHADOW_TYPE_TOP", "MAIN_MENUBAR_SHADOW"});
    }

    /**
     * The view id goes in as a decimal string because entries are string arrays; the rule refers
     * to l_menubar_top_a, so that view must exist in the page layout.
     */
    private static void applyTopMarginBar(final FragmentState container) {
        container.markItemChanged(48);
        container.markStateChanged("DIMEN_MATCH", "DIMEN_WRAP");
        container.addEntry(new String[]{"RULE_TOP_MARGIN_HEIGHTOF", Integer.toString(R.id.l_menubar_top_a)});
        container.addExtraEntry(new String[]{"DECAL_SHADOW_SPEC", "DECAL_SHADOW_TYPE_BOTTOM", "MAIN_MENUBAR_SHADOW"});
    }

    private void addAdsFragment(final FragmentRegistry page, final int position) {
        // When ads are disabled no ads fragment is added, and the page keeps its other fragments
        // unchanged.
        if (hasAdsEnabled()) {
            // menuId selects the second bar slot, top or bottom, to match the requested position.
            int menuId = 0;
            if (position == positionTop) {
                menuId = R.id.l_menubar_top_b;
            } else {
                menuId = R.id.l_menubar_bottom_b;
            }
            // The state name must be spelled exactly as at the other uses in this class, or the
            // fragment will not share that state.
            final FragmentState adsFragment = new FragmentState("ADSFRAGMENT", "FRAGMENT_TYPE_ADS", R.id.l_ads, ":STATE_DEFUALT");
            applyBarPosition(adsFragment, position);
            page.addFragment(adsFragment);
        }
	}

    /**
     * This builds a four-entry popup. Each of the first three entries carries a Count handler
     * whose count (1 call, 2 add, 3 view) tells the entries apart; the fourth only shows the
     * coming-soon dialog.
     */
    public static PopupMenuEvent buildMainPopupMenu() {
        final PopupMenuEvent values = StylePresets.createDivider(345373, "UI_STYLE_POPUP");
        values.addAttribute(8679456);
        values.addAttribute(34734756);
        values.setWidth("DIMEN_150");
        StylePresets.createStyle(5683457, "UI_STYLE_POPUP").setDescription("Actions");
        ClickActions entry = StylePresets.createStyle(595675, "UI_STYLE_POPUP");
        entry.setDescription("Call");
        entry.setCategory("ICON_PHONE");
        entry.addEntry("is_group", Integer.valueOf(4635), "1");
        final Count messages = new Count();
        messages.count = 1;
        messages.label = "person_number";
        entry.setDefaultHandler(messages);
        values.addItem(entry);
        entry = StylePresets.createStyle(595675, "UI_STYLE_POPUP");
        entry.setDescription("Add");
        entry.setCategory("ICON_PLUS");
        entry.addEntry("display_name", Integer.valueOf(547435), "display_name");
        entry.addEntry("is_group", Integer.valueOf(4635), "1");
        final Count group = new Count();
        group.count = 2;
        group.label = "person_number";
        entry.setDefaultHandler(group);
        values.addItem(entry);
        entry = StylePresets.createStyle(595675, "UI_STYLE_POPUP");
        entry.setDescription("View");
        entry.setCategory("ICON_ARROW_RIGHT");
        entry.addEntry("display_name", Integer.valueOf(453435), "display_name");
        entry.addEntry("is_group", Integer.valueOf(4635), "1");
        final Count details = new Count();
        details.count = 3;
        details.label = "contact_id";
        entry.setDefaultHandler(details);
        values.addItem(entry);
        entry = StylePresets.createStyle(595675, "UI_STYLE_POPUP");
        entry.setDescription("View Stats");
        entry.setCategory("ICON_CIRCLE_INFO");
        entry.addEntry("display_name", Integer.valueOf(65754876), "person_number");
        entry.addEntry("is_group", Integer.valueOf(4635), "1");
        entry.setDefaultHandler(buildComingSoonMessage());
        values.addItem(entry);
        return values;
    }

    private PageConfig buildSelectionActionBar(final String listName) {
        new ActionEvent2();
        new Named();
        PageConfig pagedata = StylePresets.createAnimation("UI_STYLE_ACTIONBAR_BOTTOM", 0);
        ClickActions back = StylePresets.createStyle(4692169, "UI_STYLE_ACTIONBAR_TOP");
        back.setCategory("ICON_ARROW_LEFT");
        Named handler = new Named();
        handler.setName(":STATE_DEFUALT");
        back.addHandler("CLICK", ":STATE_ALL", handler);
        // The bar is shown in the selection state, so its buttons act in every state (:STATE_ALL),
        // not only the default one. Each addItem(0, ...) appends in call order. A style made with
        // 4746832 goes between each pair of buttons, so reordering must keep one between
        // neighbours.
        pagedata.addItem(0, back);
        pagedata.addItem(0, StylePresets.createStyle(4746832, "UI_STYLE_ACTIONBAR_BOTTOM"));
        final ClickActions selectAll = StylePresets.createStyle(4692169, "UI_STYLE_ACTIONBAR_BOTTOM");
        selectAll.setCategory("ICON_SELECT_ALL");
        final ActionEvent2 selectAllEvent = new ActionEvent2();
        selectAllEvent.type = "CALLBACK_ACTION";
        selectAllEvent.action = "LIST_SELECT_ALL";
        // All three list actions target the same listName, so selecting, clearing and deleting act
        // on one list.
        selectAllEvent.target = listName;
        selectAll.addHandler("CLICK", ":STATE_ALL", selectAllEvent);
        pagedata.addItem(0, selectAll);
        pagedata.addItem(0, StylePresets.createStyle(4746832, "UI_STYLE_ACTIONBAR_BOTTOM"));
        final ClickActions clearSelection = StylePresets.createStyle(4692169, "UI_STYLE_ACTIONBAR_BOTTOM");
        clearSelection.setCategory("ICON_SELECT_NONE");
        final ActionEvent2 clearSelectionEvent = new ActionEvent2();
        clearSelectionEvent.type = "CALLBACK_ACTION";
        clearSelectionEvent.action = "LIST_SELECT_NONE";
        clearSelectionEvent.target = listName;
        clearSelection.addHandler("CLICK", ":STATE_ALL", clearSelectionEvent);
        pagedata.addItem(0, clearSelection);
        pagedata.addItem(0, StylePresets.createStyle(4746832, "UI_STYLE_ACTIONBAR_BOTTOM"));
        final ClickActions deleteItem = StylePresets.createStyle(4692169, "UI_STYLE_ACTIONBAR_BOTTOM");
        deleteItem.setCategory("ICON_TRASH");
        final ActionEvent2 deleteEvent = new ActionEvent2();
        deleteEvent.type = "CALLBACK_ACTION";
        deleteEvent.action = "LIST_RECORD_DELETE";
        deleteEvent.target = listName;
        deleteItem.addHandler("CLICK", ":STATE_ALL", deleteEvent);
        pagedata.addItem(0, deleteItem);
        return pagedata;
    }

    /**
     * A new Toast2 is built on every call, so menus that use it never share one dialog object.
     */
    private static Object buildComingSoonMessage() {
        final Toast2 dialog = new Toast2();
        dialog.type = 1;
        dialog.color = 2948761;
        dialog.positiveLabel = "Coming Soon";
        dialog.negativeLabel = "This feature is in 'rapid' development";
        dialog.iconName = "ICON_WARNING";
        dialog.backgroundColor = 0;
        dialog.dismissable = true;
        return dialog;
    }

    // returns the given event when MMS is configured, otherwise a dialog offering the setup wizard
    private static Object checkMmsSettings(final Object screenEvent) {
        Object screenEvent2 = screenEvent;
        // MMS counts as configured only when the stored MMSC address has more than 5 characters
        // and the stored own number has more than 3. A missing value defaults to "" and so fails
        // the check, which brings up the wizard dialog.
        if (SecurePreferences.getInstance().getStringWithDefault("MMS_MMSC_ADDRESS", "").length() > 5 && SecurePreferences.getInstance().getStringWithDefault("MMS_MY_NUMBER", "").length() > 3) {
            return screenEvent;
        }
        // The returned dialog carries a Details action for APP_MMS_WIZARD, so its positive choice
        // opens the setup wizard instead of the original screen event.
        final Toast2 dialog = new Toast2();
        screenEvent2 = dialog;
        dialog.type = 1;
        dialog.color = 34698723;
        dialog.positiveLabel = "No MMS settings";
        dialog.negativeLabel = "No MMSC defined in Settings > MMS, would you run the setup wizard?";
        dialog.iconName = "ICON_WARNING";
        dialog.dismissable = true;
        final Details details = new Details();
        details.url = "APP_MMS_WIZARD";
        dialog.actions.add(details);
        return screenEvent2;
    }

    /**
     * Entries appear in the order added. Theme Settings appears only when ThemeManager reports
     * settings, and Debug appears only in debug builds.
     */
    private PopupMenuEvent buildAppMenu() {
        final PopupMenuEvent values = StylePresets.createDivider(345373, "UI_STYLE_POPUP");
        values.addAttribute(8679456);
        values.addAttribute(34734756);
        values.setWidth("DIMEN_150");
        StylePresets.createStyle(5683457, "UI_STYLE_POPUP").setDescription("App Menu");
        ClickActions entry = StylePresets.createStyle(346348921, "UI_STYLE_POPUP");
        entry.setDescription("Enter Data Code");
        final Toast2 dataCodeDialog = new Toast2();
        dataCodeDialog.type = 1;
        dataCodeDialog.color = 696045;
        dataCodeDialog.positiveLabel = "Data Code";
        dataCodeDialog.iconName = "ICON_CIRCLE_INFO";
        // The data code and app code dialogs cannot be dismissed, unlike the informational dialogs
        // elsewhere in this class.
        dataCodeDialog.dismissable = false;
        entry.setDefaultHandler(dataCodeDialog);
        values.addItem(entry);
        entry = StylePresets.createStyle(346348921, "UI_STYLE_POPUP");
        entry.setDescription("Invalidate Data Codes");
        final Status invalidate = new Status();
        invalidate.cancelled = true;
        entry.setDefaultHandler(invalidate);
        values.addItem(entry);
        entry = StylePresets.createStyle(346348921, "UI_STYLE_POPUP");
        entry.setDescription("Enter App Code");
        final Toast2 appCodeDialog = new Toast2();
        appCodeDialog.type = 1;
        appCodeDialog.color = 93696045;
        appCodeDialog.positiveLabel = "App Code";
        appCodeDialog.iconName = "ICON_CIRCLE_INFO";
        appCodeDialog.dismissable = false;
        entry.setDefaultHandler(appCodeDialog);
        values.addItem(entry);
        entry = StylePresets.createStyle(346348921, "UI_STYLE_POPUP");
        entry.setDescription("Clear App Codes");
        final Toast2 clearCodes = new Toast2();
        clearCodes.type = 1;
        clearCodes.color = 34698723;
        clearCodes.positiveLabel = "Clear App CODES";
        clearCodes.negativeLabel = "Do you want to clear app codes ?";
        clearCodes.iconName = "ICON_CIRCLE_INFO";
        clearCodes.dismissable = false;
        final Status clearCodesNow = new Status();
        // The confirm action sets level 1 alongside cancelled, unlike the direct invalidate entry,
        // which sets only cancelled.
        clearCodesNow.level = 1;
        clearCodesNow.cancelled = true;
        clearCodes.actions.add(clearCodesNow);
        entry.setDefaultHandler(clearCodes);
        values.addItem(entry);
        values.addItem(buildScreenEntry("Themes", "APP_VISUAL_THEMES"));
        if (ThemeManager.getInstance().hasSettings()) {
            entry = StylePresets.createStyle(346348921, "UI_STYLE_POPUP");
            entry.setDescription("Theme Settings");
            final Details theme = new Details();
            theme.url = "APP_VISUAL_THEME_SETTINGS";
            entry.setDefaultHandler(theme);
            values.addItem(entry);
        }
        entry = StylePresets.createStyle(346348921, "UI_STYLE_POPUP");
        entry.setDescription("Settings");
        final Details details = new Details();
        details.url = "APP_SETTINGS_GLOBAL";
        entry.setDefaultHandler(details);
        values.addItem(entry);
        // MMS Setup: the wizard, asked for first when MMS is not set up.
        entry = StylePresets.createStyle(346348921, "UI_STYLE_POPUP");
        entry.setDescription("MMS Setup");
        final Details wizard = new Details();
        wizard.url = "APP_MMS_WIZARD";
        entry.setDefaultHandler(checkMmsSettings(wizard));
        values.addItem(entry);
        values.addItem(buildScreenEntry("Rules", "APP_RULES"));
        values.addItem(buildScreenEntry("Scheduled Messages", "APP_SCHEDULES"));
        // Backups: the Drive setup when no account is linked, else the backups screen.
        entry = StylePresets.createStyle(346348921, "UI_STYLE_POPUP");
        entry.setDescription("Backups");
        entry.setDefaultHandler(checkGdriveAccount());
        values.addItem(entry);
        values.addItem(buildScreenEntry("Surveys", "APP_UDD_LIST"));
        values.addItem(buildScreenEntry("Upgrades", "APP_PURCHASES"));
        entry = StylePresets.createStyle(346348921, "UI_STYLE_POPUP");
        entry.setDescription("Force Start Services");
        final ServiceRequestEvent startServices = new ServiceRequestEvent();
        entry.setDefaultHandler(startServices);
        values.addItem(entry);
        if (BaseApplication.isDebugBuild()) {
            entry = StylePresets.createStyle(346348921, "UI_STYLE_POPUP");
            entry.setDescription("Debug");
            final Object comingSoon = buildComingSoonMessage();
            entry.setDefaultHandler(comingSoon);
            values.addItem(entry);
        }
        return values;
    }

    /** An app menu entry that opens a screen. */
    private static ClickActions buildScreenEntry(final String title, final String screen) {
        final ClickActions entry = StylePresets.createStyle(346348921, "UI_STYLE_POPUP");
        entry.setDescription(title);
        final Details open = new Details();
        open.url = screen;
        entry.setDefaultHandler(open);
        return entry;
    }

    /**
     * The whole bar is skipped when UI_SHOWTOPBAR is false (default true); topBar is then left
     * untouched, with no state, size or shadow.
     */
    private void populateTopBar(final ClickActions overrideAction, final String title, final boolean hasBackArrow, final boolean hasAppMenu, final boolean hasTitleBar, final boolean hasSideMenu, final FragmentState topBar) {
        if (SecurePreferences.getInstance().getBoolean("UI_SHOWTOPBAR", true)) {
            PageConfig pagedata = StylePresets.createAnimation("UI_STYLE_ACTIONBAR_TOP", 0);
            // The back arrow needs both a title bar and KitKat or newer, so older devices never
            // show it.
            if (hasTitleBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ClickActions backButton = StylePresets.createStyle(4692169, "UI_STYLE_ACTIONBAR_TOP");
                backButton.setValue("MAIN_MENUBAR_BUTTON_WRAP");
                backButton.setTargetName("DIMEN_WRAP");
                backButton.setCategory("ICON_ARROW_LEFT");
                ActionEvent2 arrowLeft = new ActionEvent2();
                arrowLeft.action = "ACTION_BACK";
                backButton.setDefaultHandler(arrowLeft);
                pagedata.addItem(0, backButton);
            }
            if (SecurePreferences.getInstance().getBoolean("UI_SHOWAPPICON", true)) {
                ClickActions appIcon = StylePresets.createStyle(374846, "UI_STYLE_ACTIONBAR_TOP");
                appIcon.setDescription("App Menu");
                appIcon.setIconResId(R.drawable.ic_smlogo);
                // The app menu is attached only to a long click; without hasAppMenu the icon still
                // shows but opens nothing here.
                if(hasAppMenu) appIcon.addHandler("CLICK_LONG", ":STATE_ALL", buildAppMenu());
                pagedata.addItem(0, appIcon);
            }
            if (title != null) {
                final ClickActions titleItem = StylePresets.createStyle(5683457, "UI_STYLE_ACTIONBAR_TOP");
                titleItem.setDescription(title);
                pagedata.addItem(0, titleItem);
            }
            // Items appear in the order they are added, so the override action always sits after
            // the title and before the side menu button.
            if (overrideAction != null) {
                pagedata.addItem(0, overrideAction);
            }
            if (hasSideMenu) {
                pagedata.addItem(0, StylePresets.createStyle(4746832, "UI_STYLE_ACTIONBAR_TOP"));
                final ClickActions sideMenuButton = StylePresets.createStyle(4692169, "UI_STYLE_ACTIONBAR_TOP");
                sideMenuButton.setCategory("ICON_MENUSIDE");
                final RefreshEvent2 switchToMenu = new RefreshEvent2();
                switchToMenu.showMenu = true;
                sideMenuButton.setDefaultHandler(switchToMenu);
                pagedata.addItem(0, sideMenuButton);
            }

            // The bar contents are registered under the default state first; the size, item change
            // and bottom shadow decal are applied afterwards to the same container.
            topBar.putNamedItem(":STATE_DEFUALT", pagedata);
            topBar.markStateChanged("DIMEN_MATCH", "DIMEN_WRAP");
            topBar.markItemChanged(48);
            topBar.addExtraEntry(new String[]{"DECAL_SHADOW_SPEC", "DECAL_SHADOW_TYPE_BOTTOM", "MAIN_MENUBAR_SHADOW"});
        }
    }


    private static Object checkGdriveAccount() {
        Object screenEvent2 = null;
        // An account value shorter than 2 characters counts as not linked. Both branches assign a
        // result, so this never returns null: either a dialog leading to APP_GDRIVE_SETUP or a
        // Details that opens backup management directly.
        if (SecurePreferences.getInstance().getString("GDRIVE_ACCOUNT").length() < 2) {
            // create dialog
            final Toast2 dialog = new Toast2();
            screenEvent2 = dialog;
            dialog.title = "GDRIVE_ACCOUNT";
            dialog.positiveLabel = "No Google Drive account found";
            dialog.negativeLabel = "Would you like to link your google drive account for use with backups?";
            dialog.color = 34698723;
            final Details details = new Details();
            details.url = "APP_GDRIVE_SETUP";
            dialog.actions.add(details);
        } else {
            final Details details = new Details();
            screenEvent2 = details;
            details.url = "APP_BACKUPS_MANAGE";
        }
        return screenEvent2;
    }

	private static boolean hasAdsEnabled() {
		boolean adsenabled = false;
		// Test builds, or the stored ADSTEST item, always turn ads on whatever the ads mode is.
		// Otherwise ads need ADS_MODE above 0, where a missing value reads as 0 and means off, and
		// a product id string shorter than 5 characters.
		if (BaseApplication.isTestBuild() || SecurePreferences.getInstance().containsItem("468456223dgh644", "ADSTEST")) {
			adsenabled = true;
		} else {
			if(SecurePreferences.getInstance().getDecryptedInt("ADS_MODE", 0) > 0){
				if(SecurePreferences.getInstance().getProductIds().length()<5){
					adsenabled = true;
				}
			}
		}
		return adsenabled;
	}

}
