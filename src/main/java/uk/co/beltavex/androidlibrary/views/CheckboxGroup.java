/*
 * Shows a vertical list of rows, each a theme-styled label beside a toggle, built from the model's
 * entry titles and keys. The states array mirrors which rows are on. Row clicks and toggle changes
 * both update it, recolor the label between the theme's normal and active colors, and pass the
 * model to the callback in a Message. setSelected reads a JSON list of keys to check rows, and
 * getSelected writes the checked keys back as JSON. init must run before any other method, because
 * it builds the arrays those methods index into.
 */
package uk.co.beltavex.androidlibrary.views;

import android.content.Context;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.model.Element;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.R;

public final class CheckboxGroup extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Source of the entry titles and keys, and also the object sent to the callback on each
	 * change.
	 */
	private Element				model		= null;
	private Context				context		= null;
	private int					normalColor	= -1;
	private int					activeColor	= -1;
	private int					idBase		= 0;
	private ArrayList<String>	titles		= null;
	private ArrayList<String>	values		= null;
	private Callback			callback	= null;
	private ToggleButton[]		toggles		= null;
	/**
	 * Holds one entry per row, 1 when checked and 0 when not; getSelected reads only this array,
	 * not the toggles.
	 */
	private int[]				states		= null;
	private TextView[]			labelViews	= null;
	private SqlUtils			helper		= null;

	public CheckboxGroup(final Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Stores the model, id base and callback, sets up the vertical container, then builds every
	 * row. The callback must be non-null, because each state change calls it.
	 */
	public final void init(final Element model, final int baseAppId, final Callback callback) {
		this.model = model;
		this.idBase = baseAppId;
		this.callback = callback;
		final LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setMinimumHeight(50);
		this.setLayoutParams(params);
		this.setOrientation(LinearLayout.VERTICAL);
		new LinearLayout(this.context);
		buildItems();
	}

	/**
	 * Parses the JSON list and checks each row whose key matches. Keys not among the values are
	 * skipped, and rows already checked stay checked. Each setChecked that changes a toggle runs
	 * onCheckedChanged, so states and label colors follow.
	 */
	public final void setSelected(final String value) {
		if (this.helper == null) {
			this.helper = new SqlUtils(this.context);
		}
		final ArrayList<String> values = SqlUtils.fromJsonList(value);
		for (final String val : values) {
			final int index = this.values.indexOf(val);
			if (index != -1) {
				this.toggles[index].setChecked(true);
			}
		}
	}

	/**
	 * The arrays are sized from the titles and created only while still null. When the model has
	 * no keys, the titles double as keys, so titles ["Red","Blue"] store "Red" or "Blue" as
	 * selected values.
	 */
	private void buildItems() {
		this.titles = this.model.getEntryValues();
		this.values = this.model.getEntryKeys();
		if (this.states == null) {
			this.states = new int[this.titles.size()];
		}
		if (this.toggles == null) {
			this.toggles = new ToggleButton[this.titles.size()];
		}
		if (this.labelViews == null) {
			this.labelViews = new TextView[this.titles.size()];
		}
		if (this.values == null || this.values.size() == 0) {
			this.values = this.titles;
		}

		final ThemeManager instance = ThemeManager.getInstance();
		this.normalColor = instance.getTextColorState("FIELD_CHECKBOX_TEXT", "STATE_NORMAL");
		this.activeColor = instance.getTextColorState("FIELD_CHECKBOX_TEXT", "STATE_ACTIVE");

		// Adds a divider between rows but not after the last, so three titles give row, divider,
		// row, divider, row.
		for (int i = 0; i < this.titles.size(); i++) {
			final String title = this.titles.get(i);
			@SuppressWarnings("unused")
			final String value = this.values.get(i);
			final View row = createRow(i, title);
			this.addView(row);
			if (i < this.titles.size() - 1) {
				final FrameLayout divider = createDivider();
				this.addView(divider);
			}
		}

	}

	private FrameLayout createDivider() {
		int height = ThemeManager.getInstance().getDimensionReference("FIELD_POPUP_DIVIDER", "PROPERTY_SIZE_HEIGHT");
		// A theme height of 0 falls back to 15 pixels.
		if (height == 0) {
			height = 15;
		}
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		final FrameLayout divider = new FrameLayout(this.context);
		divider.setLayoutParams(params);
		ThemeManager.getInstance().applyTheme(this.context, divider, "FIELD_POPUP_DIVIDER");
		return divider;
	}

	/**
	 * Builds one horizontal row. The row and its toggle both carry the row index as their tag,
	 * which is how onClick and onCheckedChanged find the matching array slots.
	 */
	private View createRow(final int i, final String title) {
		final LayoutParams params;
		final LinearLayout row = new LinearLayout(this.context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) this.context.getResources().getDimension(R.dimen.button_height_normal));
		row.setLayoutParams(params);
		row.setTag(i);
		row.setOnClickListener(this);

		final TextView labelText = new TextView(this.context);
		labelText.setTextColor(this.normalColor);
		labelText.setText(title);
		ThemeManager.getInstance().applyTheme(this.context, labelText, "FIELD_CHECKBOX_TEXT");
		this.labelViews[i] = labelText;
		final LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		labelParams.gravity = Gravity.CENTER_VERTICAL;
		labelText.setLayoutParams(labelParams);

		final ToggleButton box = new ToggleButton(this.context);
		// Background and texts are cleared, so the toggle shows only what the FIELD_CHECKBOX theme
		// applies at the end of this method.
		box.setBackgroundDrawable(null);
		box.setText(null);
		box.setTextOn(null);
		box.setTextOff(null);
		box.setTag(i);
		box.setOnCheckedChangeListener(this);
		// The id is the id base plus a fixed offset plus the row index, so the toggles in one
		// group get distinct, consecutive ids.
		box.setId(this.idBase + 8458 + i);
		final LinearLayout.LayoutParams boxParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		boxParams.gravity = Gravity.CENTER_VERTICAL;
		box.setLayoutParams(boxParams);
		box.setTag(i);
		this.toggles[i] = box;
		final SecurePreferences prefs = SecurePreferences.getInstance();
		final String uiHandedness = prefs.getString("UI_HANDED");
		// A left-handed preference puts the toggle first and right-aligns the label text. Any
		// other value, including none, keeps the label before the toggle.
		if ("LEFT".equalsIgnoreCase(uiHandedness)) {
			labelText.setGravity(Gravity.RIGHT);
			row.addView(box);
			row.addView(labelText);
			
		} else {
			row.addView(labelText);
			row.addView(box);
		}
		ThemeManager.getInstance().applyTheme(this.context, box, "FIELD_CHECKBOX");
		return row;
	}

	@Override
	public final void onClick(final View v) {
		// A row click flips the toggle in code, using the row's tag as the index into toggles,
		// states and labelViews.
		final int i = (Integer) v.getTag();
		final ToggleButton box = this.toggles[i];
		if (box.isChecked()) {
			this.states[i] = 0;
			box.setChecked(false);
			this.labelViews[i].setTextColor(this.normalColor);
		} else {
			this.states[i] = 1;
			box.setChecked(true);
			this.labelViews[i].setTextColor(this.activeColor);
		}
		notifyChanged();
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// Runs when setSelected or onClick changes the toggle in code, not only on direct taps.
		final int i = (Integer) buttonView.getTag();
		if (isChecked) {
			this.states[i] = 1;
			this.labelViews[i].setTextColor(this.activeColor);
		} else {
			this.states[i] = 0;
			this.labelViews[i].setTextColor(this.normalColor);
		}
		notifyChanged();
	}

	/**
	 * Sends a new Message whose obj is the model. The receiver gets no index or value, so it must
	 * call getSelected to read the new selection.
	 */
	private void notifyChanged() {
		final Message message = new Message();
		message.obj = this.model;
		this.callback.handleMessage(message);

	}

	/**
	 * Collects the keys of rows with state 1, in row order: states [1,0,1] with keys [a,b,c] give
	 * the JSON of [a,c]. With nothing checked it returns an empty string, not an empty JSON list.
	 */
	public final String getSelected() {
		final ArrayList<String> values = new ArrayList<String>();
		for (int i = 0; i < this.titles.size(); i++) {
			if (this.states[i] == 1) {
				values.add(this.values.get(i));
			}
		}
		if (this.helper == null) {
			this.helper = new SqlUtils(this.context);
		}
		return values.size() == 0 ? "" : SqlUtils.stringsToJson(values);
	}

}
