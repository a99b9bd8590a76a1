/*
 * Inflates a layout named by a SlideStyle, found in a FragmentRegistry by screen tag and current
 * state, then colours and fills the listed child views and animates them in. The registry arrives
 * over the bus, which is subscribed only between onResume and onPause. A bare FragmentRegistry
 * serves ordinary screens and a RegistryHolder serves windows. Button clicks pass through
 * handleClick, usually via the feedback view and DeferredClickRunnable, to dispatchClick, which
 * posts the payload stored for the view's id plus any nested events. A saved instance state turns
 * off the entrance animations.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.BaseEvent;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.RegistryHolder;
import uk.co.beltavex.androidlibrary.model.SlideStyle;
import uk.co.beltavex.smartmessenger.R;

/**
 * Renders a view configured in a FragmentRegistry object.
 * The view may be included within a container, such as an Activity, or other Fragment.
 */
public final class ViewMapFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Handed with pendingClick to the feedback view's showAt.
     */
    private Handler handler = new Handler();
    /**
     * Package-visible so DeferredClickRunnable can dispatch the stored view and clear the flag.
     */
    View clickedView;
    int clickType;
    /**
     * Set while a click is pending; further clicks are ignored until dispatchClick or the runnable
     * clears it.
     */
    boolean isClickHandling = false;

    private Runnable pendingClick = new DeferredClickRunnable(this);

    public static ViewMapFragment newInstance(Bundle bundle) {
        ViewMapFragment viewMap = new ViewMapFragment();
        viewMap.setArguments(bundle);
        return viewMap;
    }


    private Context hostContext;
    private boolean isWindow;
    private boolean isHidden = false;
    private FragmentRegistry appData;
    private Bundle arguments;
    private String currentViewmapTag;
    private String screenTag; // TAG
    /**
     * Replaced in onCreate by the STATE argument, and kept when that key is missing.
     */
    private String currentState = ":STATE_DEFUALT";

    // toggle restore feature so intro animations don't fire
    private boolean isRestoring = false;
    private ViewGroup container;
    private uk.co.beltavex.androidlibrary.views.TouchIndicatorView feedbackView;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arguments = this.getArguments();

        if (arguments != null) {
            screenTag = arguments.getString("TAG");
            currentState = arguments.getString("STATE", currentState);
            isWindow = arguments.getBoolean("ISWINDOW");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        if (hostContext == null) {
            hostContext = getActivity();
        }
        // Full-size FrameLayout that holds the feedback view and the inflated layout; rebuilt on
        // each onCreateView.
        container = new FrameLayout(hostContext);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(rootParams);

        if (savedInstanceState != null) {
            // Runs after onCreate, so saved values override the arguments and the entrance
            // animations are turned off.
            restoreState(savedInstanceState);
        }

        return container;
    }

    /**
     * Add a touch feedback view.
     */
    private void addFeedbackView() {
        // Unlike ScreenFragment's feedback view, this one is created on every build whatever the
        // feedback mode, so clicks after a build always take the feedback path.
        feedbackView = new uk.co.beltavex.androidlibrary.views.TouchIndicatorView(getActivity());
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(10, 10);
        feedbackView.setLayoutParams(tvParams);
        ThemeManager.getInstance().applyTheme(getActivity(), feedbackView, "TOUCHFEEDBACK_MENUBAR");
        container.addView(feedbackView);
    }

    @Override
    public void onResume() {
        // Subscribers receive events only between here and onPause.
        BusProvider.getBus().register(this);
        super.onResume();
    }

    @Subscribe
    public void receiveAppData(FragmentRegistry appReg) {
        if (!isWindow) {
            appData = appReg;
            buildViews();
        }
    }

    @Subscribe
    public void receiveAppData(RegistryHolder regHold) {
        if (isWindow) {
            appData = regHold.registry;
            buildViews();
        }
    }

    @Subscribe
    public void receiveAppData(uk.co.beltavex.androidlibrary.event.FragmentActionEvent menuActivateConfig) {
        if (!menuActivateConfig.fragmentTag.contentEquals(screenTag)) {
        }
    }

    private void buildViews() {
        // Clears the previous build, including the earlier feedback view.
        container.removeAllViews();
        SlideStyle st = appData.findFragment(screenTag).getFragment(currentState);
        addFeedbackView();
        // Inflating with a root attaches the layout to container and returns container itself, so
        // the lookups below search the whole container.
        View viewLayout = LayoutInflater.from(getActivity())
                .inflate(st.getLayoutId(), container);

        int bgColor = appData.findFragment(screenTag).getFragment(currentState).getBackgroundColor();
        container.setBackgroundColor(bgColor);
        int txtColor = appData.findFragment(screenTag).getFragment(currentState).getTextColor();

        // Each listed id is filled according to its widget type. Button is tested before TextView
        // because Button extends TextView. Only Buttons get a click listener, and none get a
        // long-click listener.
        for ( int id : appData.findFragment(screenTag).getFragment(currentState).getSlideIds()) {
            View viewId = viewLayout.findViewById(id);

            if (viewId instanceof android.widget.Button) {
                ((Button)viewId).setTextColor(txtColor);
                ((Button)viewId).setText(appData.findFragment(screenTag).getFragment(currentState).getExtraText(id));

                viewId.setBackground(null);
                viewId.setOnClickListener(this);
            } else if (viewId instanceof ImageView) {
                ((ImageView)viewId).setImageDrawable(getResources()
                        .getDrawable(appData.findFragment(screenTag)
                                .getFragment(currentState)
                                .getImageId(id)));

            } else if (viewId instanceof TextView) {
                ((TextView)viewId).setTextColor(txtColor);
                ((TextView)viewId).setText(appData.findFragment(screenTag)
                        .getFragment(currentState).getExtraText(id));
            }

            // isRestoring is set only by restoreState and never cleared, so after a restore this
            // build and every later one skip the animations.
            if (!isRestoring) {

                // Ids not found in the layout are skipped. For each id the config supplies the
                // animation resource, its start offset and its duration in milliseconds.
                if (viewId !=null) {
                    Animation a = AnimationUtils.loadAnimation(this.getActivity(), appData.findFragment(screenTag).getFragment(currentState).getTitleId(id));
                    a.setStartOffset(appData.findFragment(screenTag).getFragment(currentState).getIconId(id));
                    a.setDuration(appData.findFragment(screenTag).getFragment(currentState).getDescriptionId(id));
                    viewId.startAnimation(a);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saveState) {
        // Read back by restoreState, called from onCreateView.
        saveState.putString("_currentViewmapTag", currentViewmapTag);
        saveState.putBoolean("_isWindow", isWindow);
        saveState.putString("_currentState", currentState);
        saveState.putBoolean("_isHidden", isHidden);

        super.onSaveInstanceState(saveState);
    }

    private void restoreState(Bundle savedInstanceState) {
        isRestoring = true;
        currentViewmapTag = savedInstanceState.getString("_currentViewmapTag");
        currentState = savedInstanceState.getString("_currentState");
        isHidden = savedInstanceState.getBoolean("_isHidden");
        isWindow = savedInstanceState.getBoolean("_isWindow");
    }

    @Override
    public void onPause() {
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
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

        // feedbackView exists after the first buildViews, so from then on every click waits for
        // DeferredClickRunnable.
        if (feedbackView != null) {
            feedbackView.setLayoutParams(new FrameLayout.LayoutParams(container.getWidth(), container.getHeight()));
            feedbackView.showAt(view, handler, pendingClick, container);
        } else {
            dispatchClick(clickedView);
            isClickHandling = false;
        }
    }

    void dispatchClick(View view) {
        // The event posted is the payload stored for the view's id in the current state's config;
        // a null payload posts nothing.
        Object event = appData.findFragment(screenTag).getFragment(currentState).getPayload(view.getId());

        if (event != null) {
            BusProvider.getBus().post(event);

            //if this generated an array of events, add those too.
            if (event instanceof BaseEvent) {
                // Nested events are posted in list order, after the outer event.
                if (((BaseEvent) event).events.size() > 0) {

                    for (Object e : ((BaseEvent) event).events) {
                        BusProvider.getBus().post(e);
                    }
                }
            }
        }

        // Cleared here as well, so both the direct path in handleClick and the runnable leave
        // clicks open again.
        clickedView = null;
        isClickHandling = false;
    }
}
