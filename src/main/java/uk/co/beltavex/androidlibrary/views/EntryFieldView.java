package uk.co.beltavex.androidlibrary.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.beltavex.androidlibrary.adapter.ContactSearchAdapter;
import uk.co.beltavex.androidlibrary.adapter.DataListAdapter;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.Element;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;

/**
 * Implements a text editor button and list view
 */
public final class EntryFieldView extends LinearLayout {
    private ImageButton editButton;
    /**
     * List of items in the list
     */
    ArrayList<DataMap> items = new ArrayList();
    /**
     * Layout container for holding the heading and rows
     */
    private LinearLayout listContainer;

    private AutoCompleteTextView textField;
    private Context context;
    /**
     * Temp storage for the button listener. Retrieves the row number
     * from the button tag and removes it from the underlying items
     * and refreshes the view
     */
    private View.OnClickListener removeListener = new RemoveEntryListener(this);
    /**
     * Listener for the edit button in button layout
     */
    private View.OnClickListener clickListener;
    private View.OnClickListener editClickListener;
    private int baseId;
    /**
     * Definition of the data set
     */
    private ViewDefinition fieldDefinition;
    private DataListAdapter listAdapter;
    ContactSearchAdapter suggestionAdapter;
    private Element definition;

    /**
     * Standard constructor
     *
     * @param context the context in which we are operating
     **/
    public EntryFieldView(Context context) {
        super(context, null);

        // a handler to return to the UI thread
        Handler mHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        setOrientation(VERTICAL);
    }

    /**
     * Initialise the view
     *
     * @param context    current context
     * @param definition structure definition
     * @param baseId     the id to give to the view
     * @param listener   click listener for the button
     */
    public final void init(Context context, Element definition, int baseId, View.OnClickListener listener) {
        this.context = context;
        // The style of the element serves as the field definition for the list adapter and the
        // suggestion search column.
        this.fieldDefinition = definition.getStyle();
        this.definition = definition;
        items = new ArrayList<>();
        this.baseId = baseId;
        // The view and its text field take ids offset from baseId. For example, baseId 100 gives
        // 109 for this view and 122 for the text field.
        setId(baseId + 9);

        // This is stored before the layout is built, because buildButtonLayout attaches it to its
        // button.
        clickListener = listener;

        // create the linear layout inside the FrameLayout
        listContainer = new LinearLayout(this.context);
        // put the listview layout into the Frame
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
        listContainer.setLayoutParams(params);

        listContainer.setOrientation(VERTICAL);
        ThemeManager.getInstance().applyTheme(this.context, listContainer, "FIELD_LISTVIEW_CONTAINER");
        addView(listContainer);

        // set up the adapter
        listAdapter = new DataListAdapter(null, context, items, fieldDefinition, null);

        // The start index picks the layout. Any other value builds neither layout, which leaves
        // only the list container.
        int structure = definition.getStartIndex();

        // 76823523 = button layout, 7682323 = text layout
        if (structure == 76823523) {
            buildButtonLayout();
        } else if (structure == 7682323) {
            buildTextLayout();
        }

        updateVisibility();
    }

    /**
     * Build the layout for the editText
     */
    private void buildTextLayout() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout layoutContainer = new LinearLayout(this.context);
        layoutContainer.setLayoutParams(params);
        layoutContainer.setOrientation(VERTICAL);

        // now add the auto complete text view
        textField = new AutoCompleteTextView(this.context);
        LayoutParams paramsT = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsT.weight = 1.0f;
        textField.setLayoutParams(paramsT);
        ThemeManager.getInstance().applyTheme(this.context, textField, "FIELD_EDITTEXT");

        // build the adaptor
        suggestionAdapter = new ContactSearchAdapter(this.context, null, 0);
        suggestionAdapter.configure(definition.getStyle());

        // get the first tag
        String column = fieldDefinition.getTagNames().get(0);
        suggestionAdapter.setSearchField(column);
        textField.setAdapter(suggestionAdapter);

        /**
         * Set the id to provide a handle to access items when we scan the view
         */
        textField.setId(baseId + 22);

        /**
         * Handle the click on a suggestion
         */
        textField.setOnItemClickListener(new SuggestionClickListener(this));
        textField.setHint(this.definition.getLabelText());

        // The add button exists only when the element is active. The three checks below must keep
        // the same condition, or editButton is used while null.
        if (this.definition.active) {
            // get the add button
            editButton = new ImageButton(this.context);
            String iconName = this.definition.getKeys().get(0);
            // set the image resource
            editButton.setImageDrawable(ThemeManager.getInstance().getIconDrawable(this.context, iconName, "EDITOR"));
            // scale the image to fit
            editButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // position it in the top center of the frame; as wide as the bars' buttons, so its
            // icon shows at their size
            int width = ThemeManager.getInstance().getDimensionReference("MAIN_MENUBAR_BUTTON", "PROPERTY_SIZE_WIDTH");
            int height = ThemeManager.getInstance().getDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT");
            LayoutParams paramsB = new LayoutParams(width, height);
            paramsB.gravity = Gravity.CENTER_HORIZONTAL;
            editButton.setLayoutParams(paramsB);

            editClickListener = new AddButtonListener(this);
            editButton.setOnClickListener(editClickListener);
        }

        layoutContainer.addView(textField);

        if (this.definition.active) {
            layoutContainer.addView(editButton);
        }

        if (this.definition.active) {
            ThemeManager.getInstance().applyTheme(this.context, editButton, "MAIN_MENUBAR_BUTTON");
        }

        addView(layoutContainer);
    }

    /**
     * Button style
     */
    private void buildButtonLayout() {
        // The whole view turns horizontal so the button sits beside the list. The list has weight
        // 1 and fills the rest, while the button keeps its themed fixed size with weight 0.
        setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1f);

        editButton = new ImageButton(this.context);
        String iconName = this.definition.getKeys().get(0);
        // set the image resource
        editButton.setImageDrawable(ThemeManager.getInstance().getIconDrawable(this.context, iconName, "EDITOR"));
        // scale the image to fit
        editButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int width = ThemeManager.getInstance().getDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_WIDTH");
        int height = ThemeManager.getInstance().getDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT");
        LayoutParams params2 = new LayoutParams(width, height);
        params2.weight = 0;
        editButton.setLayoutParams(params2);

        editButton.setTag(this.definition);
        editButton.setOnClickListener(clickListener);

        // The empty list is at least as tall as a normal button, so the row keeps its height with
        // no items.
        listContainer.setMinimumHeight(ThemeManager.getInstance().getDimension("DIMEN_BUTTON_HEIGHT_NORMAL"));

        // left handed users get the button at the start
        SecurePreferences.getInstance();
        // Only "LEFT" puts the button before the list. Any other value, or a missing preference,
        // puts it after.
        if ("LEFT".equals(SecurePreferences.getString("UI_HANDED"))) {
            addView(editButton, 0);
        } else {
            addView(editButton);
        }


        ThemeManager.getInstance().applyTheme(this.context, editButton, "FIELD_BUTTON");

        ThemeManager.getInstance().applyMargins(this.editButton, "FIELD_BUTTON");
    }

    /**
     * Add an entry if it doesn't exist already
     *
     * @param datum a datum row
     */
    public final void addItem(DataMap datum) {
        // A nonzero getZero caps the item count, and 0 means no cap. For example, with a cap of 5,
        // a sixth item is rejected with a toast.
        if (definition.getZero() != 0) {
            if (items.size() >= definition.getZero()) {
                android.widget.Toast.makeText(context, "Limit Reached", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // run through the existing and check
        if (containsValue(datum, items, definition.getStyle().getFirstRecord().getExtra()) == true) {
            android.widget.Toast.makeText(context, "Already added", Toast.LENGTH_SHORT).show();
            return;
        }

        items.add(datum);
        refreshAfterAdd();
    }

    /**
     * Used to scan the existing list of rows and compare
     * the key field
     *
     * @param row      the row to check
     * @param existing an array of existing rows
     * @param key      the key field
     * @return true if the existing list contains a matching field
     */
    private static boolean containsValue(DataMap row, ArrayList<DataMap> existing, String key) {
        boolean contains = false;
        for (DataMap d : existing) {
            // The scan stops at the first row with an equal value in the key column.
            if (d.getString(key).contentEquals(row.getString(key))) {
                contains = true;
                return contains;
            }
        }

        return contains;
    }

    /**
     * Populate
     * This sets up the list of items from a JSON string
     *
     * @param v the string
     */
    public final void setValue(String v) {
        // Null or empty input leaves the current items unchanged.
        if (v == null  ) return;
        if (v.length() == 0) return;

        ArrayList<DataMap> maps = SqlUtils.fromJsonRows(v);
        boolean truncated = false;
        // check the limit
        int original = maps.size();

        // now apply default count
        if (this.definition.getDefaultCount() > 0) {
            // A positive getDefaultCount keeps only the first N rows. For example, 7 rows with a
            // count of 5 lose the last 2.
            if (original > this.definition.getDefaultCount()) {
                android.widget.Toast.makeText(context, "Limit Reached. Removed Entries!", Toast.LENGTH_SHORT).show();
                while (maps.size() > this.definition.getDefaultCount()) {
                    // remove entries
                    maps.remove(maps.size() - 1);
                }
                truncated = true;
            }
        }

        // repopualte
        this.items.clear();
        this.items.addAll(maps);

        // refresh the display
        this.listContainer.removeAllViews();
        this.rebuildRows();
        this.updateVisibility();
        if (truncated) {
            refresh();
        }
    }

    /**
     * Method to reconfigure the view after the list has been updated
     * externally
     */
    private void refreshAfterAdd() {
        // refresh the rows only
        this.listContainer.removeAllViews();
        this.rebuildRows();
        this.updateVisibility();
        refresh();
    }

    /**
     * Commit the editText to the items list
     *
     * @return true if there were no validation errors on the committed data
     */
    final boolean commitText() {
        boolean committed = true;
        String v = textField.getText().toString();
        // Blank text counts as a successful commit and adds nothing.
        if (v.trim().length() == 0) return committed;
        // insert a new Datum at the begining of the list
        // check the limit and add if allowed
        int c = items.size();
        if (definition.getDefaultCount() > 0) {
            // At the limit the text stays in the field and the commit fails.
            if (c == definition.getDefaultCount()) {
                android.widget.Toast.makeText(context, "Limit Reached", Toast.LENGTH_SHORT).show();
                committed = false;
                return committed;
            }
        }

        // validate the value
        if (definition.getDisplayName() != null) {
            // validate
            Pattern e = Pattern.compile(definition.getDisplayName());
            Matcher m = e.matcher(v);
            if (!e.matcher(v).matches()) {
                committed = false;
                return committed;
            }
        }

        // insert the item
        DataMap d = new DataMap();
        // The untrimmed text is stored under the column named by getBgColor().
        d.put(this.definition.getBgColor(), v);
        // we have the value in the map
        // now insert a datum (the first entry in the list)
        ArrayList<DataMap> tmp = new ArrayList<>();
        tmp.addAll(items);
        items.clear();
        items.add(d);
        items.addAll(tmp);
        // force a rebuild
        rebuildRows();
        refresh();

        // clear the field and refresh
        textField.setText("");
        return committed;
    }

    /**
     * Commits pending text if required and serialises the items
     *
     * @return JSON string, or null if there are no items or the text failed to validate
     */
    public final String getValue() {
        String value = null;

        // When hasSelectable is set, pending text is committed first, so calling this can add an
        // item and clear the field. If that text fails to validate, the result is null.
        if (this.definition.hasSelectable == true) {
            // force a commit of the edit text before returning the list
            if (commitText() == false) {
                // the selected row failed to validate
                return value;
            }
        }

        // data is valid so far
        // return the serialised data
        ArrayList<DataMap> data = new ArrayList<>();
        if (items != null && items.size() > 0) {
            data.addAll(items);
        }

        // With no items the result is null, unlike ListEditorView.serialize, which returns an
        // empty string.
        if (data.size() > 0) {
            SqlUtils e = new SqlUtils(this.context);
            value = SqlUtils.toJson2(data);
        }

        return value;
    }

    /**
     * Must be called after updating the array
     */
    public final void refresh() {
        updateVisibility();
    }

    /**
     * Create and add row views
     */
    public final void rebuildRows() {
        // Zap all the rows from the existing
        // contact list
        this.listContainer.removeAllViews();
        // rebuild the datalist
        this.listAdapter.notifyDataSetChanged();

        this.listAdapter.getCount();
        // For each row create the row

        for (int i = 0; i < this.listAdapter.getCount(); i++) {
            LinearLayout row = new LinearLayout(this.context);
            row.setOrientation(HORIZONTAL);
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            View view = this.listAdapter.getView(i, null, null);
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
            row.addView(view);

            // add the delete button
            ImageButton delete = new ImageButton(this.context);
            LayoutParams params = new LayoutParams(ThemeManager.getInstance().getDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_WIDTH"), ThemeManager.getInstance().getDimensionReference("FIELD_BUTTON", "PROPERTY_SIZE_HEIGHT"));
            params.gravity = Gravity.CENTER_VERTICAL;
            delete.setLayoutParams(params);
            // create a delete button
            delete.setImageDrawable(ThemeManager.getInstance().getIconDrawable(this.context, "ICON_X", "FIELD_LISTVIEW_BUTTON"));
            delete.setScaleType(ImageView.ScaleType.FIT_CENTER);
            delete.setOnClickListener(this.removeListener);
            // The delete tag is the row position, which RemoveEntryListener uses as the index into
            // items.
            delete.setTag(i);
            row.addView(delete);
            this.listContainer.addView(row);
            ThemeManager.getInstance().applyTheme(context, delete, "FIELD_LISTVIEW_BUTTON");

            // add a divider if required and not the final item
            if (ThemeManager.getInstance().getDimensionReference("FIELD_LISTVIEW_DIVIDER", "PROPERTY_SIZE_HEIGHT") > 0 && i < this.listAdapter.getCount() - 1) {
                listContainer.addView(createDivider());
            }

        }
        updateVisibility();
    }

    /**
     * Update the visibility of the components
     */
    private void updateVisibility() {
        // The button layout never hides the list. Other layouts make an empty list INVISIBLE,
        // which still keeps its space, and show it again once it has items.
        if (definition.getStartIndex() != 76823523) {
            if (items.size() == 0) {
                listContainer.setVisibility(4);
            } else {
                listContainer.setVisibility(0);
            }
        }
    }

    /**
     * Create a horizontal divider
     *
     * @return a View
     */
    private View createDivider() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ThemeManager.getInstance().getDimensionReference("FIELD_LISTVIEW_DIVIDER", "PROPERTY_SIZE_HEIGHT"));
        View v = new View(context);
        v.setLayoutParams(lp);

        // set the bg color of the divider
        ThemeManager.getInstance().applyTheme(context, v, "FIELD_LISTVIEW_DIVIDER");

        return v;
    }

}
