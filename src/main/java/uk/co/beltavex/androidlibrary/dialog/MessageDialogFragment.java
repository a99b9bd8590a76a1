/*
 * Shows a dialog that cannot be cancelled and whose view is rebuilt in code each time a matching
 * bus event arrives. onCreateView returns an empty FrameLayout, and the fragment is on the bus
 * only while resumed. isWindow is set through setWindow or restored from saved state, and it
 * decides which event type causes a refresh: FragmentRegistry when false, RegistryHolder when
 * true. Each refresh clears the container and adds a vertical column holding one horizontal row
 * with a TextView.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.RegistryHolder;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;

public final class MessageDialogFragment extends DialogFragment implements View.OnClickListener {

	// Views
	private FrameLayout container;
	/**
	 * Chooses which event type rebuilds the layout; it is saved to and restored from the instance
	 * state bundle.
	 */
	private boolean isWindow = false;
	private TextView messageView;

	public static MessageDialogFragment newInstance(Bundle b) {
		MessageDialogFragment dialog = new MessageDialogFragment();
		dialog.setArguments(b);
		return dialog;
	}

	public static void init() {
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);

		getArguments();
		if (savedInstance != null) {
			restoreState(savedInstance);
		}

		// Back presses and touches outside the dialog do not dismiss it.
		setCancelable(false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Empty holder that buildLayout fills. It must exist before an event arrives, since
		// buildLayout calls removeAllViews on it.
		this.container = new FrameLayout(getActivity().getBaseContext());
		return this.container;
	}

	/**
	 * BUS
	 */

	@Subscribe
	public void receiveAppData(FragmentRegistry reg) {
		if (isWindow == false) {
			refresh();
		}
	}

	@Subscribe
	public void receiveAppData(RegistryHolder reg) {
		if (isWindow == true) {
			refresh();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Stores the container's vertical scroll offset, or 0 when no view has been created yet.
		outState.putInt("_initalScroll", container != null ? container.getScrollY() : 0);

		outState.putBoolean("_isWindow", isWindow);
		outState.putBoolean("_isWindow", isWindow);

		super.onSaveInstanceState(outState);
	}

	private void restoreState(Bundle savedInstanceState) {
		isWindow = savedInstanceState.getBoolean("_isWindow");

		isWindow = savedInstanceState.getBoolean("_isWindow");

		savedInstanceState.getString("_progressTracker");

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onPause() {
		// Events posted while paused reach neither receiveAppData handler.
		BusProvider.getBus().unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		BusProvider.getBus().register(this);

		super.onResume();
	}

	/**
	 * Local
	 */

	private void refresh() {
		buildLayout();
	}

	private void buildLayout() {

		// Clears the previous build, so repeated events still leave a single column.
		container.removeAllViews();
		LinearLayout base = new LinearLayout(getActivity());
		base.setOrientation(LinearLayout.VERTICAL);
		// Width comes from the theme's DIALOG width dimension, and height wraps the rows.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ThemeManager.getInstance()
				.getDimensionReference("DIALOG", "PROPERTY_SIZE_WIDTH"), FrameLayout.LayoutParams.WRAP_CONTENT);
	
		base.setLayoutParams(params);
		container.addView(base);

		// Create parent row
		LinearLayout topRow = new LinearLayout(getActivity());
		topRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams rawParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 0 keeps the row at its wrapped height instead of taking a share of the leftover
		// space.
		rawParams.weight = 0;
		topRow.setLayoutParams(rawParams);
		base.addView(topRow);

		messageView = new TextView(getActivity());
		topRow.addView(messageView);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Takes effect at the next delivered event, because both handlers check isWindow when they
	 * run.
	 */
	public final void setWindow(boolean windowToggle) {
		isWindow = windowToggle;
	}

}
