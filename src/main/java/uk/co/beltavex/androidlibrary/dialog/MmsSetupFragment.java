/*
 * Runs a step-by-step MMS setup wizard inside one full-screen frame. Once registry data arrives on
 * the bus, showCurrentState inflates the dashboard and showStep dispatches by stateIndex through
 * number check, network check, APN lookup, APN picker, MMSC test and success. Slow work runs on
 * background threads, and some steps start a TimeoutPoller that fails the step unless advanceState
 * records it in completedStates first. Background threads, pollers and the UI thread share
 * completedStates, hasFailed and paused, which are volatile, and advanceState and failStep are
 * synchronized against each other. onSaveInstanceState and restoreState carry progress across
 * recreation.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqlClient;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.event.FragmentActionEvent;
import uk.co.beltavex.androidlibrary.event.Name;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.net.HttpUtils;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.model.RegistryHolder;
import uk.co.beltavex.androidlibrary.net.NetworkConnector;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.views.TouchIndicatorView;
import uk.co.beltavex.smartmessenger.R;

public final class MmsSetupFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Full-screen FrameLayout built in onCreateView; showCurrentState clears and refills it, and
     * delayed step tasks are posted on it.
     */
    ViewGroup root;
    /**
     * APN rows from the last lookup; saved as JSON in onSaveInstanceState and rebuilt from that in
     * restoreState.
     */
    ArrayList<DataMap> apnResults;
    LinearLayout contentLayout;
    EditText numberInput;
    /**
     * Indices of states already passed; advanceState swaps in a new list rather than adding in
     * place, and TimeoutPoller threads read it to end their countdowns.
     */
    volatile ArrayList<Integer> completedStates;
    /**
     * Set by failStep; once true, advanceState and scheduleTimeout do nothing and running pollers
     * leave their loops.
     */
    volatile boolean hasFailed;
    private Animation fadeOutAnim;
    private Animation fadeInAnim;
    private String tag;
    private String state;
    /**
     * Current step for showStep, 0 through 5; arguments, saved state or the MMSTEST flag can set
     * it.
     */
    int stateIndex;
    private boolean isWindow;
    private FragmentRegistry appData;
    private Bundle arguments;
    /**
     * Failed MMSC tries counted by retryOrFail, which stops retrying at 5; kept across recreation.
     */
    private int mmsAttempts;
    private boolean isHidden;
    private String viewmapTag;
    private int[] backgroundColors;
    private Button nextButton;
    private int animDuration;
    /**
     * True only after restoreState, and nothing shown resets it; steps then skip their second
     * random background pick.
     */
    private boolean restoring;
    private TouchIndicatorView menuBar;
    private SqlClient apnSearch;
    NetworkConnector mmsHelper;
    private String inputText;
    private String subTitle;
    private String infoText;
    TextView infoView;
    TextView subTitleView;
    ProgressBar progressBar;
    Context context;
    TextView timerView;
    /**
     * Cleared in onResume and set in onPause; while true, failStep ignores calls and pollers stop.
     */
    volatile boolean paused;
    Button cancelButton;

    public MmsSetupFragment() {
        // Five colours for the random step backgrounds; nextInt(length) picks an index from 0 to
        // 4.
        this.backgroundColors = new int[]{Color.parseColor("#9c27b0"), Color.parseColor("#5677fc"), Color.parseColor("#009688"), Color.parseColor("#ff5722"), Color.parseColor("#607d8b")};
        this.state = ":STATE_DEFUALT";
        this.isHidden = false;
        this.restoring = false;
        this.inputText = "";
        this.subTitle = "";
        this.infoText = "";
        this.cancelButton = null;
        this.nextButton = null;
        this.subTitleView = null;
        this.timerView = null;
        this.stateIndex = 0;
        // Fade length in ms; completeStep waits this plus 100 ms, 600 ms in all, before running
        // its GoToStepTask.
        this.animDuration = 500;
        this.infoView = null;
        this.progressBar = null;
        this.apnSearch = null;
        this.apnResults = new ArrayList<>();
        this.clickHandler = new ApnSelectClickListener(this);
        this.mmsHelper = null;
        this.mmsAttempts = 0;
        this.completedStates = new ArrayList<>();
        this.hasFailed = false;
    }

    /**
     * The bundle supplies TAG, STATE, ISWINDOW and STATEINDEX, which onCreate reads.
     */
    public static MmsSetupFragment newInstance(Bundle bundle) {
        MmsSetupFragment fragment = new MmsSetupFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.arguments = this.getArguments();
        // Without arguments, tag stays null and state keeps its constructor default.
        if (this.arguments != null) {
            this.tag = this.arguments.getString("TAG");
            this.state = this.arguments.getString("STATE");
            this.isWindow = this.arguments.getBoolean("ISWINDOW");
            this.stateIndex = this.arguments.getInt("STATEINDEX");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is taken from the activity only once and kept for later calls such as
        // sendMmsTest.
        if (this.context == null) {
            this.context = this.getActivity();
        }
        this.root = new FrameLayout(this.context);
        // -1 by -1 is MATCH_PARENT in both directions.
        this.root.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // This runs after onCreate has read the arguments, so saved progress overrides the
        // argument values.
        if (savedInstanceState != null) {
            this.restoreState(savedInstanceState);
        }
        this.addMenuBar();
        return this.root;
    }

    private void addMenuBar() {
        this.menuBar = new TouchIndicatorView(this.getActivity());
        // A fixed 10 by 10 pixel TouchIndicatorView, styled by the theme entry
        // TOUCHFEEDBACK_MENUBAR.
        FrameLayout.LayoutParams menuBarParams = new FrameLayout.LayoutParams(10, 10);
        this.menuBar.setLayoutParams(menuBarParams);
        ThemeManager.getInstance().applyTheme(this.getActivity(), this.menuBar, "TOUCHFEEDBACK_MENUBAR");
        this.root.addView(this.menuBar);
    }

    @Override
    public final void onResume() {
        // paused is cleared before registering because registering with the bus can deliver events
        // straight away, and the resulting showCurrentState can reach failStep, which ignores
        // calls while paused.
        this.paused = false;
        BusProvider.getBus().register(this);
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Search results are stored as JSON; restoreState parses them back only when the string is
        // longer than two characters.
        bundle.putString("searchResults", SqlUtils.toJson2(this.apnResults));
        bundle.putBoolean("_hasFailed", this.hasFailed);
        // Failure texts are saved only after a failure, because only the failed branch of
        // showCurrentState uses them.
        if (this.infoView != null && this.hasFailed) {
            bundle.putString("_tv_info", this.infoView.getText().toString());
        }
        if (this.subTitleView != null && this.hasFailed) {
            bundle.putString("_subTitle", this.subTitleView.getText().toString());
        }
        if (this.numberInput != null) {
            bundle.putString("et_input", this.numberInput.getText().toString());
        }
        bundle.putString("_currentViewmapTag", this.viewmapTag);
        bundle.putInt("_currentStateIndex", this.stateIndex);
        bundle.putBoolean("_isWindow", this.isWindow);
        bundle.putString("_currentState", this.state);
        bundle.putBoolean("_isHidden", this.isHidden);
        // Saves whichever list advanceState last published.
        bundle.putIntegerArrayList("_completed", this.completedStates);
        bundle.putInt("mmsAttempts", this.mmsAttempts);
        super.onSaveInstanceState(bundle);
    }

    private void restoreState(Bundle bundle) {
        // Steps check this flag to keep the background they set rather than picking another.
        this.restoring = true;
        this.hasFailed = bundle.getBoolean("_hasFailed");
        this.completedStates = bundle.getIntegerArrayList("_completed");
        this.stateIndex = bundle.getInt("_currentStateIndex");
        this.viewmapTag = bundle.getString("_currentViewmapTag");
        this.state = bundle.getString("_currentState");
        this.isHidden = bundle.getBoolean("_isHidden");
        this.isWindow = bundle.getBoolean("_isWindow");
        String searchData = bundle.getString("searchResults");
        // A string of two characters or fewer, such as an empty JSON array, is skipped, and the
        // empty list from the constructor stays.
        if (searchData != null && searchData.length() > 2) {
            this.apnResults = SqlUtils.fromJsonRows(searchData);
        }
        // The typed phone number, which promptForNumber puts back into its EditText.
        this.inputText = bundle.getString("et_input");
        this.mmsAttempts = bundle.getInt("mmsAttempts");
        this.subTitle = bundle.getString("_subTitle");
        this.infoText = bundle.getString("_tv_info");
    }

    @Override
    public final void onPause() {
        // Stops bus delivery, then sets paused so running TimeoutPollers stop and failStep ignores
        // late calls from background threads.
        BusProvider.getBus().unregister(this);
        this.paused = true;
        super.onPause();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Subscribe
    public final void receiveAppData(FragmentRegistry appData) {
        // Non-window instances take the FragmentRegistry directly, and window instances take it
        // from the RegistryHolder overload below; either way the dashboard is rebuilt.
        if (!this.isWindow) {
            this.appData = appData;
            this.showCurrentState();
        }
    }

    @Subscribe
    public final void receiveAppData(RegistryHolder r) {
        if (this.isWindow) {
            this.appData = r.registry;
            this.showCurrentState();
        }
    }

    @Subscribe
    public final void receiveAppData(FragmentActionEvent fae) {
        if (!fae.fragmentTag.contentEquals(this.tag)) {
            return;
        }
    }

    // Main dashboard
    private void showCurrentState() {
        // The animations are reloaded on every rebuild, with animDuration applied to each.
        this.fadeOutAnim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_fade_out);
        this.fadeOutAnim.setDuration((long) this.animDuration);
        this.fadeInAnim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_fade_in);
        this.fadeInAnim.setDuration((long) this.animDuration);
        // This also removes the menu bar that onCreateView added.
        this.root.removeAllViews();
        this.root.setBackgroundColor(this.backgroundColors[new Random().nextInt(this.backgroundColors.length)]);
        // The layout id comes from the registry entry found by this fragment's tag. Inflating with
        // root as parent attaches the layout and returns root itself, so the lookups below search
        // the whole frame.
        View dashboardRoot = LayoutInflater.from(this.getActivity()).inflate(this.appData.findFragment(this.tag).getAnchorId(), this.root);
        this.subTitleView = (TextView) dashboardRoot.findViewById(R.id.sub_title);
        this.subTitleView.setTextColor(Color.WHITE);
        this.timerView = (TextView) dashboardRoot.findViewById(R.id.timer);
        this.timerView.setText("");
        this.progressBar = (ProgressBar) dashboardRoot.findViewById(R.id.progress);
        this.contentLayout = (LinearLayout) dashboardRoot.findViewById(R.id.container);
        this.cancelButton = (Button) dashboardRoot.findViewById(R.id.but_a);
        this.cancelButton.setText(" Cancel ");
        this.cancelButton.setOnClickListener(new CancelClickListener(this));
        this.nextButton = (Button) dashboardRoot.findViewById(R.id.but_b);
        this.nextButton.setText("");
        // Next starts with this fragment as listener, whose onClick does nothing, until a step
        // installs its own.
        this.nextButton.setOnClickListener(this);
        if (!this.hasFailed) {
            // With the MMSTEST flag the wizard jumps straight to the MMSC test, step 4, skipping
            // the number, network and APN steps.
            if (this.appData.findFragment(this.tag).getFlag("MMSTEST")) {
                this.stateIndex = 4;
                this.showStep(this.stateIndex);
            } else {
                this.showStep(this.stateIndex);
            }
        } else {
            // -1 bypasses the completed-state check in failStep. On the UI thread runOnUiThread
            // runs the failure display at once, so the next line replaces the subtitle built there
            // with the saved one.
            this.failStep(-1, this.infoText);
            this.subTitleView.setText(this.subTitle);
        }
    }

    /**
     * Synchronized with failStep, so for the same state a step cannot be both recorded as
     * completed and failed.
     */
    public final synchronized void advanceState(long delay) {
        if (this.getActivity() != null) {
            if (!this.hasFailed) {
                // Copies, adds and then publishes the new list through the volatile field, so
                // threads calling contains never see a list mid-change. For example, at stateIndex
                // 2 the list gains 2 and stateIndex becomes 3; adding 2 is also what ends that
                // state's TimeoutPoller without a failure.
                ArrayList<Integer> completed = new ArrayList<>(this.completedStates);
                completed.add(stateIndex);
                this.completedStates = completed;
                this.stateIndex += 1;
                ReloadApnListTask task = new ReloadApnListTask(this);
                // The next step runs later on the UI thread through root's message queue, delay ms
                // from now.
                this.root.postDelayed(task, delay);
            }
        }
    }

    /**
     * If the wizard has failed, this first posts a Name event, the same event type the
     * failed-state Finish button posts.
     */
    void completeStep(int completedAction) {

        if (this.hasFailed) {
            BusProvider.getBus().post(new Name());
        }

        GoToStepTask task = new GoToStepTask(this, completedAction);
        // Waits the fade length plus 100 ms (600 ms with the default 500) before GoToStepTask
        // runs.
        this.root.postDelayed(task, animDuration + 100);
    }

    /**
     * Dispatches on the step index; values outside 0 to 5 do nothing.
     */
    public final void showStep(int step) {
        switch (step) {
            case 0:
                this.checkMmsNumber();
                break;
            case 1:
                this.detectPhoneInfo();
                break;
            case 2:
                this.detectApn();
                break;
            case 3:
                this.showMmsWaiting();
                break;
            case 4:
                this.testMmsc();
                break;
            case 5:
                this.showSuccess();
                break;
        }
    }

    private void checkMmsNumber() {
        // A stored number skips reading the line number from the TelephonyManager.
        String savedNumber = SecurePreferences.getInstance().getString("MMS_MY_NUMBER");
        String myNumber;

        try {
            if (savedNumber.length() == 0) {
                TelephonyManager tm = (TelephonyManager) this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                String line1Number = tm.getLine1Number();
                // The line number is read twice, and the second read wins unless it is null or
                // empty. The chosen value goes through storedNumber and is saved only when
                // non-empty.
                TelephonyManager telephonyManager = (TelephonyManager) this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                String line1NumberRetry = telephonyManager.getLine1Number();
                myNumber = net.simonvt.menudrawer.AppHelpers.storedNumber(line1NumberRetry == null || line1NumberRetry.length() == 0 ? line1Number : line1NumberRetry);
                if (myNumber != null && myNumber.length() > 0) {
                    SecurePreferences.getInstance().putString("MMS_MY_NUMBER", myNumber);
                }
            } else {
                myNumber = savedNumber;
            }
            // A failure here keeps the number read so far
            try {
                // Values of three or more characters pass through storedNumber again, even when
                // they came from storage.
                if (myNumber.length() > 2) {

                    myNumber = net.simonvt.menudrawer.AppHelpers.storedNumber(myNumber);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the reads above falls back to the stored value.
            myNumber = savedNumber;
        }

        // Fewer than three characters, such as a line number of "12", counts as unusable.
        if (myNumber == null || myNumber.length() < 3) {
            // No usable number, so ask the user for it
            promptForNumber();
        } else {
            // Moves straight on to step 1 without adding step 0 to completedStates.
            this.stateIndex += 1;
            this.showStep(this.stateIndex);
        }
    }

    /**
     * Replaces the content with an explanation and a phone-type EditText prefilled with any
     * restored input; PhoneNumberNextClickListener takes over the Next button.
     */
    private void promptForNumber() {
        
        root.setBackgroundColor(backgroundColors[new Random().nextInt(backgroundColors.length)]);
        contentLayout.removeAllViews();
        contentLayout.setPadding(20,20,20,20);
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
        subTitleView.setText("Please Enter your mobile number");
        progressBar.setVisibility(View.INVISIBLE);
        showMessage("Your mobile number is required for using MMS, to strip it out of group replies so you dont send to yourself. This is not sent or stored anywhere outside this purpose or intended use!");
        numberInput =  new EditText(this.getActivity());
        numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        numberInput.setTextColor(Color.WHITE);
        numberInput.setPadding(20,100,20,20);
        // -1, -2 means full width and wrap-content height.
        numberInput.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        numberInput.setText(inputText);
        contentLayout.addView(numberInput);
        cancelButton.setText("Cancel");
        nextButton.setText("Next");
        nextButton.setOnClickListener(new PhoneNumberNextClickListener(this));
    }

    // STATE 1
    private void detectPhoneInfo() {
        root.setBackgroundColor(this.backgroundColors[new Random().nextInt(this.backgroundColors.length)]);
        this.contentLayout.removeAllViews();
        this.contentLayout.setPadding(20, 20, 20, 20);
        this.contentLayout.setBackgroundColor(Color.TRANSPARENT);
        this.subTitleView.setText("Starting");
        this.progressBar.setVisibility(View.VISIBLE);
        this.showMessage("Checking for phone info and network/internet...");
        this.cancelButton.setText("Cancel");
        this.nextButton.setText("");
        // After a restore, the second random background pick is skipped.
        if (!this.restoring) {
            this.randomizeBackground();
        }
        String msg = "Could not acquire network info, do you have cell/wifi/network coverage ?";
        // Arms an 8 second timeout unless this state is already completed or the wizard has
        // failed. If nothing records the state within that time, the poller fails it with msg.
        this.scheduleTimeout(this.stateIndex, msg, 8000);
        CheckNetworkTask task = new CheckNetworkTask(this);
        new Thread(task).start();
    }

    /**
     * True when an active network exists and is connected or connecting; false when there is no
     * active network. It needs an attached activity.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean available = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return available;
    }

    // STATE 2
    private void detectApn() {
        root.setBackgroundColor(this.backgroundColors[new Random().nextInt(this.backgroundColors.length)]);
        this.contentLayout.removeAllViews();
        this.contentLayout.setPadding(20, 20, 20, 20);
        this.contentLayout.setBackgroundColor(Color.TRANSPARENT);
        this.subTitleView.setText("APN Detection");
        this.progressBar.setVisibility(View.VISIBLE);
        this.showMessage("Attempting automatic detection of MMS settings..");
        this.cancelButton.setText("Cancel");
        this.nextButton.setText("");
        if (!this.restoring) {
            this.randomizeBackground();
        }
        String msg = "Something went wrong with discovery of APN settings (timed out)\nHave you got a good internet connection as this is required?";
        // 200000 ms gives APN discovery 200 seconds, which the timer shows as n/200.
        this.scheduleTimeout(this.stateIndex, msg, 200000);
        Runnable background = new DelayedStepTask(this);
        new Thread(background).start();
    }

    public final void lookupApnSettings() {
        // Both codes stay -1 when no operator string is read, and that value then appears in the
        // failure message.
        int mcc_est = -1;
        int mnc_est = -1;
        QueryDefinition query = this.appData.findFragment(this.tag).getOwner();
        this.apnSearch = new SqlClient(this.getActivity(), query);
        try {
            TelephonyManager manager = (TelephonyManager) this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = manager.getNetworkOperator();
            // When the operator is null no query runs, so the outcome depends on apnResults as it
            // already stands, for example a list restored from saved state.
            if (networkOperator == null) {
                mcc_est = -1;
                mnc_est = -1;
            } else {
                // The operator string is MCC then MNC. "23410" gives mcc 234 and mnc 10, and
                // "310004" turns "004" into 4 by dropping up to two leading zeros. A string under
                // three characters, or one with non-digits, throws and ends in failStep below.
                mcc_est = Integer.parseInt(networkOperator.substring(0, 3));
                mnc_est = Integer.parseInt(networkOperator.substring(3).replaceFirst("^0{1,2}", ""));
                Locale.getDefault().getCountry();
                this.showMessage(" Checking APN for " + Integer.toString(mnc_est) + ":" + Integer.toString(mcc_est));
                DebugLog.getInstance().log(this, "", "");
                String columns = " * ";
                String tableName = query.getFilter();
                // Matches rows for that operator with a non-empty mmsc and a type containing mms
                // or a literal *. With mcc 234 and mnc 10 the clause starts " mnc IN ('10') AND
                // mcc IN ('234')"; the table comes from query.getFilter().
                String selection = " mnc IN ('" + mnc_est + "') AND mcc IN ('" + mcc_est + "') AND mmsc NOT IN ('') AND  (type LIKE '%mms%' OR type LIKE '%*%'   )  ";
                String sort = " name ASC ";
                this.apnResults = this.apnSearch.select(columns, tableName, selection, sort);
            }
            DebugLog.getInstance().log(this, "", "");
        } catch (Exception e) {
            e.printStackTrace();
            // Failing with stateIndex means the failure is dropped if that state was already
            // completed.
            failStep(stateIndex, "Error occured fetching APN details :\n " + e.getMessage());
            return;
        }

        if (this.apnResults != null && this.apnResults.size() > 0) {
            // Any row advances after 100 ms. An empty or null result fails the step with the codes
            // run together, for example "No Info found for 23410".
            this.advanceState(100);
        } else {
            failStep(stateIndex, "No Info found for " + Integer.toString(mcc_est) + Integer.toString(mnc_est));
        }
    }

    // STATE 3
    private void showMmsWaiting() {
        this.root.setBackgroundColor(this.backgroundColors[new Random().nextInt(this.backgroundColors.length)]);
        DebugLog.getInstance().log("", "", "");
        // ShowApnPickerTask is handed to the UI thread; this step arms no timeout.
        ShowApnPickerTask task = new ShowApnPickerTask(this);
        this.getActivity().runOnUiThread(task);
    }

    /**
     * Shared click listener created once in the constructor with this fragment.
     */
    View.OnClickListener clickHandler;

    // STATE 4
    private void testMmsc() {
        this.root.setBackgroundColor(this.backgroundColors[new Random().nextInt(this.backgroundColors.length)]);
        this.contentLayout.removeAllViews();
        this.contentLayout.setPadding(20, 20, 20, 20);
        this.contentLayout.setBackgroundColor(Color.TRANSPARENT);
        this.subTitleView.setText("Checking Server MMSC");
        this.progressBar.setVisibility(View.VISIBLE);
        this.showMessage("Attempting to contact server");
        this.cancelButton.setText("Cancel");
        this.nextButton.setText("");
        if (!this.restoring) {
            this.randomizeBackground();
        }
        // The 35 second timeout (35000 ms) is armed only when more than four attempts are already
        // recorded, for example mmsAttempts 5 after a restore; otherwise retryOrFail alone bounds
        // the tries.
        if (this.mmsAttempts > 4) {
            int timeout = 35;
            String str = "Failed attempting to contact server :( (timeout " + Long.toString(timeout) + " seconds)\n";
            str = str + " This doesn't mean the settings are wrong..";
            this.scheduleTimeout(this.stateIndex, str += "could be that the network connection is not good or was switching bands!", 1000 * timeout);
        }

        // The test starts on a new thread after MmscTestDelayRunnable's short wait.
        MmscTestDelayRunnable task = new MmscTestDelayRunnable(this);
        new Thread(task).start();
    }

    public final void runMmscTest() {
        boolean useWifi = false;
        // Without an activity there is nothing to connect with, so the attempt counts as a failure
        // through retryOrFail.
        if (this.getActivity() == null) {
            this.retryOrFail("Problem..\n\nSetup encountered a problem...no Context!");
        } else {
            int ApnChoice;
            this.mmsHelper = new NetworkConnector(this.getActivity());
            try {
                // MMS_WIFI defaults to 0. Any stored value other than 1 sets useWifi true, so only
                // 1 turns it off.
                ApnChoice = SecurePreferences.getInstance().getInt("MMS_WIFI", 0);
                boolean wifiState = ApnChoice != 1;
                useWifi = wifiState;
                this.mmsHelper.refreshState();
                // MmsTestHandler receives the connection callback and performs the actual send.
                this.mmsHelper.startConnection(useWifi, new MmsTestHandler(this));
            } catch (Exception e1) {
                // A failed start still restores the network before the retry.
                this.mmsHelper.restoreNetwork();
                this.retryOrFail("Exception..\n" + e1.getMessage() + "\nThere was a problem contacting the MMSC.");
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads the MMSC URL, proxy host and port (default 80) from preferences and sends the bytes of
     * "TEST" to the MMSC. An IOException goes back to MmsTestHandler, which retries or fails.
     */
    public final void sendMmsTest() throws IOException {
        String proxyHost = SecurePreferences.getInstance().getString("MMS_MMSC_PROXY_ADDRESS");
        int proxyPort = SecurePreferences.getInstance().getInt("MMS_PORT",80);
        String serverUrl = SecurePreferences.getInstance().getString("MMS_MMSC_ADDRESS");

        // A null, blank or whitespace-only proxy host turns the proxy off.
        boolean proxyEnabled = proxyHost != null && proxyHost.trim().length() > 0;
        // The route check uses the fragment's activity, while the request uses the context kept
        // from onCreateView.
        net.simonvt.menudrawer.AppHelpers.checkMmsRoute(this.getActivity(), serverUrl, proxyHost);
        String data = "TEST";
        HttpUtils.executeRequest(this.context, serverUrl, data.getBytes(), 1, proxyEnabled, proxyHost, proxyPort, null);
    }

    //STATE 5
    private void showSuccess() {
        this.contentLayout.removeAllViews();
        this.contentLayout.setPadding(20, 20, 20, 20);
        this.contentLayout.setBackgroundColor(Color.TRANSPARENT);
        this.subTitleView.setText("Done! MMSC Passed");
        // Success uses its own fixed colour rather than a random pick.
        this.root.setBackgroundColor(Color.parseColor("#03a9f4"));
        this.progressBar.setVisibility(View.INVISIBLE);
        String msg = "This test is not 100% fool proof and may fail/pass.\n";
        msg += "It looks to have worked, but you can run setup again from settings > mms indside the app! The only real way to test MMS is to try and send one!";
        this.showMessage(msg);
        this.cancelButton.setText("");
        this.nextButton.setText("Finish");
        // From here on, Next posts an ApnPickerCancelEvent instead of doing nothing.
        this.nextButton.setOnClickListener(new FinishClickListener(this));
        if (!this.restoring) {
            this.randomizeBackground();
        }
    }

    /**
     * With mmsAttempts 0 to 4, it shows "Attempt #n/5 failed", increments the count and reruns
     * runMmscTest directly, not testMmsc, so no new timeout or screen reset happens. From a fresh
     * start that allows five retries, six tries in all, before failStep receives the last message.
     */
    void retryOrFail(String message) {
        if (this.mmsAttempts < 5) {
            this.showMessage("Attempt #" + Integer.toString(this.mmsAttempts) + "/5 failed, trying again..\n");
            this.mmsAttempts++;
            this.runMmscTest();
        } else {
            this.failStep(stateIndex, message);
        }
    }

    private void randomizeBackground() {
        this.root.setBackgroundColor(this.backgroundColors[new Random().nextInt(this.backgroundColors.length)]);
    }

    /**
     * Does nothing; it serves as the Next button's initial listener.
     */
    @Override
    public final void onClick(View v) {
    }

    /**
     * Returning true consumes the long click.
     */
    @Override
    public final boolean onLongClick(View v) {
        return true;
    }

    /**
     * Builds a non-dismissable Toast2 asking whether to cancel, with a Name event as its action,
     * and posts it on the bus. It is static, so it reads no fragment state.
     */
    static void showCancelDialog() {
        Toast2 toast = new Toast2();
        int type = 1;
        toast.type = type;
        int color = 34698723;
        toast.color = color;
        toast.positiveLabel = "Cancel MMS Wizard?";
        toast.negativeLabel = "Are you sure you want to cancel the wizard?";
        toast.iconName = "ICON_CIRCLE_INFO";
        toast.dismissable = false;
        toast.actions.add(new Name());
        BusProvider.getBus().post(toast);
    }

    /**
     * Starts a new TimeoutPoller thread only if this state is not completed and the wizard has not
     * failed.
     */
    private void scheduleTimeout(int state, String msg, long duration) {
        if (!this.completedStates.contains(state) && !this.hasFailed) {
            TimeoutPoller task = new TimeoutPoller(this, state, duration, msg);
            new Thread(task).start();
        }
    }

    // ERRORS/FAILURES
    public final synchronized void failStep(int state, String msg) {
        // Ignored while paused. -1 skips the completed check and is used to redisplay a restored
        // failure; any other state fails only if it is not already completed.
        if (!this.paused && (state == -1 || !this.completedStates.contains(state))) {
            // Set before the UI work runs, so advanceState, scheduleTimeout and pollers react even
            // while the runnable is still queued.
            this.hasFailed = true;
            FailedStateRunnable failRunner = new FailedStateRunnable(this, msg);
            // runOnUiThread lets background callers such as TimeoutPoller and lookupApnSettings
            // fail the step.
            this.getActivity().runOnUiThread(failRunner);
        }
    }

    // DASHBOARD TEXT VIEW
    public final void showMessage(String msg) {
        // On the main thread, a new white TextView is appended to contentLayout and kept as
        // infoView, so onSaveInstanceState saves the latest message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (this.getActivity() != null) {
                this.infoView = new TextView(this.getActivity());
                this.infoView.setTextColor(Color.WHITE);
                this.infoView.setText(msg);
                this.contentLayout.addView(this.infoView);
            }
        } else if (this.getActivity() != null) {
            AddTextViewTask task = new AddTextViewTask(this, msg);
            this.getActivity().runOnUiThread(task);
        }
    }
}
