/*
 * Builds one screen from a PageConfig found in a FragmentRegistry that arrives over the Otto bus:
 * a bare FragmentRegistry for ordinary screens, or one inside a RegistryHolder for windows. Later
 * bus events keep it current, and they arrive only between onResume and onPause. buildLayout makes
 * a LinearLayout container inside the rootLayout from onCreateView. addViews fills it through
 * ViewBuilder and records tagged TextViews, so Weight and Pair2 events can set their text by key.
 * Clicks pass through handleClick, sometimes after a touch-feedback animation, to dispatchClick,
 * which posts the actions stored on the view for currentState. Named events switch state with a
 * fade-out, refill and fade-in.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.event.Named;
import uk.co.beltavex.androidlibrary.event.Pair2;
import uk.co.beltavex.androidlibrary.event.UiState;
import uk.co.beltavex.androidlibrary.event.ViewEvent;
import uk.co.beltavex.androidlibrary.event.VisibilityEvent;
import uk.co.beltavex.androidlibrary.event.Weight;
import uk.co.beltavex.androidlibrary.forms.ViewBuilder;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.model.ClickActions;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.PageConfig;
import uk.co.beltavex.androidlibrary.model.RegistryHolder;
import uk.co.beltavex.androidlibrary.views.TouchImageButton;
import uk.co.beltavex.smartmessenger.R;

/**
 * Renders a UI window based on a PageConfig and a supplied Theme.
 * A ScreenFragment will build an appropriate view mix for the supplied data and manage dynamic text elements. It
 * also controls transitions to other window states.
 */
public final class ScreenFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    String themeTag;
    /**
     * LinearLayout that holds the generated views; replaced on every buildLayout and faded out and
     * in on each state switch.
     */
    LinearLayout container;

    /**
     * Gives the container's size. While the screen config isn't ready it wraps content. Otherwise
     * width and height are ThemeManager dimensions looked up by the config's primary and secondary
     * texts. Only a position of exactly 8679456 adds centre gravity. buildLayout wraps the result
     * in FrameLayout params.
     */
    private LinearLayout.LayoutParams createButtonParams() {

        LinearLayout.LayoutParams params;

        if (currentScreen.ready == false) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return params;
        }

        String widthRef = currentScreen.getPrimaryText();
        String heightRef = currentScreen.getSecondaryText();

        int width = ThemeManager.getInstance().getDimensionOrZero(widthRef);
        int height = ThemeManager.getInstance().getDimensionOrZero(heightRef);


        params = new LinearLayout.LayoutParams(width, height);

        if (currentScreen.getPosition() == 8679456) {
            params.gravity = Gravity.CENTER;
        }

        return params;

    }

    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Created only when the theme's feedback mode is the Android L mode; while it is null, every
     * click dispatches at once.
     */
    private uk.co.beltavex.androidlibrary.views.TouchIndicatorView feedbackView;
    /**
     * Package-visible so ClickDispatchRunnable can read the pending view and click tag when the
     * feedback delay ends.
     */
    View clickedView;
    int clickType;
    private Handler handler = new Handler();
    /**
     * True from the start of handleClick until the click has been dispatched; clicks arriving
     * meanwhile are dropped, not queued.
     */
    boolean isClickHandling = false;

    /**
     * Passed with handler to the feedback view; when run it dispatches the stored click and clears
     * isClickHandling.
     */
    private Runnable pendingClick = new ClickDispatchRunnable(this);



    /**
     * Chooses which registry event builds this screen: a RegistryHolder when true, a bare
     * FragmentRegistry when false.
     */
    private boolean isWindow;
    /**
     * Saved with the instance state so onResume can hide a restored screen again.
     */
    private boolean isHidden = false;
    private FragmentRegistry appData;
    private String screenTag;
    /**
     * State name used to pick click actions in dispatchClick. changeState updates it even when no
     * config exists for the name, while activeState, the state actually built, moves only when one
     * does.
     */
    private String currentState;
    private Bundle arguments;
    private int orientation;
    private FrameLayout rootLayout;
    private uk.co.beltavex.androidlibrary.forms.ViewBuilder viewBuilder;
    private String themeName;
    private uk.co.beltavex.androidlibrary.bus.ViewVisibility windowController;
    private PageConfig currentScreen;
    private Activity hostActivity;
    private Context hostContext;
    /**
     * Used until onCreate copies the STATE argument, and kept when that key is missing.
     */
    private String activeState = ":STATE_DEFUALT";

    /**
     * Create a new ScreenFragment with the given arguments.
     */
    public static ScreenFragment newInstance(Bundle bundle) {
        ScreenFragment screen = new ScreenFragment();
        screen.setArguments(bundle);

        return screen;
    }

    /**
     * Latest text for the key at the same index in listenerKeys; kept across rebuilds and saved
     * with the instance state.
     */
    private ArrayList<String> listenerValues = new ArrayList<String>();
    /**
     * Tags of the tagged TextViews in the order addViews created them; cleared and refilled on
     * each addViews.
     */
    private ArrayList<String> listenerKeys = new ArrayList<String>();

    /**
     * Maps each tag to its TextView and is filled alongside listenerKeys; updateTextViews walks
     * listenerKeys only up to this map's size.
     */
    private Map<String, View> viewsByKey = new HashMap<String, View>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments supply the screen tag, the starting state (defaulting to activeState) and the
        // window flag.
        arguments = this.getArguments();

        if (arguments != null) {
            screenTag = arguments.getString("TAG");
            currentState = arguments.getString("STATE", activeState);

            int id = arguments.getInt("PARENTVIEWID");
            activeState = currentState;

            isWindow = arguments.getBoolean("ISWINDOW");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstances) {

        if (hostActivity == null) {
            hostActivity = getActivity();
        }

        if (hostContext == null) {
            hostContext = getActivity();
        }

        // Created on every onCreateView; buildLayout fills this root, so it relies on this having
        // run first.
        rootLayout = new FrameLayout(hostContext);

        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootParams);

        // restore saved state
        if (savedInstances != null) {
            // Runs after onCreate, so saved values override those read from the arguments.
            restoreState(savedInstances);
        }

        // An empty or missing TAG argument falls back to the tag the fragment was added with.
        if (screenTag == null || screenTag.length() == 0) {
            screenTag = this.getTag();
        }

        windowController = new uk.co.beltavex.androidlibrary.bus.ViewVisibility(getActivity(), rootLayout);

        return rootLayout;
    }

    @Override
    public void onResume() {
        // Reapplies a hidden state kept across recreation before bus events start arriving.
        if (isHidden && windowController != null) {
            windowController.hide();
        }
        // Registering here and unregistering in onPause limits every subscriber method to the
        // resumed period.
        BusProvider.getBus().register(this);
        super.onResume();
    }

    /**
     * If this ScreenFragment is not being used as a window, respond to the appData object.
     */
    @Subscribe
    public void receiveAppData(FragmentRegistry appData) {
        if (!isWindow) {
            this.appData = appData;
            buildLayout();
        }
    }


    /**
     * If this ScreenFragment is being used as a window, respond to the appData object.
     */
    @Subscribe
    public void receiveAppData(RegistryHolder appDataContainer) {
        if (isWindow) {
            this.appData = appDataContainer.registry;
            buildLayout();
        }
    }

    /**
     * Respond to a VisibilityEvent and hide / show windows accordingly.
     */
    @Subscribe
    public void receive_event_fragment_layout(VisibilityEvent event) {

        appData.findFragment(screenTag);

        //only fragments that are not selectable are hidden or shown.
       if (!appData.findFragment(screenTag).locked == true) {
           // Visibility 1 hides and 2 shows the root, and any other value changes nothing;
           // isHidden is kept in step so recreation restores it.
           if (event.visibility == 1) {
                isHidden = true;
                windowController.hide();
            } else if (event.visibility == 2) {
                isHidden = false;
                windowController.show();
            }
        }
    }

    /**
     * Switch to the named state when the event targets this fragment.
     */
    @Subscribe
    public void receiveViewState(Named nameEvent) {
        // A null target name reaches every screen; otherwise it must match screenTag exactly.
        // Nothing changes when the name equals the current state ignoring case, or when the
        // named state has no config.
        if (nameEvent.getDefaultName() == null || nameEvent.getDefaultName().contentEquals(screenTag)) {
            if (!nameEvent.getName().equalsIgnoreCase(currentState)) {
                PageConfig vs = appData.findFragment(screenTag).getNamedItem(nameEvent.getName());
                if (vs == null) {
                    return;
                }
                changeState(nameEvent.getName());
            }
        }
    }

    /**
     * currentState changes first, so click lookups follow the new name even when it has no config;
     * activeState and the transition change only when a config exists for it.
     */
    void changeState(String stateName) {
        currentState = stateName;


        if (appData.findFragment(screenTag).getNamedItem(stateName) == null) {
            return;
        }
        if (stateName != activeState) {
            activeState = stateName;
            switchState(stateName);
        }

        return;
    }

    @Override
    public void onSaveInstanceState(Bundle saveState) {

        // Keys must match those in restoreState; listenerKeys and viewsByKey aren't saved because
        // addViews rebuilds them.
        saveState.putBoolean("_isHidden", isHidden);
        saveState.putBoolean("_isWindow", isWindow);
        saveState.putString("_themeTag", themeTag);
        saveState.putString("_currentState", currentState);
        saveState.putString("_currentActiveState", activeState);
        saveState.putStringArrayList("_listenerValues", listenerValues);
        super.onSaveInstanceState(saveState);
    }

    /**
     * Called from onCreateView, after onCreate; a key absent from the bundle yields false or null.
     */
    private void restoreState(Bundle savedInstanceState) {
        isHidden = savedInstanceState.getBoolean("_isHidden");
        isWindow = savedInstanceState.getBoolean("_isWindow");
        themeTag = savedInstanceState.getString("_themeTag");
        currentState = savedInstanceState.getString("_currentState");
        activeState = savedInstanceState.getString("_currentActiveState");
        listenerValues = savedInstanceState.getStringArrayList("_listenerValues");
    }

    /**
     * Build UI.
     */
    private void buildLayout() {
        DebugLog.getInstance().log(this, "VIEW", screenTag);

        // Looks up the config for activeState; when none exists, the current views are left as
        // they are.
        currentScreen = appData.findFragment(screenTag).getNamedItem(activeState);

        if (currentScreen == null) {
            return;
        }

        rootLayout.removeAllViews();
        // The feedback view goes in before the container, so the FrameLayout draws the container
        // above it.
        addFeedbackView();

             container = new LinearLayout(hostContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(createButtonParams());
            container.setLayoutParams(params);

        DebugLog.getInstance().log(this, "SM_FAULT", screenTag);
        themeTag = currentScreen.getTitle();

        // The config's count is used directly as the LinearLayout orientation: 0 horizontal, 1
        // vertical.
        orientation = appData.findFragment(screenTag).getNamedItem(activeState).getCount();
        container.setOrientation(orientation);
        // The theme goes on rootLayout's parent rather than on the container, so rootLayout must
        // already be attached.
        applyThemeBackground();
        rootLayout.addView(container);


            addViews();

        // Puts the stored listenerValues back into the new TextViews, so text received before the
        // rebuild reappears.
        updateTextViews();



            // When the UI_WINDOW_MODE preference equals WINDOW_IMERSIVE_NOTOOLBARS, ignoring case,
            // each build hides the screen unless its registry entry is locked.
            SecurePreferences pref = SecurePreferences.getInstance();
            if (pref.getStringWithDefault("UI_WINDOW_MODE", "WINDOW_STANDARD").equalsIgnoreCase("WINDOW_IMERSIVE_NOTOOLBARS")) {
                if (!appData.findFragment(screenTag).locked) {
                    windowController.hide();
                    isHidden = true;
                }
            }

    }

    /**
     * Adds a touch feedback view when the theme's feedback mode calls for one.
     */
    private void addFeedbackView() {
        if (ThemeManager.getInstance().getFeedbackMode().contentEquals(ThemeManager.feedbackModeAndroidL)) {
            feedbackView = new uk.co.beltavex.androidlibrary.views.TouchIndicatorView(getActivity());
            // Starts at 10 by 10 pixels; handleClick stretches it to the root's size before
            // showing feedback.
            FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(10, 10);
            feedbackView.setLayoutParams(tvParams);
            ThemeManager.getInstance().applyTheme(getActivity(), feedbackView, "TOUCHFEEDBACK_MENUBAR");
            rootLayout.addView(feedbackView);
        }
    }

    @Override
    public void onPause() {
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    /**
     * Apply the screen's theme to the parent of the root layout.
     */
    private void applyThemeBackground() {
        ThemeManager.getInstance().applyTheme(getActivity(), (View) rootLayout.getParent(), currentScreen.getTitle());
    }

    /**
     * Receive a table event and refresh the registered text views.
     *
     * @param dataEvent event holding the values for the registered keys
     */
    @Subscribe
    public void receiveTableEvent(Weight dataEvent) {
        if (dataEvent.data == null || listenerKeys.size()<=0) {
            return;
        }

        // Each key's value replaces the one at the same index or is appended. Indexes fill in
        // order, so add always lands at the end. Example: keys [a, b] with no stored values give
        // values [data[a], data[b]]. A key absent from the bundle stores null, and updateTextViews
        // then leaves that view's text alone.
        for (int i = 0; i < listenerKeys.size(); i++) {
            String val = dataEvent.data.getString(listenerKeys.get(i));

            if (listenerValues.size() > i) {
                listenerValues.set(i, val);
            } else {
                listenerValues.add(i, val);
            }

            // Runs inside the loop, so all views are refreshed once per key.
            updateTextViews();
        }
    }

    /**
     * Set any text views with any matching registered textview keys.
     */
    private void updateTextViews() {
        // Pairs listenerKeys[i] with listenerValues[i]; views that aren't TextViews, and null or
        // missing values, are skipped, so their text stays as it was.
        for (int i = 0; i< viewsByKey.size(); i++) {
            View v = viewsByKey.get(listenerKeys.get(i));

            if (v instanceof  TextView) {
                if (listenerValues.size()>i && listenerValues.get(i) != null) {
                    ((TextView)v).setText(listenerValues.get(i));
                }
            }
        }
    }

    /**
     * Set the text of the view registered under the event's key.
     */
    @Subscribe
    public void receiveViewString(Pair2 event) {
        // The text isn't stored in listenerValues, so the next updateTextViews, after a rebuild or
        // a table event, replaces it with any non-null value stored at that key's index.
        if (listenerKeys.contains(event.first) && viewsByKey.containsKey(event.first)) {
                ((TextView) viewsByKey.get(event.first)).setText(event.second);
        }
    }

    /**
     * Add Views to ViewGroup container.
     */
    @SuppressWarnings("unchecked")
    void addViews() {

        // Builds from the config for activeState, which both callers check exists before calling.
        PageConfig vs = appData.findFragment(screenTag).getNamedItem(activeState);

            container.removeAllViews();
        // Keys are cleared but listenerValues is kept, so stored values pair with the new keys by
        // position, not by tag.
        listenerKeys.clear();
        viewsByKey.clear();
        themeName = vs.getTitle();

        // Created once with the first theme name; later states reuse this builder.
        if (viewBuilder == null) {
            viewBuilder = new ViewBuilder(getActivity(), appData.getName(), themeName);
        }

        //Get any items at position zero.
        ArrayList<ClickActions> items = vs.getItems(0);
        ArrayList<View> views = new ArrayList<View>();

        // With no items at position zero the container stays empty, since it was cleared above.
        if (items == null) {
            return;
        }

        //Add each tag value, only if valid value provided.
        for (int i = 0; i < items.size(); i++) {
            views.add(viewBuilder.createView(items.get(i), this, this));

             // Only TextViews with a non-empty tag are registered, in item order.
             if (views.get(i) instanceof TextView && items.get(i).getTag() != null && items.get(i).getTag().length() > 0) {
                 String tag = items.get(i).getTag();
                 viewsByKey.put(tag, views.get(i));
                 listenerKeys.add(tag);
            }

            container.addView(views.get(i));

            //apply margins if the item has a margin setting.
            if (items.get(i).getValue() != null) {
                ThemeManager.getInstance().applyMargins(views.get(i), items.get(i).getValue());
            }

            //in a vertical layout, add a seperator between items.

            if (container.getOrientation() == LinearLayout.VERTICAL && ThemeManager.getInstance().getDimensionReference("SLIDER_MENUBAR_BUTTON_SEPERATOR", "PROPERTY_SIZE_HEIGHT") > 0) {
                if (i < items.size()-1) {
                View e = createSeparator(ViewGroup.LayoutParams.MATCH_PARENT, ThemeManager.getInstance().getDimensionReference("SLIDER_MENUBAR_BUTTON_SEPERATOR", "PROPERTY_SIZE_HEIGHT"));
                container.addView(e);
                ThemeManager.getInstance().applyTheme(hostContext, e, "SLIDER_MENUBAR_BUTTON_SEPERATOR");
                ThemeManager.getInstance().applyMargins(e, "SLIDER_MENUBAR_BUTTON_SEPERATOR");
                }
            }
        }
    }

    /**
     * Returns a horizontal seperator View.
     */
    private View createSeparator(int margin, int size) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        View v = new View(hostContext);
        v.setLayoutParams(params);
        return v;
    }

    @Override
    public void onDestroyView() {

        if (container != null) {
        container.removeAllViews();}

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        handleClick(view, R.id.TAG_CLICK);
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so no ordinary click follows it.
        handleClick(view, R.id.TAG_CLICK_LONG);
        return true;
    }

    private void handleClick(View view, int clickTag) {
        if (isClickHandling) {
            return;
        }

        isClickHandling = true;
        clickedView = view;
        clickType = clickTag;

        // Only a TouchImageButton with a feedback view waits for the feedback animation, and
        // isClickHandling stays true until ClickDispatchRunnable runs. Any other click is
        // dispatched now.
        if (view instanceof TouchImageButton && feedbackView != null) {
            feedbackView.setLayoutParams(new FrameLayout.LayoutParams(rootLayout.getWidth(), rootLayout.getHeight()));
            feedbackView.showAt(view, handler, pendingClick, rootLayout);
        } else {
            dispatchClick(clickedView, clickType);
            isClickHandling = false;
        }
    }

    @SuppressWarnings("unchecked")
    void dispatchClick(View view, int clickTag) {
        if (view == null) {
            return;
        }

        Map<String, ArrayList<Object>> actionHandlerMap = null;

        // The tag stored under the click type holds a map from state name to the list of actions
        // for that state.
        actionHandlerMap = (Map<String, ArrayList<Object>>) view.getTag(clickTag);

        if (actionHandlerMap != null) {

            //get the array of events, based on the current action mode.
            ArrayList<Object> actionListObject = actionHandlerMap.get(currentState);

            ArrayList<Object> actionListObjectAll = actionHandlerMap.get(":STATE_ALL");

            //if no match is found, fall back to the actions registered for all states.
            if (actionListObject== null && actionListObjectAll !=null) {
                actionListObject = new ArrayList<Object>();
                        actionListObject.addAll(actionListObjectAll);
            }

            //actions resolved from state names.
            ArrayList<Object> stateListObject = new ArrayList<Object>();

            // With no list for currentState and none for :STATE_ALL, nothing is posted.
            if (actionListObject == null) {
                return;
            }
            // Copied so the removals below leave the list stored on the view unchanged.
            actionListObject = new ArrayList<Object>(actionListObject);

            //replace each string entry with the state entries registered under that name.
            for (Object t : new ArrayList<Object>(actionListObject)) {
                if (t instanceof String){
                    stateListObject.addAll(appData.getStateEntries((String) t, currentState));
                    actionListObject.remove(t);
                }
            }

            // Expanded entries go after the remaining actions: [A, "x", B], where x expands to
            // [X1], posts A, B, X1.
            if (stateListObject.size()>0) {
                actionListObject.addAll(stateListObject);
            }

            //post every action, handing the clicked view to view events.
            if (actionListObject != null) {
                for (Object t : actionListObject) {
                    // The copies above share their elements with the tag map, so for actions taken
                    // from it the view stays set on the stored event object.
                    if (t instanceof ViewEvent) {
                        ((ViewEvent) t).view = view;
                    }
                    BusProvider.getBus().post(t);
                }
            }
        }

        // Both callers also clear isClickHandling, which covers the early returns above.
        clickedView = null;
        isClickHandling = false;
    }


   private void switchState(String name) {
        // A fresh fade-out is loaded on every switch, so its listener and duration apply to this
        // switch only.
        hideAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_fade_out);

        currentState = name;

        runStateTransition();
    }

    private void runStateTransition() {
        //show the view with an animation we load for it
        showAnimation = AnimationUtils.loadAnimation(this.getActivity(), currentScreen.getStepIndex());

        //entrance animation duration
        showAnimation.setDuration(currentScreen.getDurationMillis());

        //exit animation duration
        hideAnimation.setDuration(currentScreen.getIntervalMillis());

        //what to do when the hide animation finishes
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation a) {
                // Refilled only after the fade-out, so the old views stay visible while it plays;
                // orientation, size and background keep their values from the last buildLayout.
                addViews();
                updateTextViews();
                playEntrance();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });

        //start with dismiss
        container.startAnimation(hideAnimation);
    }

    /**
     * Expects runStateTransition to have loaded showAnimation.
     */
    public void playEntrance() {
        container.startAnimation(showAnimation);
    }

    /**
     * Returning true marks every editor action as handled, so the field performs no default action
     * for it.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    /**
     * Updated by SearchTextWatcher after each edit of the search field.
     */
    String searchText;

    final void setupSearchField() {
         // Finds the search field by its view tag anywhere in the container; does nothing when
         // none exists.
         EditText e = (EditText) container.findViewWithTag("VIEW_TYPE_SEARCH");

        if (e != null) {
            e.setOnEditorActionListener(editorActionListener);
            e.setOnFocusChangeListener(focusChangeListener);


            e.addTextChangedListener(new SearchTextWatcher(this));


            e.requestFocus();
            e.requestFocusFromTouch();

            // Posts a UiState with a fixed name, key and position once the field has focus.
            UiState ui = new UiState();
            ui.name = "CALLBACK_ACTION";
            ui.key =  "ACTION_CLICKBLOCK";
            ui.position = 1;
            BusProvider.getBus().post(ui);

            // The keyboard request is posted 50 ms later, so it runs after the focus requests
            // above.
            e.postDelayed(new ShowKeyboardRunnable(this, e), 50);
        }
    }
}
