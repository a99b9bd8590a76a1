/*
 * A support-library fragment that shows one list of DataMap records, configured by a
 * ViewDefinition and driven by events on the shared Otto bus. It registers on the bus in onResume
 * and unregisters in onPause. Until a FragmentRegistry arrives (a RegistryHolder in window mode),
 * event names dispatched on background threads are queued. Binding the registry builds the adapter
 * and ListView, replays that queue, applies the selection mask and, unless saved state was
 * restored, starts intent_service_getdata. The service's reply comes back as a Group event whose
 * items replace the rows. A tap either changes the selection in selection mode or posts the
 * registry's events for the current UI state.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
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
import java.util.regex.Matcher;

import uk.co.beltavex.androidlibrary.adapter.DataListAdapter;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.event.ActionEvent;
import uk.co.beltavex.androidlibrary.event.BaseEvent;
import uk.co.beltavex.androidlibrary.event.Container;
import uk.co.beltavex.androidlibrary.event.Details;
import uk.co.beltavex.androidlibrary.event.Group;
import uk.co.beltavex.androidlibrary.event.HeaderEvent;
import uk.co.beltavex.androidlibrary.event.ItemView;
import uk.co.beltavex.androidlibrary.event.Named;
import uk.co.beltavex.androidlibrary.event.RefreshEvent;
import uk.co.beltavex.androidlibrary.event.RefreshEvent2;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.event.ViewEvent;
import uk.co.beltavex.androidlibrary.event.Weight;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.RegistryHolder;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.androidlibrary.services.intent_service_getdata;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;

public final class RecordListFragment extends Fragment implements ListView.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {


    /**
     * Selected adapter positions, captured at save time and read back on restore.
     */
    private int[] adapterSelection;
    /**
     * True when shown as a window; decides whether a FragmentRegistry or a RegistryHolder event
     * binds the data provider.
     */
    private boolean window;
    /**
     * Position of the last clicked row; stays -1 until a click or a restore sets it.
     */
    private int activePosition = -1;
    /**
     * The adapter is built on this same list, so getDataEvent changes it in place and then
     * notifies the adapter.
     */
    private ArrayList<DataMap> records = new ArrayList<DataMap>();
    private ListView listView;
    private DataListAdapter adapter;
    private ViewGroup container;
    private Parcelable listViewState;
    /**
     * Identifies this fragment in registry lookups, in incoming events and in the service intent;
     * it comes from the TAG argument, otherwise from the fragment manager tag.
     */
    private String tag;
    private Bundle arguments;
    /**
     * Set when the registry types this fragment as FRAGMENT_TYPE_LISTVIEW_CURSOR_SIDE;
     * FragmentLoadTask then posts nothing, and clicks go through handleItemAction.
     */
    boolean sideLayout;
    /**
     * Record last passed to updateSelectionMask; getDataEvent posts it as table header info.
     */
    private DataMap selectedRecord;
    private DataMap activeRecord;
    private boolean multiSelect;
    private boolean restoring = false;
    private static String dataTag = "GETDATA";
    private boolean alteredState = false;
    private boolean itemClickEnabled = true;

    /**
     * Key of the current UI state, used to pick registry entries; it must match the exact strings
     * compared in setState and receiveState.
     */
    String state = ":STATE_DEFUALT";
    /**
     * Event names dispatched before a provider was bound; FragmentLoadTask adds to it, and
     * bindDataProvider replays and empties it.
     */
    ArrayList<String> pendingEvents = new ArrayList<String>();
    FragmentRegistry dataProvider;

    ViewDefinition config;


    /**
     * Given to the adapter so that row messages reach handleMessage through
     * FragmentMessageCallback.
     */
    private Handler.Callback callback = new FragmentMessageCallback(this);
    /**
     * Set whenever saved state existed; it stops bindDataProvider from fetching, so restored rows
     * come from the saved list.
     */
    private boolean restored;

    /**
     * onCreate reads the TAG, STATE and ISWINDOW arguments.
     */
    public static RecordListFragment newInstance(Bundle arguments) {
        RecordListFragment f = new RecordListFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        // Saved state is applied before the arguments, so in onCreate a STATE or ISWINDOW argument
        // overrides the saved value.
        if (savedInstanceState != null){
            restored = true;
            restoreState(savedInstanceState);
        }

        arguments = getArguments();
        if (arguments != null){
            tag = arguments.getString("TAG");
            state = arguments.getString("STATE", state);
            window = arguments.getBoolean("ISWINDOW");
        }
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // A RelativeLayout that fills its parent holds the ListView, which setupListView adds
        // later, once a registry is bound.
        container = new RelativeLayout(this.getActivity());
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Runs restoreState again, so the saved _currentState and _isWindow replace any argument
        // values applied in onCreate.
        if (savedInstanceState != null){
            restoreState(savedInstanceState);
        }

        // Falls back to the fragment manager tag when no TAG argument was given.
        if (tag == null || tag.length() == 0){
            tag = getTag();
        }
        return container;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {

        // restoring is set only by restoreState, so a recreated fragment skips EVENT_START on
        // its first start only.
        if (!restoring){
            dispatchEventAsync("EVENT_START");
        }
        restoring = false;
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Only the list SqlUtils.extractIds derives from the rows is stored; restoreState turns it
        // back into rows with SqlUtils.toRows.
        outState.putStringArrayList("_records", SqlUtils.extractIds(records));

        outState.putBoolean("_isWindow", window);
        outState.putBoolean("_alteredState", alteredState);
        outState.putBoolean("_multiSelect", multiSelect);

        // The adapter and ListView exist only after a registry was bound; before that, the values
        // from the last restore are saved again unchanged.
        if (adapter != null){
            adapterSelection = adapter.getSelectedPositions();
            outState.putIntArray("_adapterSelection", adapterSelection);
        }


        if (listView != null){
            listViewState = listView.onSaveInstanceState();
        }
        outState.putParcelable("_listViewState", listViewState);

        outState.putInt("_ACTIVE_POSITION", activePosition);
        outState.putString("_currentState", state);
        super.onSaveInstanceState(outState);
    }


    /**
     * Reads back the keys written by onSaveInstanceState; a missing _ACTIVE_POSITION gives 0, and
     * a missing _currentState gives null.
     */
    private void restoreState(Bundle savedInstanceState) {

        restored = true;
        restoring = true;
        records = SqlUtils.toRows(savedInstanceState.getStringArrayList("_records"));

        multiSelect = savedInstanceState.getBoolean("_multiSelect");
        alteredState = savedInstanceState.getBoolean("_alteredState");

        window = savedInstanceState.getBoolean("_isWindow");
        adapterSelection =savedInstanceState.getIntArray("_adapterSelection");
        activePosition = savedInstanceState.getInt("_ACTIVE_POSITION");

        // A missing list view state leaves any earlier value in place.
        if (savedInstanceState.getParcelable("_listViewState") != null){
            listViewState = savedInstanceState.getParcelable("_listViewState");
        }
        state = savedInstanceState.getString("_currentState");

    }


    //event bus receivers

    @Subscribe
    public void invalidateData(RefreshEvent event){
       refreshIfMatching(event);
    }

    /**
     * Refreshes only when the event tag matches the config label, ignoring case, e.g. tag "orders"
     * matches label "Orders". Before binding, config is null and the event is ignored.
     */
    private void refreshIfMatching(RefreshEvent event) {

        if (config != null && event.tag != null && config.getLabel().equalsIgnoreCase(event.tag)) {
            fetchData();
        }
    }

    /**
     * Non-window fragments bind from a bare FragmentRegistry and window fragments from a
     * RegistryHolder, so each mode reacts to only one of these two events.
     */
    @Subscribe
    public void receiveAppData(FragmentRegistry appdata) {

        if (!window){
            this.bindDataProvider(appdata);
        }
    }

    @Subscribe
    public void receiveAppData(RegistryHolder registryHolder){

        if (window){
            this.bindDataProvider(registryHolder.registry);
        }
    }


    /**
     * Acts only on Weight events with this tag and weight 53543523. It posts RefreshEvent2 at
     * once, and dispatches EVENT_SET_MASK: after the theme's ANIMATION_SLIDER_DELAY in
     * milliseconds.
     */
    @Subscribe
    public void receiveTableEvent(Weight event){

       if (event.label.contentEquals(tag) && event.weight == 53543523) {

           container.postDelayed(new MaskDelayTask(this), ThemeManager.getInstance().getLongValue("ANIMATION_SLIDER_DELAY"));
            BusProvider.getBus().post(new RefreshEvent2());
        }
    }


    @Subscribe
    public void receiveState(Named states){

        if ((states.getDefaultName() == null || states.getDefaultName().contentEquals(tag)) && !TextUtils.equals(states.getName(), state)){

            setState(states.getName());

            if (!":STATE_SELECTION".equals(states.getName())){
                adapter.clearSelection(listView);
            }
        }

    }

    /**
     * Entering :STATE_SELECTION turns multi-select on. Entering :STATE_DEFUALT turns it off and
     * clears the selection only when the config is not enabled; otherwise multiSelect keeps its
     * value.
     */
    private void setState(String lblUiState) {

        this.state = lblUiState;

        if (":STATE_DEFUALT".equals(state) && !config.enabled){
            adapter.clearSelection(listView);
            multiSelect = false;
        } else if (":STATE_SELECTION".equals(state)){
            multiSelect = true;
        }
    }

    @Override
    public void onResume(){

        // Otto delivers current producer values to a new subscriber when it registers, so they can
        // arrive before EVENT_RESUME is dispatched.
        BusProvider.getBus().register(this);
        dispatchEventAsync("EVENT_RESUME");
        super.onResume();

    }

    @Override
    public void onPause(){

        // With the screen on, a pause dispatches both EVENT_PAUSE_SCREENON and EVENT_PAUSE; with
        // it off, only EVENT_PAUSE.
        if (((PowerManager) this.getActivity().getSystemService(Context.POWER_SERVICE)).isScreenOn()){
            dispatchEventAsync("EVENT_PAUSE_SCREENON");
        }
        dispatchEventAsync("EVENT_PAUSE");
        // After this, bus events posted while paused are not delivered to this fragment.
        BusProvider.getBus().unregister(this);
        super.onPause();

    }

    @Override
    public void onDestroy() {

        // Runs on its own thread, so the task may run after onDestroy has returned.
        dispatchEventAsync("EVENT_DESTROY:");
        super.onDestroy();
    }

    /**
     * Sets config, the adapter and the ListView that the click and state handlers use;
     * findFragment(tag) must return an entry for this tag.
     */
    private void bindDataProvider(FragmentRegistry config) {

        dataProvider = config;

        if (dataProvider.findFragment(tag).getTagName().contentEquals("FRAGMENT_TYPE_LISTVIEW_CURSOR_SIDE")){
            sideLayout = true;
        }
        this.config = dataProvider.getDefinition(tag);

        setupListView();

        //publish pending events
        if (pendingEvents.size() > 0){

            // Replays the queued names oldest first, each on its own thread, so the order of their
            // bus posts is not fixed. dataProvider is now set, so the tasks post instead of
            // queuing again.
            while (pendingEvents.size() > 0){

                dispatchEventAsync(pendingEvents.get(0));
                pendingEvents.remove(0);
            }
        }

        // The screen's record (the registry menu) fills the flagged query args and is the row the
        // header info is posted for.
        if (dataProvider != null){
            updateSelectionMask(dataProvider.getMenu());
        }

        if (sideLayout){
            ThemeManager.getInstance().applyTheme(this.getActivity(), container, "SLIDER_LISTVIEW_BG");
        } else {
            ThemeManager.getInstance().applyTheme(this.getActivity(), container, "MAIN_LISTVIEW_BG");
        }

        // A restored fragment keeps its saved rows; a new one fetches right away.
        if (restored == false){
            fetchData();
        }
    }

    /**
     * Reuses the adapter and ListView when they already exist, so a later registry event only
     * rebinds listeners and styling.
     */
    private void setupListView() {

        //log when config data is missing
        if (config != null && config.getFirstRecord() != null){

        } else {
            DebugLog.getInstance().log(this, "", "NULLY");
        }

        if (adapter == null){
            adapter = new DataListAdapter(dataProvider, getActivity(), records, config, callback);
            // as RecordListFragment2: rows take the window's insets only in a fragment marked ready
            adapter.setAdjustMargins(dataProvider.findFragment(tag).ready);
        }


        if (listView == null){
            listView = new ListView(getActivity());

            ViewGroup.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listView.setLayoutParams(p);

            listView.setMinimumHeight(200);

            // The scrollbar goes on the side away from the hand set in UI_HANDED: LEFT puts it on
            // the right, and any other value puts it on the left.
            if ("LEFT".equals(SecurePreferences.getInstance().getString("UI_HANDED"))){
                listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);

            } else {
                listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
            }

            SecurePreferences.getInstance().getInt("SYSTEM_PERFORMANCE", 10);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setFastScrollEnabled(true);
        listView.setDrawSelectorOnTop(true);
        Drawable drawable = ThemeManager.getInstance().createStateDrawable(this.getActivity(), listView, "LISTVIEW_SELECTOR");
        listView.setSelector(drawable);
        listView.setDivider(null);
        listView.setDividerHeight(0);


        // Flagged configs fill from the bottom and always scroll to newly added rows.
        if (config.hasFlag){

            listView.setStackFromBottom(true);
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }

        // Adds the ListView only when it is not already in this container.
        if (listView.getParent() == null || listView.getParent() != container){
            container.addView(listView);
        }

        // Puts back the scroll position from the last save or restore.
        if (listViewState != null ){
            listView.onRestoreInstanceState(listViewState);

        }

    }

    /**
     * For each flagged arg position, reads the record column named in argValues and, where it
     * differs from the current arg name, writes it into the config. E.g. flags [0], values ["id"],
     * args ["5"] and a record id of "7" set arg 0 to "7" and dispatch EVENT_SET_MASK: once. An
     * unchanged record dispatches nothing.
     */
    private void updateSelectionMask(DataMap record) {

        selectedRecord = record;

        boolean requireEvent = false;

        ArrayList<Integer> activeFlags = config.getArgFlags();
        String[] checkArgValues = config.getArgValues();
        String[] checkArgs = config.getArgNames();

        if (activeFlags != null && activeFlags.size() > 0){
            for (int argPos: activeFlags) {

                if (!record.getString(checkArgValues[argPos]).contentEquals(checkArgs[argPos])){

                    config.setArg(argPos, record.getString(checkArgValues[argPos]));
                    requireEvent = true;
                }
            }
        }

        if (requireEvent){
            dispatchEventAsync("EVENT_SET_MASK:");
        }
    }

    /**
     * Posts a sticky busy toast (type 1); getDataEvent posts the matching type 2 toast under the
     * same dataTag and title.
     */
    private void fetchData() {

        //notify UI
        Toast2 toast2 = new Toast2();
        toast2.type = 1;
        toast2.tag = dataTag;
        toast2.title = "Busy";
        toast2.message = "Please wait...";
        toast2.sticky = true;
        toast2.color = 5668683;
        BusProvider.getBus().post(toast2);

        //convert query args to where clause
        String[] args = config.getArgNames();
        String queryString = config.getCaption();

        // Each arg fills the next "?" in order; caption "a=? AND b=?" with args ["1","2"] gives
        // "a=1 AND b=2". Each arg is inserted literally, so $ and \ have no special meaning.
        if (args != null){
            for (String replacer: args) {
                queryString = queryString.replaceFirst("\\?", Matcher.quoteReplacement(replacer));
            }
        }

        //get data service
        Intent intent = new Intent(getActivity(), intent_service_getdata.class);
        // Sends the config label as URL, the filled where clause, and this tag; getDataEvent
        // accepts a Group reply only when its name equals this tag, ignoring case.
        intent.putExtra("URL", config.getLabel());
        intent.putExtra("where", queryString);
        intent.putExtra("TAG", tag);
        intent.putExtra("dialog", true);

        //start service
        getActivity().startService(intent);
    }

    /**
     * Every Group event reaches here. Only one named for this tag replaces the rows, but the
     * header info and the closing toast are posted for any Group.
     */
    @Subscribe
    public void getDataEvent(Group event){


        if (event.name.equalsIgnoreCase(tag)){

            // Cleared and refilled in place because the adapter holds this same list; null items
            // leave it empty.
            records.clear();
            if (event.items != null){
                records.addAll(event.items);
            }

            adapter.notifyDataSetChanged();
        }

        //post table header info
        if (selectedRecord != null){
            Container newEvent = new Container();
            newEvent.setItem(selectedRecord);
            newEvent.setHandler(config.getPreset());
            BusProvider.getBus().post(newEvent);
        }

        //notify ui
        Toast2 toast2 = new Toast2();
        toast2.type = 2;
        toast2.tag = dataTag;
        toast2.title = "Busy";
        BusProvider.getBus().post(toast2);
    }

    /**
     * Each call starts a new thread running FragmentLoadTask, so the bus posts it makes happen off
     * the main thread.
     */
    void dispatchEventAsync(String taskTag) {
        new Thread(new FragmentLoadTask(this, taskTag)).start();

    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Returning true below consumes the long press, so no tap is reported after it.
        handleItemSelection(view, position, true);


        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // With item clicks disabled, taps are ignored; long presses still reach
        // handleItemSelection.
        if (!itemClickEnabled){

        } else {

            handleItemSelection(view, position, false);
        }
    }

    @Override
    public void onClick(View v){

        if (!itemClickEnabled){

        } else {

        }
    }

    /**
     * Used only in the side layout. It reads the preset's ACTION_ITEMCLICK or
     * ACTION_ITEMCLICK_LONG extra, gives it the active row as its record when it is a BaseEvent,
     * and posts it only when it is a Weight.
     */
    private void handleItemAction(boolean longClick) {


        if (!longClick){

            Object msg = config.getPreset().getExtra("ACTION_ITEMCLICK");

            if (msg != null) {

                if (msg instanceof BaseEvent){
                    ((BaseEvent) msg).record = (DataMap) adapter.getItem(activePosition);
                }

                if (msg instanceof Weight){

                    if (((Weight) msg).weight == 53543523){
                        ((Weight) msg).record = (DataMap) adapter.getItem(activePosition);
                    }
                    BusProvider.getBus().post(msg);
                }
            }

        } else {

            Object msg = config.getPreset().getExtra("ACTION_ITEMCLICK_LONG");

            if (msg != null) {

                if (msg instanceof BaseEvent){
                    ((BaseEvent) msg).record = (DataMap) adapter.getItem(activePosition);
                }

                if (msg instanceof Weight){

                    if (((Weight) msg).weight == 53543523){
                        ((Weight) msg).record = (DataMap) adapter.getItem(activePosition);
                    }
                    BusProvider.getBus().post(msg);
                }


            }


        }



    }

    /**
     * In multi-select mode a tap changes the selection by config mode: 0 toggles freely, 1 keeps
     * one row, and a larger mode is a limit. E.g. with mode 3, rows toggle while fewer than 3 are
     * selected, then a toast is shown. Long presses, and taps outside selection mode, post
     * registry events instead.
     */
    private void handleItemSelection(View view, int position, boolean longClick) {

        activePosition = position;

        if (multiSelect && !longClick && multiSelect ){

            if (config.getMode() == 0){

                adapter.toggleSelection(position, view);

            } else if (config.getMode() == 1){

                adapter.selectSingle(position, listView);

            } else if (config.getMode() > adapter.getSelectedCount()){
                adapter.toggleSelection(position, view);
            } else {

                android.widget.Toast.makeText(this.getActivity(), "Selection Limit Reached", Toast.LENGTH_SHORT).show();
            }

        } else {


            //notify messaging system based on click type
            ArrayList _events;
            ArrayList _eventsByScenerio;

            //notify messaging system based on click type
            if (!longClick){

                //check for side layout behaviour
                if (sideLayout){

                    handleItemAction(longClick);
                    return;

                } else {
                    // Both the generic click entries and the entries for this tag in the current
                    // state are posted, generic ones first.
                    _events = dataProvider.getStateEntries("EVENT_LISTVIEW_CLICK:", state);
                    _eventsByScenerio = dataProvider.getStateEntries("EVENT_LISTVIEW_CLICK:" + tag, state);
                }

            } else {

                //check for side layout behaviour
                if (sideLayout){
                    handleItemAction(longClick);
                    return;
                } else {
                    _events = dataProvider.getStateEntries("EVENT_LISTVIEW_LONGCLICK:", state);
                    _eventsByScenerio = dataProvider.getStateEntries("EVENT_LISTVIEW_LONGCLICK:" + tag, state);
                }
            }

            //add events to publish queue based on ui state and listview determined events
            if (_eventsByScenerio.size() > 0){
                _events.addAll(_eventsByScenerio);
            }

            //publish events
            for (Object msg: _events){

                // Null entries are skipped; every other entry must be a BaseEvent, because it is
                // cast to one before the type checks.
                if (msg == null){
                    continue;
                }
                ((BaseEvent) msg).record = adapter.getItemAt(activePosition);

                if (msg instanceof ActionEvent) {

                } else if (msg instanceof ViewEvent) {

                    ((ViewEvent) msg).view = view;
                } else if (msg instanceof Details) {
                    ((Details) msg).record = adapter.getItemAt(activePosition);
                }

                BusProvider.getBus().post(msg);
            }



        }
    }

    /**
     * Reached from the adapter through FragmentMessageCallback. message.obj must be an ItemView
     * whose tag, if set, is the BaseEvent to post. The event gets the row's record, and a
     * ViewEvent also gets the row view.
     */
    void handleMessage(Message message) {


        ItemView data = (ItemView) message.obj;
        activeRecord = data.record;

        BaseEvent event = (BaseEvent) data.tag;
        if (event != null){
            event.record = activeRecord;
        }

        if (event instanceof HeaderEvent){


        } else if (event instanceof ViewEvent) {
            ((ViewEvent) event).view = data.view;
        }



        if (event != null){
            BusProvider.getBus().post(event);
        }

    }

}
