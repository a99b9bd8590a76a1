/*
 * Shows a themed popup menu over the activity, driven by events from the Otto bus it listens to
 * while resumed. A FragmentRegistry event builds the view tree once. A MenuEvent or a showFromView
 * call then resets sizes, measures the container and anchor view, applies a style, adds one view
 * per kept item and leaves the tree invisible but laid out. PopupLayoutListener then takes the
 * real window size and has it positioned, clamped and padded, and PopupShowRunnable calls show to
 * set the margins and run the in animations. Item taps post the item's events and, like background
 * taps, call hide, which animates out before a delayed HideViewRunnable.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Map;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.ActionEvent2;
import uk.co.beltavex.androidlibrary.event.BaseEvent;
import uk.co.beltavex.androidlibrary.event.Link;
import uk.co.beltavex.androidlibrary.event.MenuEvent;
import uk.co.beltavex.androidlibrary.event.Result;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.model.ClickActions;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.forms.ViewBuilder;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

/**
 * A Simple dialog fragment which displays a popup dialog from a {@link MenuEvent} object.
 *
 */
public final class PopupFragment
        extends Fragment
        implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Set by PopupBackgroundClickListener on the first background tap and cleared again in show,
     * so the background hides each showing only once.
     */
    boolean backgroundTapped = false;
    /** show or hide animations to apply */
    private int popupInAnimId,
                popupOutAnimId;
    /**
     * A duration of 0 makes startAnimation fall back to 400 ms.
     */
    private long popupInDuration,
                 popupOutDuration;
    private int faderInAnimId,
                faderOutAnimId;
    private long faderInDuration,
                 faderOutDuration;
    /** the result to return when the background is tapped, acts as a block for touches */
    Result clickBlock;
    /**
     * Cleared by hide and set again by show, so item taps during the exit animation post nothing.
     */
    boolean clickEnabled = true;
    /** the root layout to see the child views in */
    RelativeLayout rootLayout;
    /** the window container layout */
    LinearLayout windowLayout;
    /**
     * Supplies the name passed to ViewBuilder, so it must be set before the first menu is
     * populated.
     */
    private FragmentRegistry appData;
    /**
     * Root view returned from onCreateView; it holds rootLayout and, while a click block is on,
     * blockerView above it.
     */
    private FrameLayout container;
    /** a view which is added to the below window when required, making any visible views unclickable */
    private View blockerView;
    /**
     * Receives the style background in applyStyle and wraps the scroll view that holds menuLayout.
     */
    private LinearLayout windowInner;
    private ScrollView scrollView;
    /** the menu content layout */
    private LinearLayout menuLayout;
    private boolean shownFlag = false;
    /**
     * Replaced by prepareLayout, positionPopup and positionForType; applyMargins writes into
     * whichever instance is current, so it has to run after positioning.
     */
    private RelativeLayout.LayoutParams windowParams;
    /** width of the menu */
    int menuWidth;
    /** height of the menu */
    int menuHeight;
    /** an overlay that can be cause the background to fade/dim to some degree */
    View fader;
    /** the position type code of the popup */
    private int positionType;
    /** the primary menu object which is being displayed */
    private MenuEvent menu;
    /**
     * Anchor position in screen pixels and its size, filled by measureAnchor; the centre values
     * are derived from them.
     */
    private int anchorX = 0;
    private int anchorY = 0;
    private int anchorWidth = 0;
    private int anchorHeight = 0;
    private int anchorCenterX = 0;
    private int anchorCenterY = 0;
    /** a height offset based on whether or not the activity is full screen (no status bar) */
    private int statusBarOffset = -1;
    /**
     * Top-left offset of the window, worked out by positionForType, adjusted by clampToScreen and
     * applyPadding, and applied as margins by applyMargins.
     */
    private int posX = 0;
    private int posY = 0;
    /** a pixel amount to keep clear of the actual screen boundaries */
    private int edgeMargin = 5;
    /**
     * Totals of style padding, layer padding and margin from applyStyle, in left, top, right,
     * bottom order.
     */
    private int paddingLeft,
    			paddingTop,
    			paddingBottom,
    			paddingRight;
    /**
     * Size of the container as last measured by measureScreen, not of the whole display.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean showing = false;
    /**
     * Created on first use and reused for every later menu.
     */
    private ViewBuilder menuItemViewFactory;
    /** a combination total of all child views widths and margins etc */
    private int contentWidth,
    			contentHeight,
                contentMarginY,
                contentMarginX,
                extraOffset = 0;

    /**
     * Public no-argument constructor
     */
    public PopupFragment() {
        // NULL CONSTRUCTOR
    }

    /**
     * Create an instance of the fragment
     */
    public static PopupFragment newInstance() {
        return new PopupFragment();
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
    }

    /**
     * Builds only the outer shell here; the popup window itself is created later by buildViews
     * once app data arrives.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedState) {
        this.container = new FrameLayout(getActivity());
        FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        this.container.setLayoutParams(p2);
        rootLayout = new RelativeLayout(getActivity());
        // Taps not taken by an item view reach the root layout and go to the background listener,
        // which hides the popup.
        rootLayout.setOnClickListener(new PopupBackgroundClickListener(this));
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(p);
        this.container.addView(rootLayout);

        // Made now but only added to the container by busClickBlock; added last and MATCH_PARENT,
        // it lies above everything and takes every tap.
        blockerView = new View(getActivity());
        blockerView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        blockerView.setOnClickListener(new PopupBlockClickListener(this));


        return this.container;
    }

    @SuppressWarnings("boxing")
	@Subscribe
    public void receiveAppData(final FragmentRegistry p) {
        /* the model could load after the UI, so called again when model is receieved */
        appData = p;
        // buildViews does nothing if the views already exist, so a repeated registry only
        // refreshes appData.
        buildViews();
    }

    /**
     * Any Link event on the bus hides the popup.
     */
    @Subscribe
    public void receiveDimmer(final Link d) {
        hide();
    }

    @SuppressWarnings("boxing")
	@Subscribe
    public void busClickBlock(final Result r) {
        // Code 0 turns the block on and any other code turns it off; the getParent checks keep the
        // blocker from being added twice or removed when absent.
        if (r.code == 0) {
            // on
            clickBlock = r;
            if (blockerView.getParent() == null) {
                this.container.addView(blockerView);
            }
        } else {
            // off
            ViewGroup parent = (ViewGroup) blockerView.getParent();
            if (parent != null) {
                parent.removeView(blockerView);
            }
            clickBlock = null;
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedState) {
        super.onActivityCreated(savedState);

    }

    @Override
    public void onPause() {
        // Registered only between onResume and onPause, so bus events posted while paused are not
        // received here.
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        BusProvider.getBus().register(this);
        super.onResume();
    }

    @Override
    public void onStop() {
        // Drops the popup at once, without animations or posted runnables, when the fragment stops
        // while showing.
        if (showing) {
            hideImmediately();
        }
        super.onStop();
    }

    /**
     * This is called by bus event when the model is
     * desrialised, so it can be called before the
     * activity/fragment lifecycle/life method are ran
     */
    private void buildViews() {
        // Runs once: after the first call rootLayout has children, so later registries leave the
        // tree as it is.
        if (rootLayout.getChildCount() == 0) {
            fader = new View(getActivity());
            fader.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            fader.setTag("d_view_fader");
            windowInner = new LinearLayout(getActivity());
            windowLayout = new LinearLayout(getActivity());
            windowLayout.setOrientation(LinearLayout.VERTICAL);
            windowLayout.setTag("d_view_window");
            windowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            windowLayout.setLayoutParams(windowParams);

            scrollView = new ScrollView(getActivity());
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            menuLayout = new LinearLayout(getActivity());
            menuLayout.setOrientation(LinearLayout.VERTICAL);
            menuLayout.setFocusable(true);
            menuLayout.setFocusableInTouchMode(true);
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            p2.addRule(RelativeLayout.CENTER_IN_PARENT);
            menuLayout.setLayoutParams(p2);

            // The fader is added before the window, so the window draws above it.
            rootLayout.addView(fader);
            rootLayout.addView(windowLayout);
            windowLayout.addView(windowInner);
            windowInner.addView(scrollView);
            scrollView.addView(menuLayout);
            // Kept GONE until a menu is prepared; prepareLayout makes it INVISIBLE and show makes
            // it VISIBLE.
            rootLayout.setVisibility(View.GONE);
            // Turning clipping off lets the window and its animations draw outside their parents'
            // bounds.
            container.setClipChildren(false);
            rootLayout.setClipChildren(false);
            windowLayout.setClipChildren(false);
            // The container may not be laid out yet here, so receiveMenu and showFromView measure
            // again before positioning.
            measureScreen();
        }
    }

    /**
     * pass the menu to show to this method via the bus
     * @param data the menu to show
     */
    @Subscribe
    public void receiveMenu(final MenuEvent data) {
        menu = data;

        // Clears sizes, padding, position and old item views so the sums in populateMenu start
        // from zero.
        resetLayout();

        if (menu != null) {
            if (data.getPositionType() == 0) {
                positionType = menu.getPositionType();
            } else {
                positionType = data.getPositionType();
            }

            measureScreen();
            // positionType is set before this call because measureAnchor skips measuring for one
            // position code.
            measureAnchor(data.anchor);

            applyStyle("MENUPOPUP_BACKGROUND_BG");

            populateMenu(this, this);
            // If no item views were added, no layout listener is attached and the popup stays
            // hidden.
            if (menuLayout.getChildCount() != 0) {
                // Only this path loads animation ids; showFromView reuses whatever was loaded
                // last, and an id of 0 means no animation.
                loadAnimations();

                focusMenu();
            }
        } else {
            // A null menu is reported with an error toast posted on the bus instead of showing
            // anything.
            Toast2 a = new Toast2();
            a.type = 1;
            a.color = 2948761;
            a.positiveLabel = "Error";
            a.negativeLabel = "A requested MENU was not found!";
            a.iconName = "ICON_CIRCLE_ERROR";
            a.dismissable = true;
            BusProvider.getBus().post(a);
        }
    }

    /**
     * show a menu from a view, centred on the
     * parent view
     * @param parent the view to show from
     * @param data the main menu object to show
     * @param oc the onclick event listener
     * @param olc the onlongclick event listener
     * @param offset not used
     * @param styleName the popup style name which should be used
     */
    public void showFromView(final View parent,
            final MenuEvent data,
            final View.OnClickListener oc,
            final View.OnLongClickListener olc,
            final int offset,
            final String styleName) {
        measureScreen();
        // Fixed to the code that positionForType handles by centring the menu on the anchor's
        // centre; it is set before measureAnchor, which checks it.
        positionType = 34734756;
        measureAnchor(parent);

        resetLayout();

        menu = data;

        applyStyle(styleName);
        populateMenu(oc, olc);
        focusMenu();
    }

    /**
     * Focus goes to menuLayout, which buildViews made focusable in touch mode.
     */
    private void focusMenu() {
        menuLayout.requestFocus();
        prepareLayout();
    }

    /**
     * attach the onlayout listener to get when the menu is measured,
     * so that we can adjust its position ready to show
     */
    private void prepareLayout() {
        ViewTreeObserver vto = windowLayout.getViewTreeObserver();
        // An observer that is no longer alive must not be used, so the listener is only added when
        // it is.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new PopupLayoutListener(this));
        }
        // Fresh WRAP_CONTENT params drop any rules and margins from the previous showing, so the
        // next layout measures the window at its natural size.
        windowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        windowLayout.setLayoutParams(windowParams);
        // INVISIBLE views still take part in layout, unlike GONE ones, so PopupLayoutListener gets
        // real sizes without the window being seen.
        rootLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * shows the popup
     */
    void show() {
        // Margins are set from posX and posY before the views are made visible, so the window
        // appears at its final spot.
        applyMargins();
        showing = true;
        clickEnabled = true;
        backgroundTapped = false;
        startAnimation(popupInAnimId, popupInDuration, null, windowLayout);
        startAnimation(faderInAnimId, faderInDuration, null, fader);
        rootLayout.setVisibility(View.VISIBLE);
        fader.setVisibility(View.VISIBLE);
    }

    private void startAnimation(final int id,
            long duration,
            final Animation.AnimationListener listener,
            final View target) {
        // An id of 0 from the theme skips the animation; a duration of 0 becomes 400 ms.
        if (id != 0) {
            if (duration == 0) {
                duration = 400;
            }
            Animation a = AnimationUtils.loadAnimation(getActivity(), id);

            a.setDuration(duration);
            target.startAnimation(a);
        }
    }

    @SuppressWarnings({
        "boxing", "synthetic-access" })
    private boolean matchesRules(final ClickActions ca) {
        // Keys, codes and labels are parallel lists read by index, and each rule checks the menu
        // define named by its key. The first failing rule returns false, unknown codes are passed
        // over, and an item with no rules returns true.
        for (int i = 0; i < ca.getKeys().size(); i++) {
            String defineName = ca.getKeys().get(i);
            int code = ca.getCodes().get(i);
            String ruleValue = ca.getLabels().get(i);

            switch (code) {
                // These two codes compare the define with another define named by the label,
                // requiring equal or differing content.
                case 76876:
                    if (!menu.defines.getDefine(defineName).contentEquals(menu.defines.getDefine(ruleValue))) {
                        return false;
                    }
                    break;
                case 65754876:
                    if (menu.defines.getDefine(defineName).contentEquals(menu.defines.getDefine(ruleValue))) {
                        return false;
                    }
                    break;
                // These two test whether the define contains the label text, or does not.
                case 5685634:
                    if (!menu.defines.getDefine(defineName).contains(ruleValue)) {
                        return false;
                    }
                    break;
                case 8734623:
                    if (menu.defines.getDefine(defineName).contains(ruleValue)) {
                        return false;
                    }
                    break;
                // These two require the define to be empty, or non-empty.
                case 547435:
                    if (menu.defines.getDefine(defineName).length() > 0) {
                        return false;
                    }
                    break;
                case 453435:
                    if (menu.defines.getDefine(defineName).length() == 0) {
                        return false;
                    }
                    break;
                // These two compare the define with the label itself, ignoring case.
                case 2863534:
                    if (!menu.defines.getDefine(defineName).equalsIgnoreCase(ruleValue)) {
                        return false;
                    }
                    break;
                case 4635:
                    if (menu.defines.getDefine(defineName).equalsIgnoreCase(ruleValue)) {
                        return false;
                    }
                    break;
                default:
                    break;
            }

        }
        return true;
    }

    @SuppressWarnings("synthetic-access")
    private void populateMenu(final android.view.View.OnClickListener oc,
            final android.view.View.OnLongClickListener olc) {
        // Needs appData set, since its name is passed to the builder.
        if (menuItemViewFactory == null) {
            menuItemViewFactory = new ViewBuilder(getActivity(),
                    appData.getName(),
                    "UI_STYLE_POPUP");
        }

        // With defines present, items that carry rules are kept only if every rule passes, while
        // items without rules are always kept.
        int count_visible = 0;
        ArrayList<ClickActions> clickActions = new ArrayList<ClickActions>();
        ArrayList<ClickActions> allClickActions = menu.getItems();
        boolean conditionalItems = false;

        if (menu != null && menu.defines != null) {
            for (ClickActions a : allClickActions) {
                if (a.hasEntries) {
                    conditionalItems = true;
                    if (matchesRules(a)) {
                        clickActions.add(a);
                        count_visible++;
                    }
                } else {
                    clickActions.add(a);
                    // Items with this sort order are still added but not counted as visible, so on
                    // their own they do not make a conditional menu show.
                    if (a.getSortOrder() != 5683457) {
                        count_visible++;
                    }
                }
            }
        } else {
            // Without defines no filtering is done and every item is kept.
            clickActions.addAll(allClickActions);
        }
        /* remove the menu items if they exist, to allow layout refresh */
        if (menuLayout != null && menuLayout.getChildCount() > 0) {
            menuLayout.removeAllViews();
        }

        String separatorStyle = null;
        boolean useSeparators = false;
        // Separators are used only when the menu names a style that has a background or padding.
        if (menu.getSeparatorStyle() != null
                && ThemeManager.getInstance().hasBackgroundOrPadding(menu.getSeparatorStyle())) {
            separatorStyle = menu.getSeparatorStyle();
            useSeparators = true;
        }

        fader.setBackgroundColor(ThemeManager.getInstance().getIntValue("POPUP_FADER"));
        /* add views for each of the main menu items */

        if ((conditionalItems && count_visible > 0)
                || (!conditionalItems && clickActions.size() > 0)) {
            // Views are made only if a menu with conditional items has at least one counted item,
            // or a menu without them has any kept item. Example: two rule items that both fail
            // plus one plain item with the excluded sort order give a count of 0 and no views.
            for (int x = 0; x < clickActions.size(); x++) {
                View v = menuItemViewFactory.createView(clickActions.get(x),
                        oc, olc);
                this.menuLayout.addView(v);

                // The item's margins come from the theme entry named by its value and are then
                // read back as a four-value array.
                ThemeManager.getInstance().applyMargins(v, (clickActions.get(x)).getValue());
                int[] m = ThemeManager.getInstance().getViewMargins(v);

                String[] s = null;
                s = getTargetAndNote(clickActions.get(x));

                // Dimensions named by the item's target name and note; a missing name gives 0.
                int[] z = new int[] {
                        ThemeManager.getInstance().getDimensionOrZero(s[0]),
                        ThemeManager.getInstance().getDimensionOrZero(s[1]) };

                // buildViews makes menuLayout vertical, so this branch runs: values along the
                // stacking axis (m[1], m[3], z[1]) are summed and values across it (m[0], m[2],
                // z[0]) keep their maximum. Example: three items with z[1] of 40 give menuHeight
                // 120. PopupLayoutListener later replaces menuWidth and menuHeight with measured
                // sizes.
                if (menuLayout.getOrientation() == LinearLayout.VERTICAL) {
                    contentHeight += m[1];
                    contentMarginY += m[3];
                    if (contentWidth < m[0]) {
                        contentWidth = m[0];
                    }
                    if (contentMarginX < m[2]) {
                        contentMarginX = m[2];
                    }
                    if (z[0] > menuWidth) {
                        menuWidth = z[0];
                    }
                    menuHeight += z[1];

                } else {
                    contentWidth += m[0];
                    contentMarginX += m[2];
                    if (contentHeight < m[1]) {
                        contentHeight = m[1];
                    }
                    if (contentMarginY < m[3]) {
                        contentMarginY = m[3];
                    }
                    if (z[0] > menuHeight) {
                        menuHeight = z[1];
                    }
                    menuWidth += z[0];
                }

                if (useSeparators) {
                    // A separator goes after every item but the last, so n items get n - 1
                    // separators.
                    if (x < clickActions.size() - 1) {
                        // Width comes from the integer the theme holds for the item's target name,
                        // height from the separator style's height property.
                        int sepSize = ThemeManager.getInstance()
                                .getIntValue(clickActions.get(x).getTargetName());
                        int dim = 0;
                        dim = ThemeManager.getInstance()
                                .getDimensionReference(separatorStyle,
                                        "PROPERTY_SIZE_HEIGHT");

                        ViewGroup.LayoutParams p2 = new ViewGroup.LayoutParams(sepSize, dim);
                        View v2 = new View(getActivity());
                        ThemeManager.getInstance().applyTheme(getActivity(), v2, separatorStyle);

                        v2.setLayoutParams(p2);
                        this.menuLayout.addView(v2);
                    }
                }
            }
        }
    }

    /**
     * clears the height, width and padding values. needed when a menu
     * layout is applied again over an existing set of child views.
     */
    private void resetLayout() {
        /* make sure all the values are reset so they can be populated again */
        menuWidth = 0;
        menuHeight = 0;
        contentWidth = 0;
        contentHeight = 0;
        contentMarginY = 0;
        contentMarginX = 0;
        paddingLeft = 0;
        paddingTop = 0;
        paddingBottom = 0;
        paddingRight = 0;
        posX = 0;
        posY = 0;
        // menuLayout only exists after buildViews, so a menu must not arrive before the app data.
        this.menuLayout.removeAllViews();
    }

    private static String[] getTargetAndNote(final ClickActions ca) {
        return new String[] {
                ca.getTargetName(),
                ca.getNote() };
    }

    /**
     * Paints windowInner with the style and totals its padding, layer padding and margin; a null
     * layer or margin array adds nothing. Example: left padding 8, layers 4 and margin 2 give
     * paddingLeft 14.
     */
    private void applyStyle(final String styleName) {
        // apply background
        ThemeManager.getInstance().applyTheme(getActivity(), this.windowInner, styleName);

        int[] p = ThemeManager.getInstance().getPadding2(styleName);
        paddingLeft = p[0];
        paddingRight = p[2];
        paddingTop = p[1];
        paddingBottom = p[3];

        // add the padding of all layers
        p = ThemeManager.getInstance().getLayerTotalPadding(styleName);	// extra heights added if using layers
		if(p != null)
		{
			paddingLeft += p[0];
			paddingRight += p[2];
			paddingTop += p[1];
			paddingBottom += p[3];
		}
		// add any margins
		p = ThemeManager.getInstance().getMargin(styleName);
		if(p != null)
		{
			paddingLeft += p[0];
			paddingRight += p[2];
			paddingTop += p[1];
			paddingBottom += p[3];
		}

    }

    /**
     * Determine the size of the target view, and also the x,y coords
     * @param t the anchor view
     */
    private void measureAnchor(final View t) {
        // A null anchor, or the position code that positionPopup centres in the parent, leaves the
        // previous anchor values in place.
        if (t != null) {
            if (positionType != 8679456) {
                // -1 marks the offset as not yet measured; it is worked out once and then kept for
                // the fragment's life.
                if (this.statusBarOffset == -1) {
                    Rect rect = new Rect();

                    Point point = new Point();

                    getActivity()
                            .getWindow()
                            .getDecorView()
                            .findViewById(android.R.id.content)
                            .getGlobalVisibleRect(rect, point);

                    // point.y is the vertical offset of the content view's visible area; below API
                    // 11 a fixed 30 is used instead.
                    this.statusBarOffset = point.y;
                    if (Build.VERSION.SDK_INT < 11) {
                        statusBarOffset = 30;
                    }
                }
                int[] l = new int[2];
                // getLocationOnScreen gives screen coordinates, which include that top offset.
                t.getLocationOnScreen(l);

                Rect rect = new Rect();
                t.getDrawingRect(rect);
                this.anchorHeight = rect.height();
                this.anchorWidth = rect.width();
                this.anchorX = l[0];
                this.anchorY = l[1];

                // Example: anchorX 40 and width 80 give anchorCenterX 80.
                this.anchorCenterX = this.anchorX + (this.anchorWidth / 2);
                this.anchorCenterY = this.anchorY + (this.anchorHeight / 2);
            }
        }
    }

    private void measureScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay().getMetrics(dm);

        Rect displayrect = new Rect();
        // Uses the container's drawing rect, so the sizes are those of the area the fragment
        // fills, and 0 before its first layout.
        container.getDrawingRect(displayrect);
        this.screenHeight = displayrect.height();
        this.screenWidth = displayrect.width();
    }

    /**
     * position the window relative to the anchor/parent
     */
    @SuppressWarnings("deprecation")
	void positionPopup() {
        // Code 678456 leaves the window layout untouched. For the five codes listed next, anchorY
        // is moved up by statusBarOffset to make it relative to the content area. Anchor-relative
        // codes then go to positionForType, and the rest use RelativeLayout rules instead.
        if (this.positionType != 678456) {
            if ((this.positionType == 456481)
                    || (this.positionType == 67864)
                    || (this.positionType == 8905673)
                    || (this.positionType == 45693)
                    || (this.positionType == 678679)) {

                /* move y coords up to fit in */
                this.anchorY -= this.statusBarOffset;

            }

            if ((this.positionType == 57458234)
                    || (this.positionType == 2342474)
                    || (this.positionType == 34734756)
                    || (this.positionType == 456481)
                    || (this.positionType == 67864)
                    || (this.positionType == 8905673)
                    || (this.positionType == 45693)
                    || (this.positionType == 678679)) {
                positionForType();
            } else {

                // Rule-based codes place the window by alignment within rootLayout; a code
                // matching none of them gets no rules.
                windowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                if (this.positionType == 8679456) {
                    windowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    if (this.positionType == 44579066) {
                        windowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        windowParams.addRule(RelativeLayout.ALIGN_BOTTOM);
                    } else {
                        if (this.positionType == 4745643) {
                            windowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            windowParams.addRule(RelativeLayout.ALIGN_TOP);
                        } else {
                            if (this.positionType == 4574582) {
                                windowParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                windowParams.addRule(RelativeLayout.ALIGN_LEFT);
                            } else {
                                if (this.positionType == 2342737) {
                                    windowParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                    windowParams.addRule(RelativeLayout.ALIGN_RIGHT);
                                }
                            }
                        }
                    }

                }

                windowLayout.setLayoutParams(windowParams);
            }
        }
    }

    /**
     * calculates the x,y coords of the window for anchor relative position types
     */
    private void positionForType() {
        // Only sets posX, posY and new WRAP_CONTENT params; the margins that move the window are
        // applied later in show. Example for the centred code: anchor centre 200,300 and a 100 by
        // 60 window give posX 150 and posY 270.
        windowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (this.positionType) {
            case 34734756:
                this.posX = this.anchorCenterX - (this.menuWidth / 2);
                this.posY = this.anchorCenterY - (this.menuHeight / 2);

                break;
            case 2342474:

                // Above the anchor: left edges aligned, window bottom at the anchor's top.
                this.posX = this.anchorX;
                this.posY = this.anchorY - this.menuHeight;

                break;
            case 57458234:

                // Below the anchor: left edges aligned, window top at the anchor's bottom.
                this.posX = this.anchorX;
                this.posY = this.anchorY + this.anchorHeight;

                break;
            case 456481:

                this.posX = this.anchorCenterX - (this.menuWidth / 2);
                this.posY = this.anchorY - this.paddingTop;
                break;
            case 45693:
                this.posX = this.anchorCenterX;
                this.posY = this.anchorY - this.contentHeight;
                this.posY -= this.contentHeight;
                break;
            case 8905673:
                // Places the window's right edge at the screen's right edge, shifted by
                // contentMarginX.
                this.posX = this.screenWidth - this.menuWidth + this.contentMarginX;
                this.posY = this.anchorY - contentHeight;
                break;
            case 67864:
                posX = 0;
                posY = anchorY - contentHeight;
                posY -= contentHeight;
                break;
            case 678679:
                posX = anchorX - menuWidth;
                posY = anchorY - contentHeight;

                posY = posY;
                break;
            default:
                break;
        }
    }

    /**
     * sets the calculated margins on the window view
     */
    private void applyMargins() {
        // clampToScreen adds statusBarOffset when it resets posY, and this subtraction cancels it.
        // Example: posY 300 with statusBarOffset 50 gives a top margin of 250; the right and
        // bottom margins are the negated paddings.
        windowParams.setMargins(posX,
                posY - statusBarOffset,
                -paddingRight,
                -paddingBottom);
        windowLayout.setLayoutParams(windowParams);
    }

    /**
     * Adds the calculated padding amounts to the parent and margins
     */
    void applyPadding() {
        // Runs after clampToScreen, so the clamped position is moved right and down by the right
        // and bottom padding totals.
        this.posX += this.paddingRight;
        this.posY += this.paddingBottom;
    }

    /**
     * If the x,y coords place content outside visible areas of display it will
     * be positioned so that is is all view-able. this means the content
     * doesnt have to be zoomable and is completly in view straight away
     * without the need to scroll around
     */
    void clampToScreen() {
        // Example: screenWidth 480 gives maxWidth 475; posX 420 with width 100 ends at 520, so
        // posX moves left by 45 to 375.
        int maxHeight = this.screenHeight - this.edgeMargin;
        int maxWidth = this.screenWidth - this.edgeMargin;
        if ((this.posX + this.menuWidth) > maxWidth) {
            Log.e("DFD",
                    "runs of right side by "
                            + Integer.toString((this.posX + this.menuWidth) - maxWidth));
            this.posX -= (((this.posX + this.menuWidth) - maxWidth));
        }
        // The bottom test counts statusBarOffset; on overflow the window moves up by the overflow
        // and then by contentHeight as well.
        if (this.posY + menuHeight + this.statusBarOffset > maxHeight) {
            Log.e("DFD",
                    "runs of bottom by :"
                            + Integer.toString((this.posY + this.menuHeight) - maxHeight));
            this.posY -= ((this.posY + this.menuHeight) - maxHeight);
            this.posY -= this.contentHeight;
        }

        // A top too near the edge resets to edgeMargin plus statusBarOffset, which applyMargins
        // takes off again, e.g. 5 + 50 gives a top margin of 5 before padding.
        if (this.posY < this.edgeMargin) {
            this.posY = this.edgeMargin + 0 + this.statusBarOffset;
        }
        // A left edge too near the screen edge is set to edgeMargin minus contentWidth.
        if (this.posX < this.edgeMargin) {
            this.posX = 0 - this.contentWidth;
            this.posX = this.posX + this.edgeMargin;
        }
        // If the window still runs off the bottom it moves to the top, which applyMargins turns
        // into a top margin of 0 before padding.
        if ((this.posY + this.menuHeight) > this.screenHeight) {
            this.posY = 0 + this.statusBarOffset;
        }

    }

    /**
     * Animation ids and times come from named theme entries; an id of 0 later skips that
     * animation.
     */
    private void loadAnimations() {
        popupInAnimId = ThemeManager.getInstance().getAnimationResId("MENUPOPUPIN");
        popupOutAnimId = ThemeManager.getInstance().getAnimationResId("MENUPOPUPOUT");
        popupInDuration = ThemeManager.getInstance().getAnimationTime("MENUPOPUPIN");
        popupOutDuration = ThemeManager.getInstance().getAnimationTime("MENUPOPUPOUT");
        @SuppressWarnings("unused")
		int fadeColor = ThemeManager.getInstance().getIntValue(
                "POPUP_FADER");
        faderInAnimId = ThemeManager.getInstance().getAnimationResId("POPUP_FADERIN");
        faderOutAnimId = ThemeManager.getInstance().getAnimationResId("POPUP_FADEROUT");
        faderInDuration = ThemeManager.getInstance().getAnimationTime("POPUP_FADERIN");
        faderOutDuration = ThemeManager.getInstance()
                .getAnimationTime("POPUP_FADEROUT");
    }

    /**
     * Works like startAnimation but attaches the listener when one is given; hide uses this to
     * hand the fader animation to FaderOutListener.
     */
    private void startAnimationWithListener(final int id,
            long duration,
            final Animation.AnimationListener listener,
            final View target) {
        if (id != 0) {
            if (duration == 0) {
                duration = 400;
            }
            Animation a = AnimationUtils.loadAnimation(getActivity(), id);
            if (listener != null) {
                a.setAnimationListener(listener);
            }
            a.setDuration(duration);
            target.startAnimation(a);
        }
    }

    /**
     * hide the popup, either by clicking outside or selecting an item
     */
    @SuppressWarnings("boxing")
	public void hide() {
        // Item taps are ignored from here on. Out animations run only if the popup is visible, but
        // HideViewRunnable is posted after popupOutDuration either way.
        clickEnabled = false;
        showing = false;
        if (rootLayout.getVisibility() == View.VISIBLE) {
            startAnimationWithListener(popupOutAnimId,
                    popupOutDuration, null, windowLayout);
            startAnimationWithListener(faderOutAnimId,
                    faderOutDuration,
                    new FaderOutListener(this),
                    fader);
        }
        /* finish hiding once the popup out animation has run */
        if (menuLayout != null) {
            menuLayout.postDelayed(new HideViewRunnable(this), popupOutDuration);
        }

    }

    /**
     * Used from onStop: hides at once with no animation and no posted runnable.
     */
    @SuppressWarnings("boxing")
	private void hideImmediately() {
        if (rootLayout.getVisibility() == View.VISIBLE) {
            rootLayout.setVisibility(View.GONE);
        }
        showing = false;
    }

    /**
     * onclick of popup item (attached to each item view)
     */
    @SuppressWarnings({
        "rawtypes", "unchecked", "synthetic-access" })
    @Override
    public void onClick(final View view) {

        if (clickEnabled) {
            // The item's click tag maps state names to lists of events.
            Map posActions = (Map) view.getTag(R.id.TAG_CLICK);

            if (posActions != null) {
                ArrayList aURI = (ArrayList) posActions.get(":STATE_DEFUALT");

                ArrayList d = (ArrayList) posActions.get(":STATE_ALL");
                // Merges the default list and the all-states list into a new list, so the list
                // stored in the tag is not grown on each tap. Example: default [A] and all [B]
                // post A then B.
                if (aURI == null && d != null) {
                    aURI = new ArrayList();
                    aURI.addAll(d);
                } else {
                    if (d != null) {
                        aURI = new ArrayList(aURI);
                        aURI.addAll(d);
                    }
                }

                if (aURI != null) {
                    // Each event gets the tapped view as its anchor or source and the current
                    // menu's defines before posting, so a follow-up menu can position itself
                    // against that view.
                    for (Object m : aURI) {
                        if (m instanceof MenuEvent) {
                            ((MenuEvent) m).anchor = view;
                        } else {
                            if (m instanceof ActionEvent2) {
                                ((ActionEvent2) m).sourceView = view;
                            }
                        }
                        ((BaseEvent) m).defines = menu.defines;

                        BusProvider.getBus().post(m);
                    }
                }
            }
            // Hides after posting, even when the view has no click tag.
            hide();
        }
    }

    /**
     * onLongClick of item (attached to each item view)
     */
    @SuppressWarnings({
        "rawtypes", "unchecked" })
    @Override
    public boolean onLongClick(final View v) {
        // Long taps post only the default list from the long-click tag, and each event's source is
        // set before posting.
        Map posActions = (Map) v.getTag(R.id.TAG_CLICK_LONG);

        if (posActions != null) {
            ArrayList a = (ArrayList) posActions.get(":STATE_DEFUALT");
            if (a == null && ":STATE_DEFUALT" != ":STATE_DEFUALT") {
                a = (ArrayList) posActions.get(":STATE_DEFUALT");
            }

            if (a != null) {
                for (Object m : a) {
                    if (m instanceof MenuEvent) {
                        ((MenuEvent) m).anchor = v;
                    }
                    ((BaseEvent) m).setSource("fragment_popup:onClick");
                    BusProvider.getBus().post(m);
                }
            }
        }

        // Always hides and returns true, so the long tap is consumed whatever the tag holds.
        hide();

        return true;
    }

    /**
     * is the popup shown or not
     * @return true while the popup is showing
     */
    public boolean isShowing() {
        // Set by show and cleared by hide and hideImmediately.
        return showing;
    }
}
