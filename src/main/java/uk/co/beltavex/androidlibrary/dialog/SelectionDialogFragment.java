/*
 * Lists database records in a dialog and sends the chosen ones back over the bus. Callers pass the
 * element and prior selection through setData before showing it. Once onResume has registered the
 * dialog, a posted FragmentRegistry triggers buildList. buildList creates the ListView, picks its
 * choice mode, loads an adapter over a cursor and wires the bar buttons. Row clicks reach
 * selectItem through ItemClickListener, while the confirm button posts a FieldResult and
 * dismisses. Only currentField and selectedItems go into the saved state bundle.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.adapter.DataListAdapter;
import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.database.ContentQuery;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.FieldResult;
import uk.co.beltavex.androidlibrary.model.Element;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

/**
 * Dialog listing records for selection
 */
public final class SelectionDialogFragment extends DialogFragment implements
		View.OnClickListener {

	private FragmentRegistry appData;
	private Element dataSource;
	private ViewDefinition settings;
	private DataListAdapter adapter;
	private Cursor cursor;
	private String currentField;
	/**
	 * Package-visible so ScrollToTopTask can reach it; buildList replaces it on each rebuild.
	 */
	ListView listView;
	/**
	 * Stays true while selection is enabled. selectItem clears it only after the first click of a
	 * disabled list.
	 */
	private boolean firstPass = true;
	private ArrayList<String> selectedItems;
	private FrameLayout topBar;
	private FrameLayout bottomBar;
	private FrameLayout contentView;
	private Handler.Callback toastCallback = new ToastCallback(this);

	public static SelectionDialogFragment newInstance() {
		SelectionDialogFragment dialog = new SelectionDialogFragment();
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);

		if (savedInstance != null) {
			restoreState(savedInstance);
		}
	}

	/**
	 * dataSource is read here, so setData must already have run. The registry is kept because
	 * setupButtons builds icon theme scopes from its name.
	 */
	@Subscribe
	public void receiveAppData(FragmentRegistry reg) {
		this.appData = reg;
		settings = dataSource.getStyle();
		buildList();
		// styleBars calls getView, so the layout from onCreateView must already exist.
		styleBars();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putString("_currentField", currentField);
		outState.putStringArrayList("_currentlySelected", selectedItems);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Called from onCreate only when a saved bundle exists.
	 */
	private void restoreState(Bundle savedInstance) {

		currentField = savedInstance.getString("_currentField");

		// Currently selected records
		selectedItems = savedInstance.getStringArrayList("_currentlySelected");

	}

	/**
	 * LIFECYCLE
	 */

	@Override
	public void onPause() {

		BusProvider.getBus().unregister(this);
		super.onPause();

	}

	@Override
	public void onResume() {
		// The dialog is registered only between onResume and onPause, so a FragmentRegistry posted
		// outside that window is not delivered.
		BusProvider.getBus().register(this);

		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout must contain the three FrameLayouts looked up below; the four button ids are
		// looked up later inside the top and bottom bars.
		View view = inflater.inflate(R.layout.dialog_selection, container, false);

		topBar = (FrameLayout) view.findViewById(R.id.frag_topbar);
		bottomBar = (FrameLayout) view.findViewById(R.id.frag_bottombar);
		contentView = (FrameLayout) view.findViewById(R.id.frag_content);
		return view;
	}

	private void styleBars() {
		// Background and content decals are optional in the layout and are themed only when found;
		// both bars get the top menubar style.
		View background = getView().findViewById(
				R.id.background_view);

		if (background != null) {
			ThemeManager.getInstance().applyTheme(getActivity(), background,
					"MAIN_BACKGROUND");
		}

		ThemeManager.getInstance().applyTheme(getActivity(), topBar,
				"MAIN_MENUBAR_TOP");
		ThemeManager.getInstance().applyTheme(getActivity(), bottomBar,
				"MAIN_MENUBAR_TOP");

		View shadowContent = getView().findViewById(
				R.id.frag_content_decals);

		if (shadowContent != null) {
			ThemeManager.getInstance().applyTheme(getActivity(), shadowContent,
					"MAIN_MENUBAR_SHADOW");
		}
	}

	/**
	 * Stores the element whose key names the field being edited; selected replaces any selection
	 * restored from saved state.
	 */
	public void setData(Element elem, ArrayList<String> selected) {

		this.dataSource = elem;
		currentField = elem.getKey();
		settings = elem.getStyle();

		selectedItems = selected;
	}

	private void buildList() {

		// Removes the list from an earlier event, so repeated registries do not stack lists.
		contentView.removeAllViews();

		listView = new ListView(getActivity());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(params);

		contentView.addView(listView);

		// With selection enabled, mode 0 or 2 gives multiple choice; mode 1, or any mode with
		// selection disabled, gives single choice.
		if (settings.enabled && (settings.getMode() > 1 || settings.getMode() == 0)) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// Rows take the clicks instead of focusable child views inside them.
			listView.setItemsCanFocus(false);
		} else {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		listView.setFastScrollEnabled(true);
		listView.postDelayed(new ScrollToTopTask(this), 100);

		// Must run before notifyDataSetChanged, because it creates the adapter.
		loadAdapter();

		adapter.notifyDataSetChanged();

		setupButtons();
	}

	private void setupButtons() {

		ImageButton topA = (ImageButton) topBar
				.findViewById(R.id.button_top_a);
		ImageButton topB = (ImageButton) topBar
				.findViewById(R.id.button_top_b);

		ImageButton botA = (ImageButton) bottomBar
				.findViewById(R.id.button_bot_a);
		ImageButton botB = (ImageButton) bottomBar
				.findViewById(R.id.button_bot_b);

		// Tags drive onClick: 0 clears, 1 selects all, 2 dismisses and 3 hands the selection back.
		if (dataSource.getStyle().enabled) {

			// The tags set below drive onClick.
			topA.setOnClickListener(this);
			styleButton(topA, "MAIN_MENUBAR_BUTTON");
			topA.setTag(Integer.valueOf(0));

			topB.setOnClickListener(this);
			styleButton(topB, "MAIN_MENUBAR_BUTTON");
			topB.setTag(Integer.valueOf(1));

			botA.setOnClickListener(this);
			styleButton(botA, "MAIN_MENUBAR_BUTTON");
			// The icon theme scope is the registry name plus DIALOG; a registry named Main gives
			// MainDIALOG.
			botA.setImageDrawable(ThemeManager.getInstance().getIconDrawable(
					getActivity(), "ICON_X",
					appData.getName() + "DIALOG"));

			botA.setTag(Integer.valueOf(2));

			botB.setOnClickListener(this);
			styleButton(botB, "MAIN_MENUBAR_BUTTON");
			botB.setImageDrawable(ThemeManager.getInstance().getIconDrawable(
					getActivity(), "ICON_TICK",
					appData.getName() + "DIALOG"));
			botB.setTag(Integer.valueOf(3));

		} else {

			// Selection is disabled, so all four bar buttons leave the layout and only the list
			// remains.
			botA.setVisibility(View.GONE);
			botB.setVisibility(View.GONE);
			topA.setVisibility(View.GONE);
			topB.setVisibility(View.GONE);
		}
	}

	/**
	 * Click Listener
	 */
	@Override
	public void onClick(View v) {
		// Only the four visible buttons registered in setupButtons call this, each carrying the
		// tag it set.
		Integer i = (Integer) v.getTag();

		if (i == 0) {
			adapter.clearSelection(listView);
		} else if (i == 1) {
			adapter.selectAll(listView);
		} else if (i == 2) {
			dismiss();
		} else if (i == 3) {
			// the selected rows become the field's value in the editor that has the field
			FieldResult result = new FieldResult();
			result.fieldName = currentField;
			// Sends only the rows the adapter reports as selected, serialised to JSON by SqlUtils.
			result.value = SqlUtils.toJson2(adapter.getSelectedItems());
			BusProvider.getBus().post(result);
			dismiss();
		}
	}

	private void styleButton(ImageButton v, String styleTag) {

		ThemeManager.getInstance().applyTheme(getActivity(), v, styleTag);

		// The cast needs each button's direct parent to be a FrameLayout. Width and height then
		// come from the theme's menubar button sizes.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v
				.getLayoutParams();

		params.width = ThemeManager.getInstance().getDimensionReference(
				"MAIN_MENUBAR_BUTTON", "PROPERTY_SIZE_WIDTH");
		params.height = ThemeManager.getInstance().getDimensionReference(
				"MAIN_MENUBAR_BUTTON", "PROPERTY_SIZE_HEIGHT");

		v.setLayoutParams(params);

	}

	private void loadAdapter() {
		// If the first record's request code matches neither value, c stays null and the adapter
		// is given a null cursor.
		Cursor c = null;

		// Source type codes: table helper or content query
		if (settings.getFirstRecord().getRequestCode() == 457456) {

			SqliteTableHelper helper = new SqliteTableHelper(getActivity(),settings);
			c = helper.queryConfigured();
			
		} else if (settings.getFirstRecord().getRequestCode() == 74834581) {

			ContentQuery query = new ContentQuery(getActivity(), settings.getFirstRecord());
			c = query.query(settings.getFirstRecord().getWhere());
		}

		adapter = new DataListAdapter(appData, getActivity(), c, settings, toastCallback);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this));

		// Closes the cursor from an earlier load unless it is the same object, so at most one
		// stays open for onDestroyView to close.
		if (cursor != null && cursor != c) {
			cursor.close();
		}
		cursor = c;

	}

	/**
	 * With selection enabled, every click toggles its row. Otherwise only a click made while
	 * nothing is selected toggles, and firstPass turns false. For example, clicking row 2 then row
	 * 5 leaves only row 2 selected.
	 */
	void selectItem(View v, int position) {
		if (firstPass && dataSource.getStyle().enabled) {
			adapter.toggleSelection(position, v);
		} else if (firstPass && adapter.getSelectedCount() == 0) {
			firstPass = false;
			adapter.toggleSelection(position, v);
		}
	}

	@Override
	public void onDestroyView() {
		// Closes the cursor together with the list that displayed it; it is set to null so a later
		// close cannot repeat.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onStart() {

		super.onStart();
	}
}
