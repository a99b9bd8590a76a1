/*
 * Supplies list rows from either an in-memory list of DataMap records or a Cursor, with useList
 * choosing the source for getItem, getCount and getItemAt. getView inflates the themed row layout
 * and builds an ItemHolder tag through createViewHolder, which sorts child views into themed,
 * state-dependent and clickable groups. Each bind then applies the theme, writes field values
 * through ContactRowBinder, reflects the checked flag from checkedStates and pads the first and
 * last rows by window insets. Clicks on flagged child views pass through dispatchClick into a
 * Message for the Handler.Callback. The selection methods edit checkedStates and then restyle only
 * the rows currently on screen.
 */
package uk.co.beltavex.androidlibrary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import uk.co.beltavex.androidlibrary.activity.WindowModeManager;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.database.ValueFormatter;
import uk.co.beltavex.androidlibrary.database.ValueFormatter2;
import uk.co.beltavex.androidlibrary.event.ItemView;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FragmentRegistry;
import uk.co.beltavex.androidlibrary.model.ViewConfig;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

public final class DataListAdapter extends BaseAdapter
  implements View.OnClickListener, View.OnLongClickListener
{
  private Context context;
  private Cursor cursor;
  private LayoutInflater inflater;
  private ArrayList<DataMap> items;
  /**
   * Maps an adapter position to its checked flag; a position with no entry reads as false
   * everywhere, so clearing the map unchecks all rows. Its contents are kept across swapCursor.
   */
  private SparseArray<Boolean> checkedStates = new SparseArray();
  private FragmentRegistry config = null;
  /**
   * When false, applyMargins returns at once and row margins stay as inflated.
   */
  private boolean adjustMargins = true;
  /**
   * fieldNames, viewIds and fieldTypes are parallel arrays read from listConfig in setUp and
   * passed together to bindRowValues.
   */
  private String[] fieldNames;
  private int[] viewIds;
  private int[] fieldTypes;
  private ViewConfig listConfig;
  private ViewDefinition dataSource;
  private ContactRowBinder itemBinder;
  private ValueFormatter dataProcessor;
  /**
   * A value of -1 means not yet captured; the first row bound captures its inflated top and bottom
   * margins, which later rows reuse on the side not replaced by an inset.
   */
  private int cachedTopMargin = -1;
  private int cachedBottomMargin = -1;
  /**
   * These values select the layout-params cast at the end of applyMargins: 0 for FrameLayout, 1
   * for RelativeLayout.
   */
  private int frameKind = 0;
  private int relativeKind = 1;
  public boolean multiSelect = false;
  /**
   * Filled by loadItemFromCursor and emptied by swapCursor so that no entry refers to an old
   * cursor.
   */
  private SparseArray<DataMap> itemCache = new SparseArray();
  private int itemLayoutId;
  /**
   * Set to true by the list-backed constructor and the config-only constructor; it stays false in
   * the cursor constructor, which also makes hasStableIds return true.
   */
  private boolean useList;
  private Handler.Callback callback;

  /**
   * List-backed mode: rows come from items, and listConfig is the data source's preset.
   */
  public DataListAdapter(FragmentRegistry config, Context context, ArrayList<DataMap> items, ViewDefinition dataSource, Handler.Callback callback)
  {
    this.config = config;
    this.context = context;

    this.items = items;

    this.dataSource = dataSource;
    this.listConfig = dataSource.getPreset();
    this.inflater = LayoutInflater.from(this.context);
    this.callback = callback;
    this.useList = true;
    setUp();
  }

  /**
   * Cursor-backed mode: useList keeps its default false, so rows are read from the cursor.
   */
  public DataListAdapter(FragmentRegistry config, Context context, Cursor cursor, ViewDefinition dataSource, Handler.Callback callback)
  {
    this.config = config;
    this.context = context;
    this.cursor = cursor;
    this.dataSource = dataSource;
    this.listConfig = dataSource.getPreset();
    this.inflater = LayoutInflater.from(this.context);
    this.callback = callback;

    setUp();

  }

  /**
   * No data source is given, so setUp skips layout selection and itemLayoutId stays 0.
   */
  public DataListAdapter(FragmentRegistry config, Context context, ViewConfig listConfig)
  {
    this.config = config;
    this.context = context;
    this.listConfig = listConfig;

    this.useList = true;

    setUp();
  }

  /**
   * Must run after listConfig is set, which is why every constructor calls it last.
   */
  private void setUp() {
    new ValueFormatter2(this.context, this.listConfig);

    this.dataProcessor = new ValueFormatter(this.context, (byte) 0);
    this.fieldNames = this.listConfig.getTagNames();
    this.viewIds = this.listConfig.getTagIds();
    this.fieldTypes = this.listConfig.getTagValues();

    if (this.dataSource != null) {
      this.dataSource.getFirstRecord();
      // A titled preset picks its layout from the theme, and an untitled one falls back to the
      // platform's one-line list item.
      if (this.dataSource.getPreset().getTitle() != null) {
        this.itemLayoutId = ThemeManager.getInstance().getLayoutId(this.dataSource.getPreset().getTitle());
      } else {
        this.itemLayoutId = android.R.layout.simple_list_item_1;
      }
    }
    if (this.listConfig.iconSet) {
      BitmapFactory.decodeResource(this.context.getResources(), this.listConfig.getIconRes());
    }
  }

  /**
   * Binds a view created outside getView, so its holder is built with position 0 and flagged child
   * views report row 0.
   */
  public View bindView(View view, DataMap item)
  {
    if (view.getTag() == null) {
      view.setTag(createViewHolder(view, 0));
      if ((this.listConfig != null) && (view.getTag() != null)) {
        applyListSelector(view);
      }

    }

    if ((this.listConfig != null) && (this.listConfig.hasSubKeys)) {
      bindHolderData((ItemHolder)view.getTag(), item);
    }
    bindItemData(view, item, 0);

    return view;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent)
  {
    DataMap item = (DataMap)getItem(position);
    if (view == null) {
      // Inflating with attachToRoot false lets the ListView attach the row itself.
      view = this.inflater.inflate(this.itemLayoutId, parent, false);
      view.setTag(Integer.valueOf(position));
      view.setTag(createViewHolder(view, position));
      ((ViewGroup)view).setDescendantFocusability(393216);
      if ((this.listConfig != null) && (view.getTag() != null)) {
        applyListSelector(view);
      }
    }
    // The keyed tag stores the position beside the holder without replacing the holder in the
    // plain tag.
    view.setTag(R.id.TAG_POSITION, Integer.valueOf(position));

    if (position != 0) {
      getCount();
    }
    // The alternate theme applies only when the holder was built with sub-keys enabled.
    if ((this.listConfig != null) && (view.getTag() != null) && (((ItemHolder)view.getTag()).subKeysEnabled)) {
      bindHolderData((ItemHolder)view.getTag(), item);
    }

    // Values are bound before the selection styling and margins, so a checked-state background is
    // set last on a freshly bound row.
    bindItemData(view, item, position);
    updateSelectedState(view, position);

    applyMargins(view, position);

    return view;
  }

  public void setAdjustMargins(boolean adjustMargins) {
    this.adjustMargins = adjustMargins;
  }

  // Pads the first and last rows by the window insets of the owning fragment
  private void applyMargins(View view, int position) {
    // Expects the row to be a ViewGroup whose first child has FrameLayout or RelativeLayout
    // params.
    if ((!this.adjustMargins) || (view == null) || (this.config == null)) {
      return;
    }
    int kind = 0;
    ViewGroup vg = (ViewGroup)view;
    View child = vg.getChildAt(0);
    // Left and right keep -1 only when the params are neither type.
    int left = -1; int top = this.cachedTopMargin; int right = -1; int bottom = this.cachedBottomMargin;
    ViewGroup.LayoutParams lparams = child.getLayoutParams();
    if ((lparams instanceof FrameLayout.LayoutParams)) {
      vg.setClipToPadding(false);
      kind = this.frameKind;
      // The capture happens once, so a later row with different inflated margins still gets the
      // first row's values.
      if ((this.cachedTopMargin < 0) && (this.cachedBottomMargin < 0)) {
        top = this.cachedTopMargin = ((FrameLayout.LayoutParams)lparams).topMargin;
        bottom = this.cachedBottomMargin = ((FrameLayout.LayoutParams)lparams).bottomMargin;
      }
      left = ((FrameLayout.LayoutParams)lparams).leftMargin;
      right = ((FrameLayout.LayoutParams)lparams).rightMargin;
    } else if ((lparams instanceof RelativeLayout.LayoutParams)) {
      vg.setClipToPadding(false);
      kind = this.relativeKind;
      if ((this.cachedTopMargin < 0) && (this.cachedBottomMargin < 0)) {
        top = this.cachedTopMargin = ((RelativeLayout.LayoutParams)lparams).topMargin;
        bottom = this.cachedBottomMargin = ((RelativeLayout.LayoutParams)lparams).bottomMargin;
      }
      left = ((RelativeLayout.LayoutParams)lparams).leftMargin;
      right = ((RelativeLayout.LayoutParams)lparams).rightMargin;
    }

    // Example with a top inset of 56 and five rows: row 0 gets top 76 and the cached bottom, row 4
    // gets bottom inset plus 20 and the cached top, and rows 1 to 3 get 0 and 0. A single-row list
    // gets both insets plus 20.
    if (position == 0) {
      if (getCount() == 1) {
        top = WindowModeManager.getInstance().topInsetOf(this.config.getName())+20;
        bottom = WindowModeManager.getInstance().bottomInsetOf(this.config.getName())+20;
      } else if (!this.multiSelect) {
        top = WindowModeManager.getInstance().topInsetOf(this.config.getName())+20;
      } else if (this.multiSelect) {
        top = WindowModeManager.getInstance().topInsetOf(this.config.getName())+20;
      }
    }
    else if (position == getCount() - 1) {
      if (this.multiSelect) {
        bottom = WindowModeManager.getInstance().bottomInsetOf(this.config.getName())+20;
      } else if (!this.multiSelect) {
        bottom = WindowModeManager.getInstance().bottomInsetOf(this.config.getName())+20;
      }
      DebugLog.getInstance().log("SPADDING", "Bottom", Integer.toString(bottom));
    } else {
      top = 0;
      bottom = 0;
    }

    if (kind == 0) {
      ((FrameLayout.LayoutParams)lparams).setMargins(left, top, right, bottom);
      vg.getChildAt(0).setLayoutParams((FrameLayout.LayoutParams)lparams); 
    }
    else {
      ((RelativeLayout.LayoutParams)lparams).setMargins(left, top, right, bottom);
      vg.getChildAt(0).setLayoutParams((RelativeLayout.LayoutParams)lparams);
    }
  }

  /**
   * Both view-type methods defer to BaseAdapter, which gives a single row type, so any recycled
   * view can serve any position.
   */
  @Override
  public int getItemViewType(int position)
  {
    return super.getItemViewType(position);
  }

  @Override
  public int getViewTypeCount()
  {
    return super.getViewTypeCount();
  }

  /**
   * For each state-dependent view, applies the alternate theme chosen by the record's sub-key
   * value. It returns without change if the holder, record or either holder collection is null.
   */
  private void bindHolderData(ItemHolder holder, DataMap item)
  {
    if ((holder == null) || (item == null) || (holder.selectedIds == null) || (holder.fieldKeys == null)) {
      return;
    }
    String subKey = this.listConfig.getSubKeyValue(item);
    for (Integer id : holder.selectedIds) { int old = id.intValue();
      View view = holder.views.get(old);
      String kind = holder.fieldKeys.get(old);
      ThemeManager.getInstance().applyThemeAlternate(this.context, view, kind, subKey); }
  }

  /**
   * Runs once per new row, because the holder is cached in the tag. It sets the subtitle-prefixed
   * selector background and applies the base theme to views whose theme has no visual-state
   * element; state-dependent views are themed on each bind by bindHolderData.
   */
  private void applyListSelector(View view)
  {
    ItemHolder holder = (ItemHolder)view.getTag();
    String subTitle = this.listConfig.getSubtitle();

    String baseKey = subTitle + "LISTVIEW_SELECTOR";
    Drawable d = ThemeManager.getInstance().createSelectorDrawable(this.context, baseKey);
    if (d != null) {
      view.setBackground(d);
    }
    for (Integer id : holder.unselectedIds) { int old = id.intValue();
      View v = holder.views.get(old);
      String subKey = holder.fieldKeys.get(old);
      ThemeManager.getInstance().applyTheme(this.context, v, subKey);
    }
  }

  private void bindItemData(View view, DataMap item, int position)
  {
    // The binder is created lazily on the first bind and then reused for every row.
    if (this.itemBinder == null) {
      this.itemBinder = new ContactRowBinder();
      this.itemBinder.setTemplate(this.context, this.listConfig);
    }
    if (item != null) {
      this.listConfig.getSubKeyValue(item);
      ItemHolder holder = (ItemHolder)view.getTag();
      if (holder == null) {
        DebugLog.getInstance().log(this, "holder", "null");
      }
      // Recycled rows keep the PositionTag objects made at inflation, so they must be rewritten;
      // otherwise a view inflated for row 3 and reused for row 10 would report row 3 when clicked.
      if (holder.flaggedViews.size() > 0) {
        // Clickable child views carry the row position for click dispatch
        Iterator it = holder.flaggedViews.iterator(); while (it.hasNext()) { View tagged = (View)it.next();
          ((PositionTag)tagged.getTag()).position = position;
        }
      }
      this.itemBinder.bindRowValues(item, this.fieldNames, this.viewIds, this.fieldTypes, view, this.listConfig, false);
    }
  }

  /**
   * Rows with a selected child view show selection by theming that view or clearing its
   * background; other rows use the activated state instead.
   */
  @SuppressLint({"NewApi"})
  private void updateSelectedState(View view, int position)
  {
    ItemHolder holder = (ItemHolder)view.getTag();
    if (holder.selectedView != null) {
      Boolean checked = this.checkedStates.get(position, Boolean.valueOf(false));
      if (checked.booleanValue()) {
        ThemeManager.getInstance().applyTheme(this.context, holder.selectedView, "LISTVIEW_SELECTEDSTATE_SELECTED");
      }
      else if (Build.VERSION.SDK_INT >= 16)
        holder.selectedView.setBackground(null);
      else {
        holder.selectedView.setBackgroundDrawable(null);
      }
    }
    else if (this.checkedStates.get(position, Boolean.valueOf(false)).booleanValue()) {
      view.setActivated(true);
    } else {
      view.setActivated(false);
      view.setSelected(false);
    }
  }

  /**
   * List mode returns the stored record, passed through dataProcessor when the preset has actions;
   * cursor mode builds a fresh record on each call.
   */
  @Override
  public Object getItem(int position)
  {
    if (!this.useList) {
      return loadItemFromCursor(position);
    }
    DataMap record = this.items.get(position);
    if ((this.dataSource == null) || (!this.dataSource.getPreset().hasActions)) {
      return record;
    }
    return this.dataProcessor.formatRecord(record, this.listConfig); } 

  /**
   * Copies every column as a string into a new DataMap; position -1 returns an empty map without
   * reading columns.
   */
  private DataMap loadItemFromCursor(int position) {
    DataMap rec = null;
    this.cursor.moveToPosition(position);
    rec = new DataMap();
    if (position == -1) {
      return rec;
    }
    String[] cols = this.cursor.getColumnNames();
    for (String col : cols) {
      int colIndex = this.cursor.getColumnIndex(col);
      if (colIndex != -1)
        rec.put(col, this.cursor.getString(colIndex));
      else {
        // A column name that getColumnIndex cannot resolve is stored with the marker value EE.
        rec.put(col, "EE");
      }
    }

    if ((this.dataSource != null) && (this.dataSource.getPreset().hasActions)) {
      rec = this.dataProcessor.formatRecord(rec, this.listConfig);
    }

    this.itemCache.put(position, rec);

    return rec;
  }

  /**
   * Returns the raw record with no action formatting and no caching, unlike getItem.
   */
  public DataMap getItemAt(int position) {
    DataMap rec = null;
    if (!this.useList) {
      this.cursor.moveToPosition(position);
      rec = new DataMap();
      String[] cols = this.cursor.getColumnNames();
      for (String col : cols)
        rec.put(col, this.cursor.getString(this.cursor.getColumnIndex(col)));
    }
    else {
      rec = this.items.get(position);
    }
    return rec;
  }

  @Override
  public int getCount() {
    if (this.useList) {
      return this.items.size();
    }
    return this.cursor == null ? 0 : this.cursor.getCount();
  }

  /**
   * Reads the _id column as an int; it returns 0 when there is no cursor, the position is -1 or
   * out of range, or the column is absent. For example, position 5 in a three-row cursor gives 0.
   */
  @Override
  public long getItemId(int position) {
    long id = 0L;
    if ((position != -1) && (this.cursor != null) && (position < this.cursor.getCount())) {
      this.cursor.moveToPosition(position);
      this.cursor.getColumnNames();
      int idIndex = this.cursor.getColumnIndex("_id");
      if (idIndex >= 0) {
        id = this.cursor.getInt(idIndex);
      }

    }

    return id;
  }

  /**
   * Ids are stable only in cursor mode, where they come from the _id column.
   */
  @Override
  public boolean hasStableIds() {
    return !this.useList;
  }

  /**
   * The old cursor is not closed here, so its owner must close it.
   */
  public void swapCursor(Cursor cursor)
  {
    this.itemCache.clear();
    this.cursor = cursor;

    notifyDataSetChanged();
  }

  @Override
  public void onClick(View view) {
    dispatchClick(view, R.id.TAG_CLICK);
  }

  /**
   * Returning true consumes the long press, so no click follows it.
   */
  @Override
  public boolean onLongClick(View view)
  {
    dispatchClick(view, R.id.TAG_CLICK_LONG);

    return true;
  }

  /**
   * A message is sent only when listConfig has click data for this view id and click kind. The
   * ItemView's kind field carries the row position, and its label is read from the record under
   * the key given by getClickText. handleMessage is called directly, on the calling thread.
   */
  private void dispatchClick(View v, int kind) {
    if (this.callback != null) {
      Integer position = ((PositionTag)v.getTag()).position;
      Integer rId = Integer.valueOf(v.getId());
      Object tag = this.listConfig.getClickData(rId, Integer.valueOf(kind));
      if (tag != null) {
        ItemView iv = new ItemView();
        iv.view = v;
        iv.kind = position;
        iv.tag = tag;
        iv.record = ((DataMap)getItem(position));
        iv.label = iv.record.getString(this.listConfig.getClickText(rId.intValue(), kind));
        Message message = new Message();
        message.obj = iv;
        this.callback.handleMessage(message);
      }
    }
  }

  /**
   * Flips one position's flag and restyles only the given view.
   */
  public void toggleSelection(int position, View view) {
    if (this.checkedStates.get(position, Boolean.valueOf(false)).booleanValue())
      this.checkedStates.put(position, Boolean.valueOf(false));
    else {
      this.checkedStates.put(position, Boolean.valueOf(true));
    }
    updateSelectedState(view, position);
  }

  /**
   * Maps child index i to position firstPosition plus i; with positions 12 to 16 visible, children
   * 0 to 4 are restyled as rows 12 to 16. A negative span is made positive.
   */
  private void updateVisibleItems(ListView list) {
    int firstPosition = list.getFirstVisiblePosition();
    int offset = list.getLastVisiblePosition() - firstPosition;
    offset = offset < 0 ? -offset : offset;

    for (int i = 0; i <= offset; i++) {
      View v = list.getChildAt(i);
      if (v != null) {
        updateSelectedState(v, i + firstPosition);
      }
    }
  }

  /**
   * Counts rows from the cursor, so a cursor must be set.
   */
  public void selectAll(ListView list) {
    for (int i = 0; i < this.cursor.getCount(); i++) {
      this.checkedStates.put(i, Boolean.valueOf(true));
    }
    updateVisibleItems(list);
  }

  /**
   * Replacing the map makes every position read as unchecked.
   */
  public void clearSelection(ListView list) {
    this.checkedStates = new SparseArray();
    updateVisibleItems(list);
  }

  /**
   * Leaves exactly one checked entry, at the given position.
   */
  public void selectSingle(int position, ListView list) {
    this.checkedStates = new SparseArray();
    this.checkedStates.put(position, Boolean.valueOf(true));
    updateVisibleItems(list);
  }

  /**
   * Only positions below getCount are scanned, so entries left beyond a smaller swapped-in cursor
   * are not counted.
   */
  public int getSelectedCount() {
    int ret = 0;
    for (int i = 0; i < getCount(); i++) {
      Boolean checked = this.checkedStates.get(i, Boolean.valueOf(false));
      if (checked.booleanValue()) {
        ret++;
      }
    }
    return ret;
  }

  /**
   * Positions come out in ascending order because the scan runs from 0 upward.
   */
  public int[] getSelectedPositions() {
    ArrayList selectedItems = new ArrayList();
    for (int i = 0; i < getCount(); i++) {
      Boolean checked = this.checkedStates.get(i, Boolean.valueOf(false));
      if (checked.booleanValue()) {
        selectedItems.add(Integer.valueOf(i));
      }
    }
    int[] selectedArray = new int[selectedItems.size()];
    Iterator it = selectedItems.iterator();
    for (int idx = 0; idx < selectedArray.length; idx++) {
      selectedArray[idx] = ((Integer)it.next()).intValue();
    }

    return selectedArray;
  }

  /**
   * Records come from getItem, so they carry the same action formatting as the displayed rows.
   */
  public ArrayList<DataMap> getSelectedItems() {
    ArrayList selectedRecords = new ArrayList();
    for (int i = 0; i < getCount(); i++) {
      Boolean checked = this.checkedStates.get(i, Boolean.valueOf(false));
      if (checked.booleanValue()) {
        selectedRecords.add((DataMap)getItem(i));
      }
    }
    return selectedRecords;
  }

  /**
   * Scans the first 17 theme resource keys and records each matching child view. Each found view
   * gets a theme key prefixed by the subtitle when that key has a background or padding, and by
   * the label otherwise. It is then sorted into selectedIds or unselectedIds, depending on whether
   * the theme defines a visual state for it.
   */
  private ItemHolder createViewHolder(View view, int position) {
    ItemHolder holder = new ItemHolder();
    String subTitle = this.listConfig.getSubtitle();
    holder.subKeysEnabled = this.listConfig.hasSubKeys;
    String[] resourceKeys = ThemeManager.resourceKeys; for (int index = 0; index < 17; index++) { String resKey = resourceKeys[index];
      int resId = ThemeManager.getInstance().getResourceId(resKey);
      View view1 = view.findViewById(resId);
      if (view1 != null) {
        holder.views.put(resId, view1);
        String fieldKey = ThemeManager.getInstance().getResKeyMapping(subTitle, resKey);
        // When neither the subtitle nor the label maps the key, the view is kept in views but
        // receives no theme.
        if (fieldKey == null)
          fieldKey = ThemeManager.getInstance().getResKeyMapping(this.listConfig.label, resKey);
        if (fieldKey != null) {
          if (ThemeManager.getInstance().hasBackgroundOrPadding(subTitle + fieldKey))
            holder.fieldKeys.put(resId, subTitle + fieldKey);
          else {
            holder.fieldKeys.put(resId, this.listConfig.label + fieldKey);
          }
          if (ThemeManager.getInstance().hasVisualStateElement(subTitle, fieldKey)) {
            holder.selectedIds.add(Integer.valueOf(resId));
          }
          else {
            holder.unselectedIds.add(Integer.valueOf(resId));
          }
        }
        // Clickable views get a PositionTag, which dispatchClick reads to find the row, and they
        // join flaggedViews so bindItemData can refresh that position.
        if ((this.listConfig.hasListeners) && (this.listConfig.hasClickId(Integer.valueOf(resId)))) {
          PositionTag t = new PositionTag();
          t.position = position;
          view1.setTag(t);
          view1.setOnClickListener(this);
          view1.setOnLongClickListener(this);
          view1.setClickable(true);
          view1.setFocusable(true);
          holder.flaggedViews.add(view1);
        }
        // Link detection is enabled only for tagged TextViews that are not Buttons.
        if ((!this.listConfig.tags.contains(resKey)) || (!(view1 instanceof TextView)) || ((view1 instanceof Button))) {
          continue;
        }
        ((TextView)view1).setAutoLinkMask(15);
        ((TextView)view1).setLinksClickable(true);
        ((TextView)view1).setMovementMethod(LinkMovementMethod.getInstance());
      } }

    // Finding this view switches updateSelectedState to the themed-background mode.
    View selectedView = view.findViewById(R.id.selected);
    if (selectedView != null) {
      holder.selectedView = selectedView;
    }
    view.setTag(holder);
    return holder;
  }
}
