/*
 * Keeps one shared manager that fits an activity's window to the stored UI_WINDOW_MODE and sets
 * margins on fragment containers around the menu bars. attach binds an activity, a root view and a
 * registry, and registers the manager as layout, system UI and focus listener. setupWindow then
 * collects views by id, applies shadow overlays and sets either immersive flags or tinted
 * translucent bars. Each layout pass re-runs the margin rules of the current state's fragments. In
 * immersive modes, a visibility change posts a VisibilityEvent and arms a timer that re-hides the
 * bars once touches stop.
 */
package uk.co.beltavex.androidlibrary.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.menudrawer.DraggableDrawer;

import uk.co.beltavex.androidlibrary.app.BaseApplication;
import uk.co.beltavex.androidlibrary.event.VisibilityEvent;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.FragmentState;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.R;

public final class WindowModeManager implements
		View.OnFocusChangeListener,
		View.OnSystemUiVisibilityChangeListener,
		View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Created on the first getInstance call and then kept; attach rebinds it per activity, while
	 * paddingByKey, ruleMargins and the bar heights keep their values across attaches.
	 */
	private static WindowModeManager instance = null;

	private Activity activity;
	private View rootView;

	private FragmentRegistry fragmentRegistry;

	protected WindowModeManager() {
	}

	public static WindowModeManager getInstance() {
		if (instance == null) {
			instance = new WindowModeManager();
		}
		return instance;
	}

	/**
	 * Must run before any callback, since they all use activity, rootView and fragmentRegistry.
	 * Resetting initialized and overlayApplied lets collectViews and the overlay setup run again,
	 * and emptying the lists drops views of the earlier activity.
	 */
	public void attach(Activity activity, View rootView, FragmentRegistry registry) {

		initialized = false;
		overlayApplied = false;
		topBarViews.clear();
		bottomBarViews.clear();

		windowMode = SecurePreferences.getInstance()
				.getStringWithDefault(
						"UI_WINDOW_MODE",
						"WINDOW_STANDARD");

		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);

		viewsById.clear();

		this.activity = activity;
		// Detaches from the previous root while its observer is alive, so an old layout no longer
		// calls onGlobalLayout.
		if (this.rootView != null && this.rootView.getViewTreeObserver().isAlive()) {
			this.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
		this.rootView = rootView;
		this.fragmentRegistry = registry;

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				this);
		// The visibility callback is registered only from KitKat on; below that, barsHidden never
		// changes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.activity
					.getWindow()
					.getDecorView()
					.setOnSystemUiVisibilityChangeListener(this);
		}

		this.activity.getWindow().getDecorView()
				.setOnFocusChangeListener(this);

		overlayView = rootView
				.findViewById(R.id.l_container_content_overlay);

		// Only these modes record touches on the popup view into lastTouchTime for the hide timer.
		if (windowMode
				.contentEquals("WINDOW_IMERSIVE")
				|| windowMode
						.contentEquals("WINDOW_IMERSIVE_NOTOOLBARS")
				|| windowMode
						.contentEquals("WINDOW_IMERSIVE_STICKY")) {	
			rootView.findViewById(R.id.l_popup).setOnTouchListener(this);
		}

		// Runs last: collectViews needs rootView and the registry, and the overlay step needs
		// overlayView found above.
		setupWindow();
	}

	private Map<String, int[]> rulesStore = new HashMap<String, int[]>();
	/**
	 * Four values per registry name, created as zeros; topInsetOf adds entries 0 and 2, and
	 * bottomInsetOf adds entries 1 and 3.
	 */
	private Map<String, int[]> paddingByKey = new HashMap<String, int[]>();
	
	private ArrayList<View> topBarViews = new ArrayList<View>();
	private ArrayList<View> bottomBarViews = new ArrayList<View>();
	
	/**
	 * Registry name set in collectViews; applyMargins uses it as the paddingByKey key for the
	 * inset methods.
	 */
	private String currentKey = "";

	private String windowMode = "WINDOW_DEFAULT";

	private boolean initialized = false;

	private void setupWindow() {
		
		collectViews();
		applyRuleLayouts();
		applyWindowMode();
	}

	private Map<Integer, View> viewsById = new HashMap<Integer, View>();

	/**
	 * Maps each registry id to its view under rootView, skipping ids with no match, and sorts the
	 * four menu bar ids into the top and bottom lists. It runs once per attach.
	 */
	private void collectViews() {

		if (initialized == true) {
			return;
		}

		ArrayList<Integer> ids = fragmentRegistry.getViewIds();

		currentKey = fragmentRegistry.getName();
		// An existing row is kept, so a name seen in an earlier attach keeps its values.
		if (!paddingByKey.containsKey(currentKey)) {
			paddingByKey.put(currentKey, new int[4]);
		}

		for (Integer id : ids) {

			int i = id;
			View view = rootView.findViewById(i);

			if (view != null) {
				viewsById.put(i, view);
				// the bars the content keeps clear of (RULE_..._HEIGHTOF_TOPUI / _BOTTOMUI)
				if (i == R.id.l_menubar_top_a || i == R.id.l_menubar_top_b) {
					topBarViews.add(view);
				} else if (i == R.id.l_menubar_bottom_a || i == R.id.l_menubar_bottom_b) {
					bottomBarViews.add(view);
				}
			}

		}

		initialized = true;
	}

	private ArrayList<Integer> immersiveVisible = new ArrayList<Integer>();
	private ArrayList<Integer> immersiveToHide = new ArrayList<Integer>();

	private boolean barsHidden = false;

	private int[] screenLocation = new int[2];
	private int[] windowLocation = new int[2];

	/**
	 * WINDOW_IMERSIVE and WINDOW_IMERSIVE_NOTOOLBARS hide both system bars with immersive flags,
	 * and WINDOW_BLENDED makes them translucent and tinted. Any other mode, WINDOW_IMERSIVE_STICKY
	 * included, gets only the soft input step. onHideTimeout calls this again to re-hide the bars.
	 */
	private void applyWindowMode() {

		if (windowMode.equalsIgnoreCase("WINDOW_IMERSIVE") ||
				windowMode.equalsIgnoreCase("WINDOW_IMERSIVE_NOTOOLBARS")) {

			activity.getWindow().getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_FULLSCREEN
									| View.SYSTEM_UI_FLAG_IMMERSIVE);

		} else {
			if (windowMode
					.equalsIgnoreCase("WINDOW_BLENDED")) {

				WindowManager.LayoutParams winParams = activity
						.getWindow().getAttributes();
				final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
				winParams.flags |= bits;
				activity.getWindow().setAttributes(winParams);

				SystemBarTintManager manager = new SystemBarTintManager(
						activity);
				manager.setStatusBarTintEnabled(true);
				manager.setNavigationBarTintEnabled(true);

				// A theme colour of exactly Color.BLACK leaves that bar's tint colour unset here.
				int statusBarTint = ThemeManager
						.getInstance().getColor(
								"SYSTEM_STATUSBAR");
				if (statusBarTint != Color.BLACK) {
					manager.setStatusBarTintColor(statusBarTint);
				}

				int navBarTint = ThemeManager.getInstance()
						.getColor("SYSTEM_NAVBAR");
				if (navBarTint != Color.BLACK) {
					manager.setNavigationBarTintColor(navBarTint);
				}

				// statusBarHeight and navBarHeight are assigned only here, so in other modes they
				// keep their last value, which is 0 on a new instance.
				SystemBarConfig config = manager.getConfig();
				topPadding = 0;
				statusBarHeight = config
						.getPixelInsetTop(false);
				navBarHeight = config
						.getPixelInsetBottom();

				// Zeroes the content padding, then pads a drawer root's content container by both
				// bar heights so its content sits between the translucent bars.
				activity.getWindow()
						.findViewById(android.R.id.content)
						.setPadding(0, 0, 0, 0);

				if (rootView instanceof DraggableDrawer) {
					((DraggableDrawer) rootView).getContentContainer().setPadding(0, statusBarHeight,
							0, navBarHeight);
				}
			}
		}

		// The keyboard starts hidden unless UI_EDITTEXT_SHOWKB is non-zero, with 0 as the default.
		if (SecurePreferences.getInstance().getInt(
				"UI_EDITTEXT_SHOWKB", 0) == 0) {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	/**
	 * barsHidden becomes true when bit 4 of the flags is clear and false when it is set; only the
	 * two immersive modes act on the change.
	 */
	@Override
	public void onSystemUiVisibilityChange(int visibility) {

		if ((visibility & 4) == 0) {
			// Visible
			barsHidden = true;
		} else {
			// Not Visible
			barsHidden = false;
		}

		reportBottomInset();

		if (windowMode.contentEquals("WINDOW_IMERSIVE")
				|| windowMode.contentEquals("WINDOW_IMERSIVE_NOTOOLBARS")) {
			updateImmersiveState();
		}

	}

	private int topPadding = 0;
	private int statusBarHeight = 0;
	private int navBarPadding = 0;
	private int navBarHeight = 0;

	/**
	 * A false value goes to onBarsShown and a true value goes to onBarsHidden.
	 */
	private void updateImmersiveState() {
		if (barsHidden == false) {
			onBarsShown();
		} else {
			onBarsHidden();
		}
	}

	/**
	 * Only NOTOOLBARS mode posts an event: VisibilityEvent(1) here, and VisibilityEvent(2) in
	 * onBarsHidden, which also arms the hide timer.
	 */
	private void onBarsShown() {

		DebugLog.getInstance().log("", "", "");

		if (windowMode
				.contentEquals("WINDOW_IMERSIVE_NOTOOLBARS")) {
			BusProvider.getBus().post(new VisibilityEvent(1));
		}
	}

	private void onBarsHidden() {

		DebugLog.getInstance().log("", "", "");

		if (windowMode
				.contentEquals("WINDOW_IMERSIVE_NOTOOLBARS")) {
			BusProvider.getBus().post(new VisibilityEvent(2));
		}

		scheduleHide();
	}

	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * first calls getInstance, and onHideTimeout runs on that thread.
	 */
	private Handler hideHandler = new HideBarsHandler(this);

	/**
	 * Re-applies the flags once the latest touch or focus gain is more than hideDelayMs - 100 ms
	 * old, and otherwise waits a full delay again. With 2000 ms: a touch at 0 and a firing at 2000
	 * gives 2000 > 1900, so the bars hide. A touch at 1500 gives 500, so the check repeats at
	 * 4000, where 2500 > 1900. The slack lets a slightly early timer still hide.
	 */
	void onHideTimeout() {
		long now = System.currentTimeMillis();
		if ((now - lastTouchTime) > (hideDelayMs - 100)) {
			if (windowMode
					.contentEquals("WINDOW_IMERSIVE_NOTOOLBARS")) {
				BusProvider.getBus().post(new VisibilityEvent(1));
			}

			applyWindowMode();
		} else {
			scheduleHide();
		}
	}

	/**
	 * Removing pending messages first keeps a single timer, restarted from now.
	 */
	private void scheduleHide() {
		hideHandler.removeMessages(0);
		hideHandler.sendEmptyMessageDelayed(0, hideDelayMs);
	}

	/**
	 * Only logs the gap between the decor view's bottom and rootView's bottom in the window; for
	 * example, decor 1920 with a root 1776 tall at y 0 gives 144.
	 */
	private void reportBottomInset() {

		int tw = activity.getWindow().getDecorView().getWidth();
		int th = activity.getWindow().getDecorView()
				.getHeight();

		rootView.getLocationOnScreen(screenLocation);
		rootView.getLocationInWindow(windowLocation);

		int bottomInset = th
				- (rootView.getHeight() + windowLocation[1]);

		DebugLog.getInstance().log(
				"",
				"",
				Integer.toString(bottomInset));
	}

	/**
	 * Timer delay in milliseconds; lastTouchTime holds the wall-clock time of the latest touch or
	 * focus gain.
	 */
	private long hideDelayMs = 2000;
	private long lastTouchTime = 0;

	/**
	 * Only gaining focus counts as activity for the hide timer.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			lastTouchTime = System.currentTimeMillis();
		}
	}

	/**
	 * Returns false so the touch is not consumed and the view still handles it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		lastTouchTime = System.currentTimeMillis();
		return false;
	}

	/**
	 * For the current state's fragments that are flagged needsRefresh and whose container was
	 * collected, applies their extra entries as shadow overlays. The activity must be an
	 * AppBaseActivity.
	 */
	private void applyRuleLayouts() {

		// Apply any for fragments ALREADY in place and visible
		List<FragmentState> groupFragments = fragmentRegistry
				.getFragmentsForGroup(((AppBaseActivity) activity)
						.getCurrentState());

		for (FragmentState state : groupFragments) {

			if (state.needsRefresh) {

				if (viewsById.containsKey(state.getContainerId())) {

					viewsById.get(
							state.getContainerId())
							.getLayoutParams();

					ArrayList<String[]> rules = state
							.getExtraEntries();
					if (rules != null && rules.size() > 0) {
						applyShadowSpecs(rules);
					}
				}
			}

		}

	}

	/**
	 * An unknown key, a fragment not flagged needsRefresh, a container that was not collected, or
	 * an empty rule list leaves the margins as they are.
	 */
	public void applyRulesFor(String key) {

		FragmentState state = fragmentRegistry
				.findFragment(key);

		if (state != null && state.needsRefresh) {

			if (viewsById
					.containsKey(state.getContainerId())) {

				ViewGroup.LayoutParams params = viewsById.get(
						state.getContainerId())
						.getLayoutParams();

				ArrayList<String[]> rules = state
						.getEntries();
				if (rules != null && rules.size() > 0) {
					applyMargins(state.getStateKey(),
							state.getContainerId(),
							params, rules);
				}
			}
		}

	}

	/**
	 * Margins per view id; parseViewHeight subtracts entries 1 and 3 from that view's height.
	 */
	private Map<Integer, int[]> ruleMargins = new HashMap<Integer, int[]>();

	/**
	 * Once true, the non-immersive branch of applyShadowSpecs skips the overlay until the next
	 * attach.
	 */
	private boolean overlayApplied = false;

	/**
	 * Each rule is a name and an argument; matching names add to top or bottom, unknown names are
	 * skipped, and left and right stay 0. Bar containers then add the status or navigation bar
	 * height. Example: two RULE_TOP_MARGIN_HEIGHTOF rules on views 100 and 50 tall give 150, or
	 * 222 on a top bar with a 72 px status bar.
	 */
	private void applyMargins(String stateKey, int containerId, ViewGroup.LayoutParams params,
			ArrayList<String[]> rules) {

		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;

		for (int i = 0; i < rules.size(); i++) {

			String[] rule = rules.get(i);

			if (stateKey.contains("CURSOR")) {
				DebugLog.getInstance().log("", "", "");
			}

			if (rule[0]
					.contentEquals("RULE_TOP_MARGIN_HEIGHTOF")) {
				DebugLog.getInstance().log(this,
						"doOnLayout_rules",
						"RULE_TOP_MARGIN_HEIGHTOF");
				top = top + parseViewHeight(rule[1]);

			} else if (rule[0]
					.contentEquals("RULE_BOTTOM_MARGIN_HEIGHTOF")) {
				DebugLog.getInstance().log(this,
						"doOnLayout_rules",
						"RULE_BOTTOM_MARGIN_HEIGHTOF");
				bottom = bottom + parseViewHeight(rule[1]);
			} else if (rule[0]
					.contentEquals("RULE_TOP_MARGIN_HEIGHTOF_TOPUI")) {
				DebugLog.getInstance().log(
						this,
						"doOnLayout_rules",
						"RULE_BOTTOM_MARGIN_HEIGHTOF_BOTTOMUI");
				top = top + topInsetOf(currentKey);
			} else if (rule[0]
					.contentEquals("RULE_BOTTOM_MARGIN_HEIGHTOF_BOTTOMUI")) {
				DebugLog.getInstance().log(
						this,
						"doOnLayout_rules",
						"RULE_BOTTOM_MARGIN_HEIGHTOF_BOTTOMUI");
				bottom = bottom
						+ bottomInsetOf(currentKey);
			}
		}
		DebugLog.getInstance()
				.log(this,
						"doOnLayout_rules",
						"setting:"
								+ Integer.toString(left)
								+ ","
								+ Integer.toString(top)
								+ ","
								+ Integer.toString(0)
								+ ","
								+ Integer.toString(bottom));

		if (containerId == R.id.l_menubar_top_a) {
			top = top + statusBarHeight;
		} else if (containerId == R.id.l_menubar_bottom_a) {
			bottom = bottom + navBarHeight;
		} else if (containerId == R.id.l_menubar_top_b) {
			top = top + statusBarHeight;
		} else if (containerId == R.id.l_menubar_bottom_b) {
			bottom = bottom + navBarHeight;
		}

		// Set from each layout pass, so a new layout is asked for only when a margin changes.
		RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) params;
		// Requesting a layout on every pass would cause another pass and another onGlobalLayout
		// without end. The cast requires the container to sit in a RelativeLayout.
		if (margins.leftMargin != left || margins.topMargin != top || margins.rightMargin != right || margins.bottomMargin != bottom) {
			margins.setMargins(left, top, right, bottom);
			viewsById.get(containerId).requestLayout();
		}
	}

	/**
	 * Reads the argument as a decimal view id and returns that view's current height less its
	 * stored top and bottom margins; height 200 with {0, 10, 0, 6} gives 184. A non-numeric
	 * argument is looked up as id 0, and an id that was not collected gives 0.
	 */
	private int parseViewHeight(String string) {
		int value = 0;
		try {
			value = Integer.parseInt(string);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int viewHeight = 0;
		if (viewsById.containsKey(value)) {
			viewHeight = viewsById.get(value)
					.getHeight();
			if (this.ruleMargins.containsKey(value)) {
				int[] margins = this.ruleMargins
						.get(value);
				viewHeight = viewHeight
						- (margins[1] + margins[3]);
			}
			DebugLog.getInstance().log(this,
					"getHeightOf",
					Integer.toString(viewHeight));
		} else {
			DebugLog.getInstance().log(this,
					"getHeightOf", "NONE!");
		}
		return viewHeight;
	}

	private View overlayView;

	/**
	 * Each DECAL_SHADOW_SPEC entry holds a tag, a type and a theme name, which give a size and a
	 * colour for the dynOverlay gradient on overlayView. In WINDOW_IMERSIVE, judged by
	 * BaseApplication, the gradient is rebuilt for every entry; otherwise it is applied once per
	 * attach and only when overlayView exists.
	 */
	private void applyShadowSpecs(ArrayList<String[]> rules) {

		for (String[] entry : rules) {

			if (entry[0].contentEquals("DECAL_SHADOW_SPEC")) {

				String type = entry[1];

				String decalTickName = entry[2];
				int size = ThemeManager.getInstance()
						.getDimensionReference(
								decalTickName, "PROPERTY_SIZE");
				int color = ThemeManager.getInstance()
						.getColor(decalTickName);

				String side = "";

				if (type.contentEquals("DECAL_SHADOW_TYPE_LEFT")) {
					side = "SIDE_LEFT";
				} else if (type
						.contentEquals("DECAL_SHADOW_TYPE_TOP")) {
					side = "SIDE_TOP";
				} else if (type
						.contentEquals("DECAL_SHADOW_TYPE_RIGHT")) {
					side = "SIDE_RIGHT";
				} else if (type
						.contentEquals("DECAL_SHADOW_TYPE_BOTTOM")) {
					side = "SIDE_BOTTOM";
				} else if (type
						.contentEquals("DECAL_SHADOW_TYPE_ALL")) {
					side = "SIDE_ALL";
				}

				if (BaseApplication.getWindowMode().contentEquals(
						"WINDOW_IMERSIVE")) {

					ThemeManager
							.getInstance()
							.setBackground(
									"dynOverlay", "dynOverlay",
									"VALUE_SHADER_GRADIENT_LINEAR");

					ThemeManager
							.getInstance()
							.setShaderGradientColors(
									"dynOverlay",
									"LGRAD_TYPE_SHADOW",
									new int[] { size },
									new int[] { color, 0, 0, 0, color },
									new float[] { 0.4f,
											0.4f, 0.4f, 0.6f, 0.6f },
									"TILE_CLAMP", null);
					ThemeManager.getInstance()
							.applyTheme(activity,
									overlayView, "dynOverlay");

					overlayApplied = true;

				} else {

					if (overlayApplied != true
							&& overlayView != null) {
						// Set a basic hue and vertical SIDE_TOP shadow
						ThemeManager
								.getInstance()
								.setBackground(
										"dynOverlay", "dynOverlay",
										"VALUE_SHADER_GRADIENT_LINEAR");

						ThemeManager
								.getInstance()
								.setShaderGradientColors(
										"dynOverlay",
										"LGRAD_TYPE_SHADOW",
										new int[] { size },
										new int[] { color, 0, 0, 0, color },
										new float[] { 0.4f,
												0.4f, 0.4f, 0.6f, 0.6f },
										"TILE_CLAMP", null);
						ThemeManager.getInstance()
								.applyTheme(activity,
										overlayView,
										"dynOverlay");

						overlayApplied = true;
					}
				}
			}
		}
	}

	/**
	 * The bars have their heights once laid out: the margin rules of the current state's
	 * fragments are applied again.
	 */
	@Override
	public void onGlobalLayout() {
		// Each key goes back through findFragment, so only fragments flagged needsRefresh get
		// margins; the activity must be an AppBaseActivity.
		for (FragmentState state : fragmentRegistry.getFragmentsForGroup(((AppBaseActivity) activity).getCurrentState())) {
			applyRulesFor(state.getStateKey());
		}
	}

	/**
	 * Sums padding entries 0 and 2 and the current top bar heights, then adds statusBarHeight; a
	 * sum at or below zero is replaced by statusBarHeight alone. Example: zero padding, bars 144
	 * and 0 tall and a 72 px status bar give 216. A key without a row returns 0.
	 */
	public int topInsetOf(String key) {
		int inset = 0;
		if (!paddingByKey.containsKey(key)) {
			return 0;
		}

		int stored = paddingByKey.get(key)[0];
		inset = stored + paddingByKey.get(key)[2];
		if (topBarViews.size() > 0) {
			for (View bar : topBarViews) {
				inset = inset + bar.getHeight();
			}
		}
		if (inset > 0) {
			inset = inset + statusBarHeight;
		} else {
			inset = statusBarHeight;
		}
		return inset;
	}

	/**
	 * Mirrors topInsetOf with entries 1 and 3, the bottom bars and navBarHeight; one 120 px bar
	 * with a 96 px navigation bar gives 216.
	 */
	public int bottomInsetOf(String key) {
		int inset = 0;
		if (!paddingByKey.containsKey(key)) {
			return 0;
		}
		int stored = paddingByKey.get(key)[1];
		inset = stored + paddingByKey.get(key)[3];
		if (bottomBarViews.size() > 0) {
			for (View bar : bottomBarViews) {
				inset = inset + bar.getHeight();
			}
		}
		if (inset > 0) {
			inset = inset + navBarHeight;
		} else {
			inset = navBarHeight;
		}
		return inset;
	}

}
