/*
 * A support-library Fragment that lists database rows in a ListView, fed by a cursor loader and
 * configured by a ViewDefinition taken from a FragmentRegistry that arrives over the Otto bus.
 * After the fragment registers on the bus in onResume, the registry event runs applyAppData, then
 * initRecords, then setupListView and reloadData, and the loader's cursor lands in the adapter
 * through onLoadFinished. Bus events whose target or label matches this fragment's tag switch
 * between the default and selection states and trigger list actions: delete, select, value change,
 * clipboard, duplicate and backup restore. Row clicks post event objects taken from the registry
 * or the view preset. Lifecycle events are posted on background threads through BaseLoadTask.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.content.ClipData;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.adapter.DataListAdapter;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.CursorLoader;
import uk.co.beltavex.androidlibrary.database.MatchChecker;
import uk.co.beltavex.androidlibrary.database.SqlClient;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.ActionEvent;
import uk.co.beltavex.androidlibrary.event.ActionEvent2;
import uk.co.beltavex.androidlibrary.event.BaseEvent;
import uk.co.beltavex.androidlibrary.event.Container;
import uk.co.beltavex.androidlibrary.event.DefaultContainer;
import uk.co.beltavex.androidlibrary.event.Details;
import uk.co.beltavex.androidlibrary.event.ExternalOperationEvent;
import uk.co.beltavex.androidlibrary.event.HeaderEvent;
import uk.co.beltavex.androidlibrary.event.ItemView;
import uk.co.beltavex.androidlibrary.event.LayoutEvent;
import uk.co.beltavex.androidlibrary.event.Named;
import uk.co.beltavex.androidlibrary.event.PopupEvent;
import uk.co.beltavex.androidlibrary.event.RefreshEvent;
import uk.co.beltavex.androidlibrary.event.RefreshEvent2;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.event.Weight;
import uk.co.beltavex.androidlibrary.model.ClickActions;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.model.RegistryHolder;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

/**
 * The fragment is its own loader callback and list click listener. Loaded cursors go straight into
 * the adapter, so setupListView must have created the adapter before any load finishes.
 */
public class RecordListFragment2 extends Fragment implements
		LoaderManager.LoaderCallbacks, View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private boolean firstLoad = true;
	/**
	 * Set by restoreState. Once it is true, onStart skips EVENT_START, so a fragment rebuilt from
	 * saved state does not post its start event again.
	 */
	private boolean restored = false;
	private boolean alteredState = false;
	
	/**
	 * Name of the current UI state. setState reads ":STATE_SELECTION" and ":STATE_DEFUALT", and
	 * the click handlers use it to look up registry entries, so every comparison must use this
	 * exact spelling.
	 */
	String currentState = ":STATE_DEFUALT";

	private Bundle arguments;
	private int[] adapterSelection;
	private boolean isWindow;
	private boolean multiSelect;
	/**
	 * The last value read from SecurePreferences under the first query's getSortOrder() key.
	 * reloadData restarts the loader when the stored value differs from this one, and the value is
	 * kept across recreation.
	 */
	private String lastTableTimestamp = "";
	private Parcelable listViewState;
	DataMap inputRecord;
	ViewDefinition listConfig;
	/**
	 * Event names waiting to be posted. applyAppData posts and removes them in insertion order
	 * once the registry has arrived.
	 */
	ArrayList<String> pendingTags = new ArrayList<String>();
	private ViewGroup container;
	/**
	 * Identity used to match bus events to this fragment. It comes from the TAG argument, or from
	 * the fragment manager tag if that argument is empty. Events whose target equals the tag, or
	 * is a prefix of it, are handled.
	 */
	private String tag;
	private boolean reloading;
	private MatchChecker dependencyChecker;

	FragmentRegistry appData;
	private DataListAdapter adapter;
	private ListView listView;
	private SqliteTableHelper recordQuery;
	/**
	 * Position of the last clicked row, or -1 before any click. Delete, copy, duplicate, value
	 * change and backup restore all read the adapter at this position.
	 */
	private int activePosition = -1;
	private int eventCode;
	DataMap messageRecord;
	private boolean clickable = true;
	/**
	 * Label carried by the last adapter message. postExternalOperation stamps it onto external
	 * operations as their source.
	 */
	private String messageSource;
	/**
	 * True when the registry lists this fragment as FRAGMENT_TYPE_LISTVIEW_CURSOR_SIDE. Clicks
	 * then go to fireItemClick instead of the registry lookup, and the slider background theme is
	 * used.
	 */
	boolean sideList;

	/**
	 * Labels of the current value popup. A button's integer tag is its index into this list.
	 */
	private ArrayList<String> popupLabels;

	private View.OnClickListener popupClickListener;

	/**
	 * The action held while the value popup is open. onPopupItemSelected rewrites its command and
	 * runs it.
	 */
	private ActionEvent2 pendingAction;
	
	/**
	 * The class implements the raw LoaderCallbacks type, so the result arrives as an Object and
	 * has to be cast back to a Cursor.
	 */
	public void onLoadFinished(Loader loader, Object cursor) {
		setCursor((Cursor) cursor);
	}

	/**
	 * The loader id and bundle are ignored and every loader is built from the current listConfig.
	 * listConfig must therefore be set, with its args already applied, before initLoader or
	 * restartLoader is called.
	 */
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		return new CursorLoader(getActivity(), listConfig);
	}

	private void setCursor(Cursor cursor) {
		this.adapter.swapCursor(cursor);
	}

	/**
	 * Swapping in null makes the adapter let go of the cursor the loader is about to release.
	 */
	public void onLoaderReset(Loader loader) {
		this.adapter.swapCursor(null);
	}

	@Subscribe
	public void layoutEvent(LayoutEvent event) {

		DebugLog.getInstance().log("", "", "");
	}

	/**
	 * onCreate reads three arguments from the bundle: TAG, STATE and ISWINDOW.
	 */
	public static RecordListFragment2 newInstance(Bundle b) {
		RecordListFragment2 rlf = new RecordListFragment2();
		rlf.setArguments(b);
		return rlf;
	}

	public final QueryDefinition getTableDefinition() {
		return listConfig.getFirstRecord();
	}

	/**
	 * Chooses between restarting and reusing the loader. For example, with forceRefresh false and
	 * reloading false, a stored value "T2" against a last value "T1" sets reload, records "T2",
	 * and restarts the loader. If the values are equal, initLoader reuses the existing loader. A
	 * null stored value never causes a reload by itself.
	 */
	private void reloadData(boolean forceRefresh) {

		boolean reload = forceRefresh;

		String tableTimeStamp = null;

		if (listConfig != null) {
			SecurePreferences prefs = SecurePreferences.getInstance();

			// The key is the first query's getSortOrder() value, the same value refreshIfMatching
			// compares with a RefreshEvent's table.
			tableTimeStamp = SecurePreferences.getString(listConfig
					.getFirstRecord().getSortOrder());

		}
		if (!reload) {
			// applyRecord holds reloading true around its own forced reload.
			if (reloading) {
				reload = true;
			} else {

				if (tableTimeStamp != null) {
					if (lastTableTimestamp == null
							|| !lastTableTimestamp.contentEquals(tableTimeStamp)) {
						reload = true;
					}
				}
			}
		}

		if (reload) {

			if (recordQuery == null)
				recordQuery = new SqliteTableHelper(getActivity(), listConfig);

			// The timestamp is recorded only when a reload happens, so a later unchanged check
			// returns no reload.
			lastTableTimestamp = tableTimeStamp;

		}

		if (reload) {

			// restartLoader drops the old query and calls onCreateLoader again, so args changed
			// through setArg take effect. The loader id comes from the definition id, which gives
			// each definition its own loader.
			getActivity().getSupportLoaderManager().restartLoader(
					net.simonvt.menudrawer.AppHelpers.loaderId(listConfig.getId()),
					null, this);

		} else {
			// initLoader returns the existing loader with this id, and its last cursor, if there
			// is one; otherwise it creates a new loader.
			if (listConfig != null)
				getActivity().getSupportLoaderManager().initLoader(
						net.simonvt.menudrawer.AppHelpers.loaderId(listConfig
								.getId()), null, this);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Saved state is restored before the arguments are read, so STATE and ISWINDOW from the
		// arguments win here. A missing STATE key keeps currentState. onCreateView restores
		// the saved bundle again afterwards.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}

		arguments = this.getArguments();

		if (arguments != null) {
			
			// TAG may be missing, in which case onCreateView falls back to the fragment manager
			// tag.
			tag = arguments.getString("TAG");
			currentState = arguments.getString("STATE", currentState);
			isWindow = arguments.getBoolean("ISWINDOW");
	
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle bundle) {

		// A new container is built each time the view is created. setupListView later moves the
		// list view into it, and applyAppData themes it.
		container = new RelativeLayout(getActivity());
		container.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		if (bundle != null)
			restoreState(bundle);

		if (tag == null || tag.length() == 0) 
			tag = getTag();

		return container;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {

		if (!restored)
			postEventAsync("EVENT_START");

		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle b) {

		// These keys must match the ones restoreState reads.
		b.putBoolean("_isWindow", isWindow);
		b.putBoolean("_cursorFirstLoad", firstLoad);
		b.putBoolean("_alteredState", alteredState);
		b.putBoolean("_multiSelect", multiSelect);
		b.putString("_lastTableTimestamp", lastTableTimestamp);

		// The record is stored as JSON. restoreState parses it back only when the string is longer
		// than two characters, so an empty object such as {} is skipped.
		if (inputRecord != null)
			b.putString("_record_input", inputRecord.toJsonObject());

		if (adapter != null) {
			// The selection is read fresh from the adapter. If there is no list view yet, the
			// listViewState captured earlier is saved in its place.
			adapterSelection = adapter.getSelectedPositions();
			b.putIntArray("_adapterSelection", adapterSelection);
		}

		if (listView != null)
			listViewState = listView.onSaveInstanceState();
		b.putParcelable("_listViewState", listViewState);
		b.putInt("_ACTIVE_POSITION", activePosition);
		b.putString("_currentState", currentState);
		

		super.onSaveInstanceState(b);
	}

	/**
	 * Runs from both onCreate and onCreateView. Any boolean missing from the bundle reads back as
	 * false.
	 */
	private void restoreState(final Bundle b) {

		restored = true;

		firstLoad = b.getBoolean("_cursorFirstLoad");
		multiSelect = b.getBoolean("_multiSelect");
		alteredState = b.getBoolean("_alteredState");
		isWindow = b.getBoolean("_isWindow");
		lastTableTimestamp = b.getString("_lastTableTimestamp");

		String recordJson = b.getString("_record_input");

		if (recordJson != null && recordJson.length() > 2) {
			inputRecord = new DataMap();
			inputRecord.parseJson(recordJson);
		}

		adapterSelection = b.getIntArray("_adapterSelection");
		activePosition = b.getInt("_ACTIVE_POSITION");
		// A saved list state replaces the held one only when it is non-null, so an earlier scroll
		// state survives.
		if (b.getParcelable("_listViewState") != null)
			listViewState = b.getParcelable("_listViewState");

		currentState = b.getString("_currentState");
	}

	@Subscribe
	public void invalidateData(RefreshEvent e) {
		refreshIfMatching(e);
	}

	/**
	 * A RefreshEvent with a null table reloads every list. Otherwise it reloads only when the
	 * table equals the first query's sort-order value. A definition whose sort order is null
	 * ignores refreshes.
	 */
	public final void refreshIfMatching(RefreshEvent e) {

		if (listConfig.getFirstRecord().getSortOrder() != null) {

			if (e.table == null
					|| e.table.contentEquals(listConfig.getFirstRecord()
							.getSortOrder())) {
				reloadData(true);
			}

		}

	}

	@Subscribe
	public void receiveAppData(FragmentRegistry appRegistry) {
		
		// Plain fragments take the bare FragmentRegistry and window-hosted ones (ISWINDOW) take
		// only the RegistryHolder, so each kind ignores the other's broadcast.
		if (!isWindow)
			applyAppData(appRegistry);
	}

	@Subscribe
	public void receiveAppData(RegistryHolder holder) {

		if (isWindow)
			applyAppData(holder.registry);
	}

	@Subscribe
	public void receiveTableEvent(Weight e) {

		// Matches the label by the same rule receiveAction uses for its target: equal to the tag,
		// or a prefix of it.
		if (!e.label.contentEquals(tag) && !tag.startsWith(e.label))
			return;

		if (e.weight == 53543523) {

			// BaseMaskTask runs on the container's handler after the theme's
			// ANIMATION_SLIDER_DELAY value. RefreshEvent2 is posted straight away, before that
			// task runs.
			container
					.postDelayed(
							new BaseMaskTask(this, e),
							ThemeManager
									.getInstance()
									.getLongValue(
											"ANIMATION_SLIDER_DELAY"));

			BusProvider.getBus().post(new RefreshEvent2());

		}

	}

	@Subscribe
	public void receiveState(Named e) {

		// An event with a null default name applies to every list. A named one applies only when
		// the name equals this tag.
		if (e.getDefaultName() == null
				|| e.getDefaultName().contentEquals(tag)) {
			
			if  (TextUtils.equals(e.getName(), currentState))
				return;
			
			setState(e.getName());
			
			// Leaving the selection state clears whatever rows the adapter had selected.
			if (!":STATE_SELECTION".equals(e.getName())) {
				adapter.clearSelection(listView);
			}
			
		}

	}

	private void setState(final String state) {

		this.currentState = state;
		
		// The default state turns multi-select off only when listConfig.enabled is false. Any
		// state other than these two leaves multiSelect as it was.
		if (":STATE_DEFUALT".equals(currentState) && !listConfig.enabled) {
			
			adapter.clearSelection(listView);
			
			multiSelect = false;
			
		} else if (":STATE_SELECTION".equals(currentState)) {
			multiSelect = true;
		}

	}

	@Subscribe
	public void receiveAction(ActionEvent2 e) {
		if (e.target == null)
			return;

		if (!e.target.contentEquals(tag) && !tag.startsWith(e.target))
			return;

		// Deleting takes two steps. LIST_RECORD_DELETE shows a confirmation toast, and that
		// toast's LIST_RECORD_DELETE_CONFIRMED action is targeted at this tag and comes back here
		// to delete.
		if (e.action.equals("LIST_RECORD_DELETE")) {
			confirmDelete();
		} else if (e.action.equals("LIST_RECORD_DELETE_CONFIRMED")) {
			deleteRecords();
		} else if (e.action.equals("LIST_SELECT_ALL")) {
			selectAll();
		} else if (e.action.equals("LIST_SELECT_NONE")) {
			selectNone();
		} else if (e.action.equals("LIST_RECORD_CHANGEVALUE")) {
			changeValue(e);

		} else if (e.action.equals("LIST_RECORD_CHANGEVALUE_OPTION")) {
			showValuePopup(e);
		} else if (e.action.equals("LIST_COPYTOCLIPBOARD")) {
			copyToClipboard(e);
		} else if (e.action.equals("LIST_DUPLICATE")) {
			duplicateRecord(e);
		} else if (e.action.equals("LIST_RESTORE_GDRIVE_CLOUD_BACKUP")) {
			restoreCloudBackup();
		} else if (e.action.equals("EXTERNAL_OPERATION")) {
			// The payload must be an ExternalOperationEvent, or the cast throws.
			postExternalOperation((ExternalOperationEvent) e.payload);
		}

	}

	/**
	 * Nothing is downloaded or restored here. A confirmation Toast2 is posted carrying the
	 * download status event, with the restore nested as its sub-event, plus ACTION_FINISH.
	 */
	private void restoreCloudBackup() {

		DataMap backupRecord = adapter.getItemAt(activePosition);

		Toast2 toast = new Toast2();

		toast.type = 1;
		toast.color = 34698723;
		toast.positiveLabel = "Restore";
		toast.negativeLabel = "This will restore in the background and may take some time. This is also difference based and is not destructive. Do you want to proceed?";

		toast.iconName = "ICON_CIRCLE_ERROR";
		toast.dismissable = true;

		// Downloads the backup file first, then restores from it
		StatusEvent statusEvent = new StatusEvent();
		statusEvent.sender = getActivity().getClass().toString();
		statusEvent.status = 1;
		statusEvent.task = "TASK_DOWNLOAD_FILE";

		DataMap settings = new DataMap();
		settings.put("source", backupRecord.getString("url"));
		// The destination is three strings joined with no separators added: the external storage
		// directory, the registry's first label and the record's name. The label therefore has to
		// carry the path separators.
		settings.put("destination",
				Environment.getExternalStorageDirectory()
						+ appData.getLabel(0)
						+ backupRecord.getString("name"));

		statusEvent.params = settings.toJsonObject();
		// The download status is keyed by its destination path.
		statusEvent.key = settings.getString("destination");

		StatusEvent statusEvent2 = new StatusEvent();
		// The restore is a child of the download, linked by parent id; it fetches the backup from
		// the record's url into its own temp file and restores from that.
		statusEvent2.dependency = statusEvent.uuid;
		statusEvent2.status = 1;
		statusEvent2.task = "TASK_BACKUP_RESTORE";
		statusEvent2.params = backupRecord.toJsonObject();
		statusEvent2.key = "RESTORE";

		statusEvent.subEvents.add(statusEvent2);

		toast.actions.add(statusEvent);

		ActionEvent2 closeAction = new ActionEvent2("ACTION_FINISH");
		toast.actions.add(closeAction);

		BusProvider.getBus().post(toast);

		return;

	}

	private void postExternalOperation(ExternalOperationEvent eo) {

		eo.source = messageSource;
		BusProvider.getBus().post(eo);

	}

	/**
	 * Copies only the columns listed in e.columns from the clicked row into a new map. The local
	 * inputRecord is that new map, not the field. The map is posted as Details with the registry
	 * title as its url.
	 */
	private void duplicateRecord(ActionEvent2 e) {

		String table = appData.getTitle();

		Details details = new Details();
		details.url = table;
		DataMap inputRecord = new DataMap();
		details.record = inputRecord.copyKeys(adapter.getItemAt(activePosition),
				e.columns);

		BusProvider.getBus().post(details);

	}

	private void copyToClipboard(ActionEvent2 e) {

		DataMap msg = (DataMap) adapter.getItem(activePosition);

		// Only the first listed column is copied.
		String copyText = msg.getString(e.columns[0]);

		// Before Honeycomb the older text ClipboardManager is used; from Honeycomb on, the content
		// ClipboardManager is given a ClipData.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(copyText);

		} else {

			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("text label", copyText);
			clipboard.setPrimaryClip(clip);
		}

	}

	@Override
	public void onResume() {
		// Registering comes first, and onPause unregisters, so bus events are handled only while
		// the fragment is resumed. If the registry has not arrived yet, reloadData finds
		// listConfig null and does nothing.
		BusProvider.getBus().register(this);

		reloadData(false);

		postEventAsync("EVENT_RESUME");

		super.onResume();
	}

	@Override
	public void onPause() {

		PowerManager pm = (PowerManager) getActivity().getSystemService(
				Context.POWER_SERVICE);

		// EVENT_PAUSE_SCREENON is posted only while the screen is on, and EVENT_PAUSE every time.
		// Each runs on its own thread, so they may run in either order.
		if (pm.isScreenOn())
			postEventAsync("EVENT_PAUSE_SCREENON");

		postEventAsync("EVENT_PAUSE");

		SecurePreferences prefs = SecurePreferences.getInstance();
		// Taking the timestamp at pause means the reloadData call in onResume reloads only if the
		// table's stored value changed while the fragment was paused.
		lastTableTimestamp = SecurePreferences.getString(listConfig
				.getFirstRecord().getSortOrder());

		BusProvider.getBus().unregister(this);

		super.onPause();
	}

	@Override
	public void onDestroy() {

		postEventAsync("EVENT_DESTROY:");

		super.onDestroy();
	}

	/**
	 * The order matters. The registry and record are set first, then sideList and listConfig.
	 * initRecords builds the list and starts loading before queued events are posted and the theme
	 * is applied.
	 */
	private void applyAppData(FragmentRegistry appRegistry) {

		if (tag.contains(":FRAGMENT_TYPE_LISTVIEW_CURSOR:frag_content:MyThemes"))
			DebugLog.getInstance().log(this, "", "");

		appData = appRegistry;

		// A record restored or applied earlier takes priority over the registry's menu record.
		if (this.inputRecord == null) 
			this.inputRecord = appData.getMenu();

		// findFragment(tag) must find an entry for this tag, or the call throws.
		if (appData.findFragment(tag).getTagName().contentEquals(
				"FRAGMENT_TYPE_LISTVIEW_CURSOR_SIDE"))
			sideList = true;

		listConfig = appData.getDefinition(tag);

		initRecords();

		if (pendingTags.size() > 0) {

			while (pendingTags.size() > 0) {
				postEventAsync(pendingTags.get(0));
				pendingTags.remove(0);
			}

		}

		if (sideList) {
			ThemeManager.getInstance().applyTheme(getActivity(), container,
					"SLIDER_LISTVIEW_BG");
		}

		else {
			ThemeManager.getInstance().applyTheme(getActivity(), container,
					"MAIN_LISTVIEW_BG");
		}

	}

	/**
	 * If no record is set, the definition's menu item is used. Each flagged arg is then filled
	 * from the record. For example, with argFlags [0], argValues[0] "folder_id" and the record's
	 * folder_id "7", arg 0 becomes "7" before the loader builds its query.
	 */
	private void initRecords() {

		if (this.inputRecord == null) {
			if (listConfig.getMenuItem() != null) {
				this.inputRecord = listConfig.getMenuItem();
			}
		}

		if (inputRecord != null) {
			ArrayList<Integer> argFlags = listConfig.getArgFlags();
			String[] argValues = listConfig.getArgValues();

			if (argFlags != null && argFlags.size() > 0) {

				for (int i : argFlags) {

					listConfig.setArg(i, inputRecord.getString(argValues[i]));

				}

			}

			// The record the list is opened for is the one it shows, as a record picked later
			// through updateSelectionMask is.
			messageRecord = inputRecord;

		}

		setupListView(false);

		reloadData(false);

		// View setup runs only when there is a record and the list is not a side list.
		if (this.inputRecord != null)
			if (!sideList)
				postViewSetup();

	}

	/**
	 * Each flagged arg is compared with getArgNames()[i]. For example, a current value of "5" and
	 * a record value of "9" sets arg 0 to "9" and marks a reload. If any arg changed, the query
	 * helper is rebuilt, the loader restarts, and EVENT_SET_MASK is posted.
	 */
	public final void applyRecord(DataMap dm) {

		boolean reloadNeeded = false;

		this.inputRecord = dm;

		ArrayList<Integer> argFlags = listConfig.getArgFlags();
		String[] argValues = listConfig.getArgValues();
		String[] argNames = listConfig.getArgNames();

		if (argFlags != null && argFlags.size() > 0) {

			for (int i : argFlags) {

				// dm must hold a value under every flagged column name, because getString's result
				// is dereferenced directly.
				if (!dm.getString(argValues[i]).contentEquals(argNames[i])) {
					listConfig.setArg(i, dm.getString(argValues[i]));
					reloadNeeded = true;
				}

			}

		}

		if (reloadNeeded) {

			setupListView(true);
			reloading = true;
			reloadData(true);
			reloading = false;

			postEventAsync("EVENT_SET_MASK:");

			postViewSetup();

		}

	}

	/**
	 * With forceReset set, or with no query helper yet, the helper is rebuilt according to the
	 * first query's request code. The adapter and list view are created once and then reused. The
	 * adapter, listeners and selector are set again on every call.
	 */
	private void setupListView(boolean forceReset) {

		if (listConfig == null || listConfig.getFirstRecord() == null)
			DebugLog.getInstance().log(this, "", "NULLY");

		if ((forceReset || recordQuery == null) && listConfig != null) {

			// Only these two request codes build a helper. Any other code builds none.
			if (listConfig.getFirstRecord().getRequestCode() == 457456)
				recordQuery = new SqliteTableHelper(getActivity(), listConfig);
			else if (listConfig.getFirstRecord().getRequestCode() == 23478531)
				new SqlClient(getActivity(), listConfig.getFirstRecord());

		}

		if (adapter == null) {

			// The adapter starts with no cursor, and rows appear at onLoadFinished.
			// handlerCallback routes the adapter's messages to dispatchMessage.
			adapter = new DataListAdapter(this.appData, getActivity(), (Cursor) null, listConfig, handlerCallback);

			adapter.setAdjustMargins(appData.findFragment(tag).ready);

		}

		if (listView == null) {

			listView = new ListView(getActivity());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			listView.setLayoutParams(params);
			listView.setMinimumHeight(200);
			listView.setVerticalFadingEdgeEnabled(false);

			SecurePreferences prefs = SecurePreferences.getInstance();
			// "LEFT" places the scrollbar on the right. Any other value, including an unset one,
			// places it on the left.
			if ("LEFT".equals(SecurePreferences.getString("UI_HANDED"))) 
				listView.setVerticalScrollbarPosition(ListView.SCROLLBAR_POSITION_RIGHT);
			else 
				listView.setVerticalScrollbarPosition(ListView.SCROLLBAR_POSITION_LEFT);
			
			prefs = SecurePreferences.getInstance();
			int refresh = SecurePreferences
					.getInt("SYSTEM_PERFORMANCE", 10);
		}

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		listView.setFastScrollEnabled(true);

		listView.setDrawSelectorOnTop(true);

		
		if (listConfig != null) {

			// The selector drawable is named from the preset subtitle plus "LISTVIEW_SELECTOR".
			// The default selector stays when the theme returns null.
			String handlerName = listConfig.getPreset().getSubtitle()
					+ "LISTVIEW_SELECTOR";

			Drawable handler = ThemeManager.getInstance()
					.createSelectorDrawable(getActivity(), handlerName);

			if (handler != null)
				listView.setSelector(handler);

		}

		listView.setDivider(null);

		listView.setDividerHeight(0);

		// hasFlag stacks rows from the bottom, keeps scrolling to the end as rows arrive, and
		// turns on the adapter's multiSelect.
		if (listConfig.hasFlag) {
			listView.setStackFromBottom(true);
			adapter.multiSelect = true;
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}

		// After onCreateView builds a new container, the reused list view may still sit in the old
		// one. Detaching it first matters because addView throws for a view that already has a
		// parent.
		if (listView.getParent() == null || listView.getParent() != container) {

			if (listView.getParent() != null)
				((ViewGroup) listView.getParent()).removeView(listView);

			container.addView(listView);

		}

		// The saved scroll state is applied after the adapter is set, so it refers to this
		// adapter's rows.
		if (listViewState != null)
			listView.onRestoreInstanceState(listViewState);

	}

	final private Handler.Callback handlerCallback = new Handler.Callback() {

		// Returning true tells the Handler the message was handled.
		public boolean handleMessage(Message msg) {

			dispatchMessage(msg);

			return true;
		}
	};

	private void postViewSetup() {
		Container c = new Container();
		c.setItem(inputRecord);
		c.setHandler(listConfig.getPreset());
	}

	public final DefaultContainer getPendingState() {
		return null;
	}

	public final Container getViewSettings() {
		return null;
	}

	/**
	 * Each event gets a new thread, so no order is guaranteed between events posted one after
	 * another.
	 */
	void postEventAsync(String event) {

		Thread loadthread = new Thread(new BaseLoadTask(this, event));
		loadthread.start();
	}

	/**
	 * For each flagged index, the record column named in getArgValues is compared with the current
	 * arg and replaces it when different. It fires no EVENT_SET_MASK of its own: BaseMaskTask has
	 * just posted one, whose refresh reaches the main thread after these args are set, and a
	 * second restart of the loader could drop the query (the first load done, not yet delivered).
	 */
	void updateSelectionMask(DataMap record) {

		messageRecord = record;

		ArrayList<Integer> activeFlags = listConfig.getArgFlags();
		String[] checkArgValues = listConfig.getArgValues();
		String[] checkArgs = listConfig.getArgNames();

		if (activeFlags != null && activeFlags.size() > 0){
			for (int argPos: activeFlags) {

				if (!record.getString(checkArgValues[argPos]).contentEquals(checkArgs[argPos])){

					listConfig.setArg(argPos, record.getString(checkArgValues[argPos]));
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long id) {

		// Returning true consumes the long press, so onItemClick does not fire as well. Long
		// presses ignore the clickable flag.
		handleItemClick(arg1, position, true);

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		if (clickable)
			handleItemClick(arg1, position, false);
	}

	@Override
	public void onClick(View view) {
		if (!clickable)
			return;

	}

	/**
	 * Side lists post the Weight stored in the preset under ACTION_ITEMCLICK or
	 * ACTION_ITEMCLICK_LONG. The same object is reused, so its record field is overwritten on each
	 * click when its weight equals 53543523. Only a short click also posts RefreshEvent2.
	 */
	private void fireItemClick(boolean longPress) {
		
		if (!longPress) {
		
			Object action = listConfig.getPreset().getExtra("ACTION_ITEMCLICK");

			if (action != null && action instanceof Weight) {

				Weight we = (Weight) action;

				if (we.weight == 53543523)
					we.record = (DataMap) adapter.getItem(activePosition);

				RefreshEvent2 refreshEvent = new RefreshEvent2();

				BusProvider.getBus().post(we);
				BusProvider.getBus().post(refreshEvent);

			}
			
		} else {
			
			Object action = listConfig.getPreset().getExtra("ACTION_ITEMCLICK_LONG");

			if (action != null && action instanceof Weight) {

				Weight we = (Weight) action;

				if (we.weight == 53543523)
					we.record = (DataMap) adapter.getItem(activePosition);

				BusProvider.getBus().post(we);

			}
			
			
		}
		

	}

	/**
	 * In multi-select, a short click only changes the selection. For example, with mode 3 and two
	 * rows selected the click toggles a row, but with three selected it shows the limit toast.
	 * Long clicks, and any click when multi-select is off, take the event path.
	 */
	private void handleItemClick(View view, int position, boolean longPress) {

		activePosition = position;

		if (multiSelect && !longPress && multiSelect) {

			// Mode 0 toggles freely, mode 1 allows a single selection, higher values are a selection limit
			if (listConfig.getMode() == 0) {
				adapter.toggleSelection(position, view);
			} else if (listConfig.getMode() == 1) {
				adapter.selectSingle(position, listView);
			} else {

				if (listConfig.getMode() > adapter.getSelectedCount()) {
					adapter.toggleSelection(position, view);
				} else {
					Toast.makeText(this.getActivity(), "Selection Limit Reached", Toast.LENGTH_SHORT).show();
				}
			}

		} else {
			
			if (sideList) {
				fireItemClick(longPress);
				return;
			}

			ArrayList<Object> results = null;

			if (!longPress) {
				// Entries under the generic key and under the tag-specific key for the current
				// state are merged, and every event is posted with the clicked row's record.
				results = appData.getStateEntries("EVENT_LISTVIEW_CLICK:", currentState);

				ArrayList<Object> result2 = appData.getStateEntries(
						"EVENT_LISTVIEW_CLICK:" + tag, currentState);

				if (result2.size() > 0)
					results.addAll(result2);

			} else {

				results = appData.getStateEntries(
						"EVENT_LISTVIEW_LONGCLICK:", currentState);

				ArrayList<Object> result2 = appData.getStateEntries(
						"EVENT_LISTVIEW_LONGCLICK:" + tag,
						currentState);

				if (result2.size() > 0)
					results.addAll(result2);

			}

			for (Object entry : results) {
				BaseEvent e = (BaseEvent) entry;
				if (e != null) {

					e.record = adapter.getItemAt(activePosition);

					// A popup is anchored to the clicked row view so it appears there. An
					// ActionEvent gets only the record.
					if (!(e instanceof ActionEvent)) {

						if (e instanceof PopupEvent)
							((PopupEvent) e).anchor = view;
						else if (e instanceof Details)
							((Details) e).record = adapter
									.getItemAt(activePosition);
					}

					BusProvider.getBus().post(e);
				}
			}

		}

	}

	/**
	 * The adapter's message object is an ItemView. Its kind, record and label are kept for later
	 * actions, and its tag must be a BaseEvent, which receives the row's record before it is
	 * posted.
	 */
	void dispatchMessage(Message msg) {
		ItemView viewItem = (ItemView) msg.obj;

		this.eventCode = viewItem.kind;
		this.messageRecord = viewItem.record;
		this.messageSource = viewItem.label;

		Object object = viewItem.tag;

		((BaseEvent) object).record = messageRecord;

		// A PopupEvent that is not also a HeaderEvent is anchored to the view that sent the
		// message.
		if (!(object instanceof HeaderEvent)) {

			if (object instanceof PopupEvent)
				((PopupEvent) object).anchor = viewItem.view;

		}

		if (object != null)
			BusProvider.getBus().post(object);

	}

	private void confirmDelete() {

		// Only asks for confirmation when there is something to delete: at least one selected row
		// in multi-select, or a clicked row otherwise.
		if (!((multiSelect && adapter.getSelectedCount() > 0) || (!multiSelect && activePosition >= 0))) {
			return;
		}

		Toast2 toast = new Toast2();

		toast.type = 1;
		toast.color = 34698723;
		toast.positiveLabel = "Delete?";
		toast.negativeLabel = "Are you sure?";

		toast.iconName = "ICON_CIRCLE_ERROR";
		toast.dismissable = true;

		ActionEvent2 deleteAction = new ActionEvent2(
				"LIST_RECORD_DELETE_CONFIRMED");
		deleteAction.target = tag;

		toast.actions.add(deleteAction);

		BusProvider.getBus().post(toast);
		

	}

	/**
	 * Returns true at the first selected record that has a dependency match.
	 */
	private boolean hasNonEmptyItem(ArrayList<DataMap> list) {

		boolean result = false;

		for (DataMap dm : list) {

			if (hasDependencyMatch(dm)) {
				result = true;
				return result;
			}

		}

		return result;

	}

	/**
	 * Dependencies are checked only when listConfig.hasRecords is set. The checker is created on
	 * first use and then reused.
	 */
	private boolean hasDependencyMatch(DataMap dm) {

		boolean result = false;

		if (listConfig.hasRecords) {

			if (dependencyChecker == null)
				dependencyChecker = new MatchChecker(getActivity());

			if (dependencyChecker.matchesAny(dm, listConfig))
				result = true;

		}

		return result;

	}

	private void deleteRecords() {

		// A single-record delete is refused, with a non-dismissable error toast, when the row has
		// a dependency match.
		if (!multiSelect) {

			DataMap currentRecord = (DataMap) adapter.getItem(activePosition);

			if (hasDependencyMatch(currentRecord)) {

				Toast2 toast = new Toast2();

				toast.message = tag;
				toast.color = 2948761;
				toast.type = 1;
				toast.positiveLabel = "Error";
				toast.negativeLabel = "This item is not empty, cannot delete!";

				toast.iconName = "ICON_CIRCLE_ERROR";
				toast.dismissable = false;

				BusProvider.getBus().post(toast);

				return;
			}

			DataMap dm = adapter.getItemAt(activePosition);

			// The key column is the first query's extra, replaced by the definition url when
			// hasTarget is set. A secondary column comes from the thumbnail, but only when
			// hasTarget is set and the thumbnail is non-empty.
			String column = listConfig.getFirstRecord().getExtra();
			String column2 = "";

			if (listConfig.hasTarget)
				column = (listConfig.getUrl());

			if ((listConfig.hasTarget)
					&& ((listConfig.getThumbnail() != null && listConfig
							.getThumbnail().length() > 0)))
				column2 = (listConfig.getThumbnail());

			String whereClause1 = dm.getString(column);
			// Single quotes are doubled. For example, O'Neil becomes O''Neil, which gives "name IN
			// ('O''Neil')".
			if (whereClause1.contains("'")) {
				whereClause1 = whereClause1.replaceAll("'", "''");
			}

			String whereClause = column + " IN ('" + whereClause1 + "')";

			// When the primary value is empty, the match falls back to the secondary column.
			if (whereClause1.length() == 0)
				whereClause = column2 + " IN ('" + dm.getString(column2).replaceAll("'", "''")
						+ "')";

			String caption = "";
			// The caption is appended as an extra condition after every WHERE or where is
			// stripped. For example, "WHERE type=1" adds " AND  type=1".
			if (listConfig.getCaption() != null
					&& listConfig.getCaption().length() > 0)
				caption = listConfig.getCaption().replace("WHERE", "")
						.replace("where", "");

			if (caption.length() > 0)
				whereClause = whereClause + " AND " + caption;

			String[] whereVals = listConfig.getArgNames();

			// The built WHERE clause is carried in selection, and the values bound to it are
			// the definition's arg names.
			SqlOperation op = new SqlOperation();
			op.operation = "RECORD_DELETE_MULTI";
			op.selection = whereClause;
			op.selectionArgs = whereVals;
			op.listener = listConfig.getFirstRecord();
			BusProvider.getBus().post(op);

			adapter.clearSelection(listView);

		} else {

			ArrayList<DataMap> selection;

			// Each selected row adds its quoted key to one of two IN lists. Rows with neither key
			// add nothing.
			selection = adapter.getSelectedItems();

			if (selection.size() == 0)
				return;

			if (hasNonEmptyItem(selection)) {

				Toast2 toast = new Toast2();

				toast.message = tag;
				toast.color = 2948761;
				toast.type = 1;
				toast.positiveLabel = "Error";
				toast.negativeLabel = "This is not empty, cannot delete!";

				toast.iconName = "ICON_CIRCLE_ERROR";
				toast.dismissable = false;

				BusProvider.getBus().post(toast);

				return;

			}

			String column = listConfig.getFirstRecord().getExtra();
			String column2 = "";

			if (listConfig.hasTarget)
				column = (listConfig.getUrl());

			if ((listConfig.hasTarget)
					&& ((listConfig.getThumbnail() != null && listConfig
							.getThumbnail().length() > 0)))
				column2 = (listConfig.getThumbnail());

			String whereClause1 = column + " IN (";
			String whereClause2 = column2 + " IN (";

			boolean hasKey1 = false;
			boolean hasKey2 = false;

			DataMap dm;

			// Records are matched by the primary column, or by the secondary one when the primary is empty
			for (int i = 0; i < selection.size(); i++) {

				if (selection.get(i).getString(column).length() > 0) {
					dm = selection.get(i);
					whereClause1 = whereClause1 + "'"
							+ dm.getString(column).replaceAll("'", "''") + "',";
					hasKey1 = true;
				} else if ((column2 != null && column2.length() > 0)
						&& !(selection.get(i).getString(column2).length() == 0)) {

					dm = selection.get(i);
					whereClause2 = whereClause2 + "'"
							+ dm.getString(column2).replaceAll("'", "''") + "',";
					hasKey2 = true;
				} else
					continue;

			}

			// Cutting off the last character removes the trailing comma. For example, "id IN
			// ('1'," becomes "id IN ('1') ".
			whereClause1 = whereClause1.substring(0,
					whereClause1.length() - 1) + ") ";

			whereClause2 = whereClause2.substring(0,
					whereClause2.length() - 1) + ") ";

			// When both lists have keys, they are joined with OR, giving a result like " ( ( id IN
			// ('1') ) OR ( alt IN ('x') ) ) ".
			if (hasKey1 && hasKey2) {

				whereClause1 = " ( ( " + whereClause1 + ") OR ( "
						+ whereClause2 + " ) ) ";

			} else if (hasKey1)
				whereClause1 = whereClause1;
			else if (hasKey2)
				whereClause1 = whereClause2;

			String caption = "";
			if (listConfig.getCaption() != null
					&& listConfig.getCaption().length() > 0)
				caption = listConfig.getCaption().replace("WHERE", "")
						.replace("where", "");

			if (caption.length() > 0)
				whereClause1 = whereClause1 + " AND " + caption;

			String[] whereVals = listConfig.getArgNames();

			SqlOperation op = new SqlOperation();
			op.operation = "RECORD_DELETE_MULTI";
			op.selection = whereClause1;
			op.selectionArgs = whereVals;
			op.listener = listConfig.getFirstRecord();
			BusProvider.getBus().post(op);

			adapter.clearSelection(listView);

		}

		// The state event carries no default name, so every list receiving it returns to the
		// default state. Refused deletes return earlier and skip this.
		Named stateEvent = new Named();
		stateEvent.setName(":STATE_DEFUALT");

		BusProvider.getBus().post(stateEvent);

	}

	private void selectAll() {

		adapter.selectAll(listView);

	}

	private void selectNone() {

		adapter.clearSelection(listView);

	}

	private void showValuePopup(ActionEvent2 e) {

		pendingAction = e;

		PopupEvent mainGroup = new PopupEvent();
		mainGroup.setDividerStyle("FIELD_POPUP_DIVIDER");

		mainGroup.setType(8679456);

		int color = Color.parseColor("#55000000");
		mainGroup.setGravity(19);

		mainGroup.setWidthDimen("DIMEN_200");

		popupLabels = new ArrayList<String>();

		// Every row of the definition in the payload is queried on the calling thread. Non-empty
		// values of valueColumn become the labels.
		SqliteTableHelper query = new SqliteTableHelper(getActivity(),
				(ViewDefinition) e.payload);

		ArrayList<DataMap> records = query.selectAll();

		String key = e.valueColumn;

		for (DataMap rec : records) {

			String id = rec.getString(key);

			if (id.length() > 0)
				popupLabels.add(id);

		}

		popupClickListener = new BaseClickListener(this);

		for (int i = 0; i < popupLabels.size(); i++) {

			ClickActions g = new ClickActions();
			g.setLabel(popupLabels.get(i));
			// The button's tag stores its index i, which onPopupItemSelected reads back to pick
			// the label.
			g.addTag(Integer.valueOf(i));

			g.setType(346348921);

			// In the Android L feedback mode, the buttons use a different type and the
			// touch-feedback style.
			if (ThemeManager.getInstance().getFeedbackMode()
					.contentEquals(ThemeManager.feedbackModeAndroidL)) {
				g.setType(53658753);
				g.setStyle("TOUCHFEEDBACK_MENUPOPUP_BUTTON");
			} else
				g.setStyle("FIELD_POPUP_BUTTON");

			g.setHeightDimen("DIMEN_BUTTON_HEIGHT_NORMAL");
			g.setWidthDimen("DIMEN_BUTTON_WIDTH_LARGE");

			mainGroup.addButton(g);

		}

		PopupFragment popup = (PopupFragment) getActivity()
				.getSupportFragmentManager()
				.findFragmentByTag(appData.getPopupTitle());

		// The popup opens only if a PopupFragment exists under the registry's popup title.
		if (popup != null) {
			popup.showFromView(e.sourceView, mainGroup, popupClickListener, null, 34734756,
					"FIELD_POPUP_BG");

		}
	}

	/**
	 * Hides the popup and takes the first integer from the clicked button's TAG_INTEGERS tag as
	 * the index into popupLabels.
	 */
	public final void onPopupItemSelected(View v) {
		PopupFragment popup = (PopupFragment) getActivity()
				.getSupportFragmentManager()
				.findFragmentByTag(appData.getPopupTitle());

		if (popup != null)
			popup.hide();

		ArrayList<Integer> indecies = (ArrayList<Integer>) v
				.getTag(R.id.TAG_INTEGERS);

		int selectedIndex = indecies.get(0);

		String selection = popupLabels.get(selectedIndex);

		if (pendingAction != null) {

			// The chosen label replaces the command's third token. For example, "^SET:status:old"
			// with "done" selected becomes "^SET:status:done". The command needs at least two
			// tokens.
			String[] tokens = pendingAction.command.split(":");

			pendingAction.command = tokens[0] + ":" + tokens[1] + ":" + selection;

			changeValue(pendingAction);
		}

	}

	/**
	 * The WHERE clause matches the clicked row's current values in the listed columns, with quotes
	 * doubled. For example, columns id and name with values 4 and O'Neil give "id='4' AND
	 * name='O''Neil'".
	 */
	private void changeValue(ActionEvent2 e) {

		String[] items = e.columns;
		String clause = "";

		DataMap dm = (DataMap) adapter.getItem(activePosition);

		for (int i = 0; i < items.length; i++) {

			clause = clause + e.columns[i] + "='" + dm.getString(items[i]).replaceAll("'", "''") + "'";

			if (i < items.length - 1)
				clause = clause + " AND ";

		}

		SqlOperation op = new SqlOperation();
		op.operation = "EXECUTE_SQL_UPDATE";
		op.listener = listConfig.getFirstRecord();
		op.selection = clause;

		DataMap inputRecord = new DataMap();

		// Command format is "<operation>:<column>:<value or source column>"
		String[] datas = e.command.split(":");

		// Operations are matched without regard to case. ^SET stores the literal value,
		// ^COPYTOFROM copies another column from the same row, and ^SYSTEMTIME stores the current
		// time in milliseconds. An unknown operation posts an update with no values.
		if (datas[0].equalsIgnoreCase("^SET")) {
			inputRecord.put(datas[1], datas[2]);
		} else if (datas[0].equalsIgnoreCase("^COPYTOFROM")) {
			inputRecord.put(datas[1], dm.getString(datas[2]));
		} else if (datas[0].equalsIgnoreCase("^SYSTEMTIME")) {
			inputRecord.putLong(datas[1], System.currentTimeMillis());
		}

		op.insertValues = inputRecord.toContentValues();

		BusProvider.getBus().post(op);

	}

	
}
