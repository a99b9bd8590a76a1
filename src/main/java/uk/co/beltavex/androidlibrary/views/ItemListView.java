/*
 * Shows a list of data rows above a bar of icon buttons, driven by an Element model. init builds
 * the row container, then adds one button per model key whose clicks go to the caller's listener,
 * and loads the row layout and binder from the model's config. setItems replaces the data and
 * refresh inflates and binds one layout per item, with dividers between rows. When the model's
 * hasMargin is set, each row also gets a remove button handled by ItemRemoveListener. fireChange
 * reports the model to the change callback.
 */
package uk.co.beltavex.androidlibrary.views;

import android.content.Context;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.adapter.ContactRowBinder;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.Element;
import uk.co.beltavex.androidlibrary.model.ViewConfig;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.R;

public final class ItemListView extends LinearLayout {
	private Context								context			= null;
	private Element								model			= null;
	private Callback							changeCallback	= null;
	private View.OnClickListener				clickListener	= null;
	private ContactRowBinder					binder			= null;
	private ViewConfig							schema			= null;
	/**
	 * Package-visible so that ItemRemoveListener can remove entries before it calls refresh.
	 */
	ArrayList<DataMap>							items			= new ArrayList<DataMap>();
	private int									layoutId		= 0;
	private LinearLayout						listContainer	= null;
	/**
	 * One instance serves every remove button; each button's tag holds its row index.
	 */
	private android.view.View.OnClickListener	removeListener	= new ItemRemoveListener(this);

	public ItemListView(final Context context) {
		super(context, null);
		this.context = context;
		this.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Must run before setItems or refresh, because it creates the binder, the container and the
	 * layout id those methods use. The list container is added before the button bar, so the
	 * buttons sit below the rows. The view id is idbase plus 9.
	 */
	public final void init(final Context context, final Element element, final int idbase, final Callback change, final android.view.View.OnClickListener clickListener) {
		this.context = context;
		this.binder = new ContactRowBinder();
		this.binder.setTemplate(context, element.getConfig());
		this.model = element;
		this.items = new ArrayList<DataMap>();
		this.changeCallback = change;
		this.setId(idbase + 9);
		this.clickListener = clickListener;
		this.listContainer = new LinearLayout(this.context);
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		this.listContainer.setLayoutParams(params);
		this.listContainer.setOrientation(LinearLayout.VERTICAL);
		ThemeManager.getInstance().applyTheme(this.context, this.listContainer, "FIELD_LISTVIEW_CONTAINER");
		this.addView(this.listContainer);
		this.setOrientation(LinearLayout.VERTICAL);
		buildButtons();
		this.schema = element.getConfig();
		this.layoutId = ThemeManager.getInstance().getLayoutId(this.schema.getTitle());
		updateVisibility();
	}

	/**
	 * Creates one button per model key, with its icon chosen by that key. Each button carries the
	 * model's own key under TAG_FIELD and the value at the same index under TAG_CLICK, so the
	 * shared click listener can tell the field and the action apart.
	 */
	private void buildButtons() {
		final LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.RIGHT;
		this.listContainer.setMinimumHeight(ThemeManager.getInstance().getDimensionOrZero("DIMEN_BUTTON_HEIGHT_NORMAL"));
		final ArrayList<String> keys = this.model.getKeys();
		final ArrayList<Object> values = this.model.getValues();
		final LinearLayout buttonlayout = new LinearLayout(this.context);
		buttonlayout.setOrientation(LinearLayout.HORIZONTAL);
		final SecurePreferences prefs = SecurePreferences.getInstance();
		// A left-handed preference moves the bar to the left; otherwise it stays on the right.
		if (prefs.getString("UI_HANDED").equalsIgnoreCase("LEFT")) {
			buttonParams.gravity = Gravity.LEFT;
		} else {
			buttonParams.gravity = Gravity.RIGHT;
		}
		buttonlayout.setLayoutParams(buttonParams);
		for (int i = 0; i < keys.size(); i++) {
			final ImageButton ib = new ImageButton(this.context);
			final String key = this.model.getKeys().get(i);
			ib.setImageDrawable(ThemeManager.getInstance().getIconDrawable(this.context, key, "EDITOR"));
			ib.setScaleType(ScaleType.CENTER_INSIDE);
			final int width = ThemeManager.getInstance().getDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_WIDTH");
			final int height = ThemeManager.getInstance().getDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT");
			final LinearLayout.LayoutParams lps = new LayoutParams(width, height);
			lps.weight = 0;
			ib.setLayoutParams(lps);
			ib.setTag(R.id.TAG_FIELD, this.model.getKey());
			ib.setTag(R.id.TAG_CLICK, values.get(i));
			ib.setOnClickListener(this.clickListener);
			buttonlayout.addView(ib);
			ThemeManager.getInstance().applyTheme(this.context, ib, "FIELD_BUTTON");
			ThemeManager.getInstance().applyMargins(ib, "FIELD_BUTTON");
		}
		this.addView(buttonlayout);
	}

	/**
	 * An end index of 0 means no cap. Otherwise extra items are dropped from the end of the
	 * caller's own list: 5 items with end index 3 keep the first 3, and the list that was passed
	 * in shrinks as well. The kept items are then copied into this view's list and the rows are
	 * rebuilt.
	 */
	public final void setItems(final ArrayList<DataMap> items) {
		if (this.model.getEndIndex() != 0 && items.size() > this.model.getEndIndex()) {
			while (items.size() > this.model.getEndIndex()) {
				items.remove(items.size() - 1);
			}
		}
		this.items.clear();
		this.items.addAll(items);
		this.listContainer.removeAllViews();
		refresh();
	}

	/**
	 * Updates visibility first, so the callback sees the list container in its new state. The
	 * Message carries only the model.
	 */
	public final void fireChange() {
		updateVisibility();
		final Message message = new Message();
		message.obj = this.model;
		this.changeCallback.handleMessage(message);
	}

	/**
	 * Hides the container while there are no items and shows it otherwise. When the model's start
	 * index equals the fixed constant compared here, visibility is left as it is. INVISIBLE keeps
	 * the container's space in the layout.
	 */
	private void updateVisibility() {
		if (this.model.getStartIndex() != 76823523) {
			if (this.items.size() == 0) {
				this.listContainer.setVisibility(View.INVISIBLE);
			} else {
				this.listContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Serializes the current items to JSON; the views are not read.
	 */
	public final String joinItems() {
		return SqlUtils.toJson2(this.items);
	}

	/**
	 * Rebuilds every row from items on each call, so the remove-button tags always match positions
	 * in the current list. Rows are inflated from the layout id found in init and filled by the
	 * binder.
	 */
	public final void refresh() {
		final LayoutInflater inflater = LayoutInflater.from(this.context);
		this.listContainer.removeAllViews();

		for (int i = 0; i < this.items.size(); i++) {
			final DataMap item = this.items.get(i);
			final View row = inflater.inflate(this.layoutId, null);
			this.binder.bindRow(item, this.schema, row);
			// When hasMargin is set, each row is wrapped together with a remove button tagged with
			// the row's index.
			if (this.model.hasMargin) {
				final View wrap = wrapWithRemove(row, i);
				this.listContainer.addView(wrap);
			} else {
				this.listContainer.addView(row);
			}

			// Dividers go only between rows, never after the last one.
			if (i < this.items.size() - 1) {
				this.listContainer.addView(createDivider());
			}
		}
		updateVisibility();
	}

	/**
	 * The row takes weight 1 to fill the width, which leaves the themed size for the button. A
	 * left-handed preference puts the button before the row, at index 0; otherwise it goes after
	 * the row.
	 */
	private View wrapWithRemove(final View row, final int index) {
		final LinearLayout parent = new LinearLayout(this.context);
		parent.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		row.setLayoutParams(params);
		parent.addView(row);
		final ImageButton ib = new ImageButton(this.context);
		params = new LayoutParams(ThemeManager.getInstance().getDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_WIDTH"), ThemeManager.getInstance().getDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT"));
		ib.setLayoutParams(params);
		ib.setImageDrawable(ThemeManager.getInstance().getIconDrawable(this.context, "ICON_X", "FIELD_LISTVIEW_BUTTON"));
		ib.setScaleType(ScaleType.CENTER_INSIDE);
		ib.setOnClickListener(this.removeListener);
		ib.setTag(index);
		final SecurePreferences prefs = SecurePreferences.getInstance();
		if (prefs.getString("UI_HANDED").equalsIgnoreCase("LEFT")) {
			parent.addView(ib, 0);
		} else {
			parent.addView(ib);
		}
		ThemeManager.getInstance().applyTheme(this.context, ib, "FIELD_LISTVIEW_BUTTON");
		return parent;
	}

	private View createDivider() {
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, ThemeManager.getInstance().getDimensionReference("FIELD_LISTVIEW_DIVIDER", "PROPERTY_SIZE_HEIGHT"));
		final View divider = new View(this.context);
		divider.setLayoutParams(params);
		ThemeManager.getInstance().applyTheme(this.context, divider, "FIELD_LISTVIEW_DIVIDER");
		return divider;
	}

	/**
	 * True once the item count reaches the end index: with end index 3, three items return true
	 * and two return false.
	 */
	public final boolean isFull() {
		return this.items.size() >= this.model.getEndIndex();
	}
}
