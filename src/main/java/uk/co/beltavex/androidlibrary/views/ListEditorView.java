package uk.co.beltavex.androidlibrary.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.adapter.ContactRowBinder;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.Element;
import uk.co.beltavex.androidlibrary.model.ViewConfig;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

/**
 * Implements a text editor button and list view
 *
 */
public final class ListEditorView extends LinearLayout {
    private ImageButton editButton;
    /**
     * List of items in the list
     */
    ArrayList<DataMap> items = new ArrayList();
    /**
     * Layout container for holding the rows
     */
    private LinearLayout listContainer;
    /**
     * Adapter that performs binding of values into the list
     */
    private ContactRowBinder adapter;
    /**
     * Listener for clicks on the item list
     */
    private View.OnClickListener itemClickListener;
    /**
     * Current context
     */
    private Context context;
    /**
     * Definition of the panel
     */
    Element definition;

    /**
     * Standard constructor
     *
     * @param context the context in which we are operating
     **/
    public ListEditorView(Context context) {
        // The constructor only sets up the listener and orientation. init must run before refresh,
        // setItems or addItem, because they use listContainer and definition, which init sets.
        super(context, null);

        // a handler to return to the UI thread
        Handler mHandler = new Handler(Looper.getMainLooper());
        // One listener is shared by every row's edit and delete buttons. It tells them apart by
        // the position and command tags set in createActionButtons.
        itemClickListener = new ItemButtonListener(this);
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
        setOrientation(VERTICAL);

        this.context = context;

        this.definition = definition;
        items = new ArrayList<>();

        // The view id is offset from baseId, so baseId 100 gives the id 109.
        setId(baseId + 9);

        // create the linear layout inside the FrameLayout
        listContainer = new LinearLayout(this.context);
        // put the listview layout into the Frame
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listContainer.setLayoutParams(params);

        listContainer.setOrientation(VERTICAL);
        ThemeManager.getInstance().applyTheme(this.context, listContainer, "FIELD_LISTVIEW_CONTAINER");
        addView(listContainer);


        editButton = new ImageButton(this.context);
        // The first key of the definition names the editor icon, so getKeys must not be empty.
        String iconName = this.definition.getKeys().get(0);
        // set the image resource
        editButton.setImageDrawable(ThemeManager.getInstance().getIconDrawable(this.context, iconName, "EDITOR"));
        // scale the image to fit
        editButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // position it in the top center of the frame
        LayoutParams paramsB = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsB.gravity = Gravity.CENTER_HORIZONTAL;
        editButton.setLayoutParams(paramsB);

        editButton.setTag(this.definition);
        editButton.setOnClickListener(new PopupClickListener(this));

        // Keeps the row area 50 pixels tall even when there are no items, so the button does not
        // jump up against the top edge.
        listContainer.setMinimumHeight(50);

        addView(editButton);
        ThemeManager.getInstance().applyTheme(this.context, editButton, "FIELD_LISTVIEW_BUTTON");
    }

    /**
     * Set the items in the view. This replaces any that exist
     *
     * @param items list of row maps
     */
    public final void setItems(ArrayList<DataMap> items) {
        // Copies the caller's rows into the list this view owns instead of keeping the caller's
        // list.
        this.items.clear();
        this.items.addAll(items);
        refresh();
    }

    /**
     * Must be called after updating the underlying items array
     */
    public final void refresh() {
        // refresh the rows
        if (adapter == null) {
            // The binder is created on the first refresh and reused by every later refresh.
            adapter = new ContactRowBinder(context);
        }

        // delete any existing list rows
        listContainer.removeAllViews();


        // Each row's type is read from the column named by definition.getState(). The special
        // entry for that type supplies the row's view config, so every item needs a type that has
        // a special entry.
        for (int i = 0; i < items.size(); i++) {
            // get the row definition
            String type = items.get(i).getString(definition.getState());
            ViewConfig eRow = this.definition.getSpecialEntry(type).getTopLeftC();


            listContainer.addView(createRow(i, items.get(i), eRow));
            // add a divider
            // skip for the last row
            if (i < items.size() - 1) {
                listContainer.addView(createDivider());
            }
        }
    }

    /**
     * Add a view for a row
     *
     * @param index the index of the row (0...)
     * @param row   the data for the row
     * @param eRow  the definition within a definition
     * @return a view with the row contents
     */
    private View createRow(int index, DataMap row, ViewConfig eRow) {
        // create a layout for the whole row. This is a linear layout with horizontal orientation
        LinearLayout rowContainer = new LinearLayout(context);
        rowContainer.setOrientation(HORIZONTAL);
        rowContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Context c = context;
        // inflate the layout named by the row definition

        LayoutInflater li = LayoutInflater.from(c);
        // The inflated layout is looked up by the name in eRow.getTitle(). It is inflated without
        // a parent, so its layout params are set explicitly below.
        View view = li.inflate(ThemeManager.getInstance().getLayoutId(eRow.getTitle()), null);

        // copy the data from the row into the view
        adapter.bindRow(row, eRow, view);

        // A weight of 1 lets the row content take all the width left over after the wrap-sized
        // action buttons.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));

        rowContainer.addView(view);

        rowContainer.addView(createActionButtons(index));

        return rowContainer;
    }

    /**
     * Creates the edit and delete buttons for a row
     *
     * @return a layout holding the buttons
     */
    private View createActionButtons(int index) {
        // The position tag is fixed when the row is built. refresh must run after every change to
        // items, or the tags point at the wrong rows.
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


        ImageButton buttonEdit = new ImageButton(context);
        buttonEdit.setImageDrawable(ThemeManager.getInstance().getIconDrawable(context,
                "ICON_PENCIL", "FIELD_LISTVIEW_BUTTON"));
        buttonEdit.setScaleType(ImageView.ScaleType.FIT_CENTER);
        buttonEdit.setOnClickListener(itemClickListener);
        // store the id of the item in the row
        buttonEdit.setTag(R.id.TAG_POSITION, index);
        // store the command (1 = edit)
        buttonEdit.setTag(R.id.TAG_CMD, 1);
        ll.addView(buttonEdit);
        ThemeManager.getInstance().applyTheme(context, buttonEdit, "FIELD_LISTVIEW_BUTTON");

        ImageButton buttonDelete = new ImageButton(context);
        buttonDelete.setImageDrawable(ThemeManager.getInstance().getIconDrawable(context,
                "ICON_X", "FIELD_LISTVIEW_BUTTON"));
        buttonDelete.setScaleType(ImageView.ScaleType.FIT_CENTER);
        buttonDelete.setOnClickListener(itemClickListener);
        // store the id of the item in the row
        buttonDelete.setTag(R.id.TAG_POSITION, index);
        // store the command (0 = remove)
        buttonDelete.setTag(R.id.TAG_CMD, 0);
        ll.addView(buttonDelete);
        ThemeManager.getInstance().applyTheme(context, buttonDelete, "FIELD_LISTVIEW_BUTTON");

        return ll;
    }

    /**
     * Create a horizontal divider
     *
     * @return a View
     */
    private View createDivider() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ThemeManager.getInstance().getDimensionReference("FIELD_LISTVIEW_DIVIDER", "PROPERTY_SIZE_HEIGHT"));
        View v = new View(context);
        v.setLayoutParams(lp);

        // set the bg color of the divider
        ThemeManager.getInstance().applyTheme(context, v, "FIELD_LISTVIEW_DIVIDER");

        return v;
    }

    /**
     * Add an item, replacing any existing item with the same uuid,
     * unless the limit for its type has been reached
     */
    public final void addItem(DataMap datum) {
        // protect against pre exiting entries and delete them
        // check the uuid
        int index = indexOfUuid(datum.getString("uuid"));
        // The item with the same uuid is removed before the limit check, so the item being
        // replaced is not counted against its type's limit. When it passes, the new item goes back
        // at the old position.
        DataMap previous = null;
        if (index != -1) {
            previous = items.remove(index);
        }


        if (!limitReached(datum)) {
            if (index != -1) {
                items.add(index, datum);
            } else {
                items.add(datum);
            }
            // refresh
            refresh();
        } else {
            if (previous != null) {
                items.add(index, previous);
            }
            android.widget.Toast.makeText(context, "Limit reached", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Serialise the items
     *
     * @return JSON string, or an empty string if there are no items
     */
    public final String serialize() {
        String v = "";
        // With no items the result is an empty string, not null and not an empty JSON array.
        if (items != null && items.size() > 0) {
            v = SqlUtils.toJson2(items);
        }
        return v;
    }

    /**
     * @return the count of items that have same type
     */
    private int countType(String type) {
        int c = 0;
        for (DataMap datum : items) {
            if (datum.getString(this.definition.getState()).contentEquals(type)) {
                c++;
            }
        }
        return c;
    }

    /**
     * Find the index of the item with the given uuid
     *
     * @param uuid the uuid of an item
     * @return the index or -1 if not found
     */
    private int indexOfUuid(String uuid) {
        int index = -1;

        // Only the first item with a matching uuid is found.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getString("uuid").contentEquals(uuid)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Check if the addition limit has been reached
     *
     * @param datum the item to add
     * @return true if no more items of this type may be added
     */
    private boolean limitReached(DataMap datum) {
        boolean b = false;
        String type = datum.getString(this.definition.getState());
        // count the items of this type
        int c = countType(type);
        // check the limit
        int specialIndex = this.definition.indexOfSpecial(type);

        if (specialIndex != 0 && specialIndex != -1) {
            if (specialIndex <= c) {
                b = true;
            }
        }

        return b;
    }
}
