/*
 * Builds Android view trees for form fields described by Element objects. createFieldView reads a
 * field's start index and hands the field to one builder. Each builder assembles a themed
 * container, usually a label, an input widget and an info line showing the field's suffix text.
 * All builders share nextViewId: createFieldView seeds it with a random number, and builders
 * derive child IDs as fixed offsets from it, some also advancing it as they go. Child views are
 * tagged with the field key plus a suffix such as ":value" or ":root" so they can be located by
 * tag, and ThemeManager styles each view by theme name.
 */
package uk.co.beltavex.androidlibrary.forms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.model.Element;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.views.CheckboxGroup;
import uk.co.beltavex.androidlibrary.views.ColorBackgroundView;
import uk.co.beltavex.androidlibrary.views.EntryFieldView;
import uk.co.beltavex.androidlibrary.views.ItemListView;
import uk.co.beltavex.androidlibrary.views.KeyAwareEditText;
import uk.co.beltavex.androidlibrary.views.ListEditorView;
import uk.co.beltavex.androidlibrary.views.RangeSlider;
import uk.co.beltavex.androidlibrary.views.SlideToggle;
import uk.co.beltavex.smartmessenger.R;

/**
 * One instance keeps a single nextViewId for every field it builds, so two interleaved
 * createFieldView calls on the same factory would overwrite each other's seed partway through a
 * builder.
 */
public final class FieldViewFactory
{
  /**
   * Every view in the factory is constructed with this context, and resource dimensions such as
   * R.dimen.ui_xlarge are read through its Resources.
   */
  private Context context;
  /**
   * Supplies the random seed for each field's ID range in createFieldView.
   */
  private Random random;
  /**
   * Per-field ID base, written by createFieldView and then read, offset and sometimes advanced by
   * the builders. With a seed of 1000, buildReadOnlyField gives the label 1000 and the value 1001,
   * leaving 1002 for the root view.
   */
  private int nextViewId = 0;

  /**
   * Icon name prefix handed to ThemeManager.getIconDrawable for the buttons built in
   * buildButtonListField; buildImageChooserField uses the fixed prefix "EDITOR" instead.
   */
  private String             resourcePrefix;

  private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

  /**
   * Stores the context and icon resource prefix and creates the Random used to seed view IDs; a
   * SqlUtils is also constructed here with the same context.
   */
  public FieldViewFactory( final Context context,
                           final String prefix,
                           String resourcePrefix)
  {
    this.context = context;
    random = new Random();
    new SqlUtils(context);
    this.resourcePrefix = resourcePrefix;
  }

  /**
   * Entry point: dispatches on the field's start index, falls back to a red placeholder when
   * nothing was built, then hides the view when field.checked is set and gives the root the final
   * nextViewId and the tag key + ":root". The returned view is never null. The click listener goes
   * to button-style builders and the Handler.Callback to switches, checkbox groups and the multi
   * list.
   */
  public final View createFieldView( final Element field,
                                    View.OnClickListener clickListener,
                                    Handler.Callback valueChangedListener )
  {
    // The start index acts as the field-type code here, and every case of the switch below is
    // matched against it.
    final int fieldType = field.getStartIndex();

    // Copied into a local so every builder call receives the same listener reference.
    View.OnClickListener theClickListener = clickListener;

    View fieldView = null;

    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Seed lies in 0..999,999,998. The largest offset any builder adds is 975113, in
    // buildImageChooserField, so the sum stays well under Integer.MAX_VALUE and child IDs cannot
    // overflow to negative values.
    int viewId = random.nextInt(999999999);

    // Must be set before the switch, because every builder reads nextViewId to derive its
    // children's IDs.
    nextViewId = viewId;

    // Create the top level view with defaults
    DebugLog.getInstance().log(this, "GEN_UI", "field:"+field.getKey()+":"+field.getHintText());

    // Several codes share one builder. Any code not listed, or a case that logs but assigns
    // nothing, leaves fieldView null, which is caught by the placeholder branch below.
    switch (fieldType)
    {
      // General Fields..
      case 5685673:
      // Both codes logged as FIELD_EDITTEXT|VIEW_TYPE_CHAT produce a labelled single EditText
      // through buildTextInputField.
      case 648458:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_EDITTEXT|VIEW_TYPE_CHAT");
        fieldView = buildTextInputField( field );
        break;
      case 568567583:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_CHATBOX");
        // The code logged as FIELD_CHATBOX uses buildEditTextField, which always adds an info
        // line, even for an empty suffix.
        fieldView = buildEditTextField( field );
        break;
      case 85345:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_READONLY");
        // A label plus a plain text value; no click or change listener is passed, so the view only
        // displays the value.
        fieldView = buildReadOnlyField( field );
        break;
      case 568467689:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_DATEANDTIME");
        // The date-and-time builder creates two buttons and wires this one listener to both; they
        // are told apart by their ":0" and ":1" tags.
        fieldView = buildDateTimeField(field,theClickListener);
        break;
      case 5694562:
      case 5685663:
      case 568568312:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_CHOOSER_SIMPLE|FIELD_CHOOSER_SOUND");
        // All three chooser codes get the same single-button layout; the click listener receives
        // the button, which is tagged with the field's tag object or key + ":value".
        fieldView = buildButtonField(field,theClickListener);
        break;
      case 4576595:
      case 6794572:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_DATE|FIELD_TIME");
        // These two codes reuse buildButtonField, which checks for them and adds an extra
        // ":value_a" info line beneath the button.
        fieldView = buildButtonField(field,theClickListener);
        break;
      case 67886734:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_COLLECTIONS");
        // The only case that passes both listeners, because the ItemListView built here takes a
        // click listener and a value-changed callback.
        fieldView = buildMultiListField(field, theClickListener, valueChangedListener);
        break;
      case 477324324:
      case 56934345:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_CHOOSER_COLOR_SINGLE");
        // fieldType is passed on because buildColorChooserField lays out a horizontal row for
        // 56934345 and a vertical block for the other code.
        fieldView = buildColorChooserField(fieldType,field, theClickListener);
        break;
      case 978421234:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_CHOOSER_DB_MULTI");
        break;
      case 56852235:
      case 5834582:
      case 7682323:
      case 76823523:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_CHOOSER_DB_MULTI_LIST|FIELD_CHOOSER_DB_SINGLE|FIELD_AUTOCOMPLETE_LIST|FIELD_LIST");
        // Four list codes share one builder, which delegates the list itself to
        // EntryFieldView.init with the field and click listener.
        fieldView = buildListViewField( field, theClickListener );
        break;
      case 56895768:
      case 64584562:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_IMAGE|FIELD_SIGNATURE");
        // Builds a column of icon buttons beside an image preview; buildImageChooserField checks
        // for 64584562 itself to pick a smaller preview height.
        fieldView = buildImageChooserField( field, theClickListener );
        break;
      case 873424682:
      case 59424365:
        DebugLog.getInstance().log(this, "GEN_UI", "FIELD_SINGLE_IMAGE|FIELD_SINGLE_DRAWABLE");
        // A single tappable ImageButton above a value line, tagged from the field's tag object
        // when one is set.
        fieldView = buildImageField( field, theClickListener );
        break;
        // Specific
      case 58562994:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_SLIDER");
        // No listener is passed; the slider writes its value into the label view it is given
        // inside buildSeekBarField.
        fieldView = buildSeekBarField(field);
        break;
      case 4560021:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_SEPERATOR");
        break;
      case 585693323:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_COMPOSITE");
        // The composite builder reads the field's children, count and matrix to lay out several
        // sub-fields in one block.
        fieldView = buildCompositeField( field, theClickListener );
        break;
      case 568346932:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_SWITCH");
        // Inline switch: label and info text beside a SlideToggle that reports changes through
        // valueChangedListener.
        fieldView = buildInlineSwitchField(field, valueChangedListener);
        break;
      case 565611001:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_TITLE_SWITCH");
        // Title-styled row with a SlideToggle, using the title container theme instead of the
        // field background.
        fieldView = buildTitleSwitchField( field, valueChangedListener );
        break;
      case 357823495:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_FILE");
        // File fields reuse the button layout; buildButtonField lists 357823495 among the codes
        // that get the extra ":value_a" line.
        fieldView = buildButtonField(field,theClickListener);
        break;
      case 568567001:
      case 56859251:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_TITLE");
        // Both title codes use buildTitleField, which centres the text only for 56859251.
        fieldView = buildTitleField( field );
        break;
      case 88886535:
      case 99876535:
        DebugLog.getInstance().log(this,"GEN_UI","FIELD_DROPSHADOW_UP|FIELD_DROPSHADOW_DOWN");
        if( fieldType == 88886535 ) fieldView = buildSeparator(true);
        else fieldView = buildSeparator(false);
        // Both drop-shadow codes end here with a plain fixed-height spacer from buildSeparator.
        break;
      case 75999963:
        DebugLog.getInstance().log(this, "GEN_UI", "FIELD_RECORDS_EMBEDED_CUSTOM");
        // Embedded record list built around a ListEditorView, with a label above and the suffix
        // text below.
        fieldView  = buildListField(field, theClickListener);
        break;
      case 674562:
        DebugLog.getInstance().log(this, "GEN_UI", "FIELD_BUTTON_LIST");
        // One button per entry of field.getKeys(), with the field value shown underneath.
        fieldView  = buildButtonListField(field, theClickListener);
        break;
      case 6793452:
        DebugLog.getInstance().log(this, "GEN_UI", "FIELD_CHECKBOX_GROUP");
        // The CheckboxGroup receives the value-changed callback so it can report changes.
        fieldView  = buildCheckboxGroupField(field, valueChangedListener);
        break;
      default:
        break;
    }
    // Report failure
    if (fieldView == null)
    {
      // Placeholder for codes no builder handled: a full-width strip 100 high painted red, so the
      // gap shows on screen and the hide, ID and tag steps below still have a view to work on.
      fieldView = new View(context);
      fieldView.setLayoutParams(new LayoutParams(
          LayoutParams.MATCH_PARENT,
          100));
      fieldView.setBackgroundColor(Color.RED);
    }
    // Flag fields marked as hidden, and hide them
    if (field.checked) fieldView.setVisibility(View.GONE);
    // Give the field view the current generated ID
    fieldView.setId(nextViewId);
    // Give the field view a tag so it can be relocated inside it's parent view
    fieldView.setTag(field.getKey()+":root");

    // The root ID set just above equals the seed plus the number of times the chosen builder
    // advanced nextViewId. buildTitleField never advances, so its root gets the seed itself;
    // buildListField advances twice, so with seed 1000 its root becomes 1002.
    return fieldView;
  }

  /**
   * View holding a label, an embedded record list and an info line.
   */
  private View buildListField(Element field, View.OnClickListener theClickListener)
  {
    // The outer container fills the parent's width and wraps its height; every child is positioned
    // with RelativeLayout rules.
    RelativeLayout rl = createRelativeLayout("FIELD_BACKGROUND");
    rl.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT));
    TextView tv = createTextView("FIELD_LABEL");
    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.WRAP_CONTENT);
    lp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    tv.setLayoutParams(lp);
    tv.setTypeface(null,Typeface.BOLD);
    tv.setText(field.getHintText());
    // The ID must be set before the list's BELOW rule reads tv.getId(); post-increment gives the
    // label the seed and moves nextViewId on by one.
    tv.setId(nextViewId++);
    rl.addView(tv);
    ThemeManager.getInstance().applyTheme(context, tv, "FIELD_LABEL");
    // List Field
    ListEditorView lev = new ListEditorView(context);
    lev.setTag(field.getKey()+":listview");
    // ListEditorView.init is handed the already advanced base, for example 1001 with seed 1000,
    // together with the field and the click listener.
    lev.init( context,
              field,
              nextViewId,
              theClickListener);
    // Offsetting by 293 keeps the list's ID apart from the label's (1294 versus 1000 with seed
    // 1000). It has to be set before the info line's BELOW rule reads lev.getId().
    lev.setId(nextViewId+293);
    // Arrange the list.
    android.widget.RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT,
                                                                       LayoutParams.WRAP_CONTENT);
    lp2.addRule( RelativeLayout.BELOW, tv.getId() );
    lev.setLayoutParams( lp2 );
    rl.addView(lev);
    // Explain options...
    TextView tv2 = createTextView("FIELD_INFO");
    android.widget.RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.WRAP_CONTENT);
    lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // Anchoring under the list rather than the label keeps the suffix text beneath however many
    // rows the list grows to.
    lp4.addRule( RelativeLayout.BELOW, lev.getId() );
    tv2.setLayoutParams(lp4);
    tv2.setText(field.getSuffix());
    // With seed 1000 the info line gets 1001 and nextViewId ends at 1002, which createFieldView
    // then uses for the root.
    tv2.setId(nextViewId++);
    rl.addView(tv2);
    // Theme is applied again after the view is placed, on top of the theme createTextView already
    // set.
    ThemeManager.getInstance().applyTheme(context, tv2, "FIELD_INFO");
    // FIN
    return rl;
  }

  /**
   * View holding a label, a multi-item list and an info line.
   */
  private View buildMultiListField(Element field, View.OnClickListener theClickListener, Handler.Callback valueChangedListener)
  {
    // Same skeleton as buildListField, but the middle widget is an ItemListView and the change
    // callback is passed through.
    RelativeLayout rl = createRelativeLayout("FIELD_BACKGROUND");
    rl.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT));
    TextView tv = createTextView("FIELD_LABEL");
    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.WRAP_CONTENT);
    lp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
    lp.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
    tv.setLayoutParams(lp);
    tv.setTypeface(null,Typeface.BOLD);
    tv.setText(field.getHintText());
    // Assigned before the list's BELOW rule reads it; advancing moves the base handed to
    // ItemListView.init one past the label's ID.
    tv.setId(nextViewId++);
    rl.addView(tv);
    ThemeManager.getInstance().applyTheme(context, tv, "FIELD_LABEL");
    ItemListView ilv = new ItemListView(context);
    ilv.setTag(field.getKey()+":multilist");
    // Receives nextViewId after the label's increment, plus both the value-changed callback and
    // the click listener.
    ilv.init(context, field, nextViewId, valueChangedListener, theClickListener);
    // The 293 offset separates the list's ID from the label's, and it must be set before the info
    // line's BELOW rule reads it.
    ilv.setId(nextViewId+293);
    // Arrange the list.
    android.widget.RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    lp2.addRule( RelativeLayout.BELOW, tv.getId() );
    ilv.setLayoutParams(lp2);
    rl.addView(ilv);
    // Explain options...
    TextView tv2 = createTextView("FIELD_INFO");
    android.widget.RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.WRAP_CONTENT);
    lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // Placing the suffix under the list lets it move down as the list grows.
    lp4.addRule(RelativeLayout.BELOW, ilv.getId());
    tv2.setLayoutParams(lp4);
    tv2.setText(field.getSuffix());
    // Second advance of nextViewId; the root's ID becomes seed + 2.
    tv2.setId(nextViewId++);
    rl.addView(tv2);
    ThemeManager.getInstance().applyTheme(context, tv2, "FIELD_INFO");
    // FIN
    return rl;
  }

  /**
   * Build a view to composite a number of linear layouts
   */
  private View buildCompositeField(Element field, View.OnClickListener clickListener)
  {
    // Containing block
    RelativeLayout rl = createRelativeLayout("FIELD_BACKGROUND");
    // Full-width block; the label, the row of sub-fields and the info lines are stacked with BELOW
    // rules.
    rl.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT));
    // Set up our label
    TextView tv = createTextView("FIELD_LABEL");
    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.WRAP_CONTENT);
    lp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    tv.setLayoutParams(lp);
    ThemeManager.getInstance().applyTheme(context, tv, "FIELD_LABEL");
    tv.setText(field.getHintText());
    // Label takes seed + 11 without advancing nextViewId; the BELOW rule on the next layout
    // depends on this being set first.
    tv.setId(nextViewId + 11);
    // Add to layout
    rl.addView(tv);
    // New LinearLayout
    LinearLayout ll = new LinearLayout(context);
    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT,
                                                        LayoutParams.WRAP_CONTENT);
    lp2.addRule(RelativeLayout.BELOW, tv.getId());
    ll.setLayoutParams(lp2);
    // The field's count is used directly as a LinearLayout orientation, where 0 is HORIZONTAL and
    // 1 is VERTICAL.
    int orientation = field.getCount();
    ll.setOrientation(orientation);
    // Takes the current base and advances it, so the sub-field IDs below are offsets from seed +
    // 1.
    ll.setId(nextViewId++);
    // Iterate the members
    ArrayList<Element> subFields = field.getChildren();
    LinearLayout subLayout;
    View compositeSubField = null;
    // Child Views
    for (int i = 0; i < subFields.size(); i++)
    {
      subLayout = new LinearLayout(context);
      subLayout.setTag(subFields.get(i).getKey()+":root");
      // Every sub-layout gets the same ID offset, so sub-fields are meant to be found by their
      // ":root" tag instead.
      subLayout.setId(nextViewId + 9954);
      // Each sub-layout runs across the outer orientation: a horizontal outer row (0) holds
      // vertical sub-layouts, and a vertical outer column holds horizontal ones.
      if (orientation == 0) subLayout.setOrientation(LinearLayout.VERTICAL);
      else subLayout.setOrientation(LinearLayout.HORIZONTAL);
      LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      // Each child's width share comes from the matrix entry at its index, so the matrix needs at
      // least as many entries as there are children. With weights 2 and 1, the first sub-field
      // takes two thirds of the spare space.
      lp3.weight = field.getMatrix()[i];
      // Margins go on every child except the last, so a gap sits between neighbours but not after
      // the final one: 20 on the right for vertical sub-layouts, 5 above and below for horizontal
      // ones.
      if ((i + 1) < subFields.size())
      {
        if (subLayout.getOrientation() == LinearLayout.VERTICAL)
        {
          lp3.setMargins(0, 0, 20, 0);
        } else
        {
          lp3.setMargins(0, 5, 0, 5);
        }
      }
      subLayout.setLayoutParams(lp3);
      // Each sub-field's own hint text labels it, while the widget below takes its hint and text
      // from the parent field.
      TextView compositeSubFieldTextLabel = createTextView("FIELD_INFO");
      compositeSubFieldTextLabel.setText(subFields.get(i).getHintText());
      // Attach the sub field view here
      if (subFields.get(i).getStartIndex() == 5685673)
      {
        // Only the two start-index codes checked here produce a sub-field widget.
        compositeSubField = newEditText();
        ((EditText) compositeSubField).setHint(field.getLabelText());
        ((EditText) compositeSubField).setText(field.getValue());
        if (subFields.get(i).getMaxLength() > 0)
        {
          ((EditText) compositeSubField).setInputType(subFields.get(i).getMaxLength());
        }
        else
        {
          ((EditText) compositeSubField).setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        ((EditText) compositeSubField).setTag(subFields.get(i).getKey() + ":value");
        // Adding the loop index gives each text sub-field a distinct ID: seed + 1 + 39 + i.
        compositeSubField.setId(nextViewId + 39 + i);
      }
      else if( subFields.get(i).getStartIndex() == 5694562 )
      {
        // Button sub-fields share the composite's click listener and are told apart by their key +
        // ":value" tag.
        compositeSubField = newButton();
        ((Button) compositeSubField).setText(field.getValue());
        ((Button) compositeSubField).setHint(field.getLabelText());
        ((Button) compositeSubField).setTag(subFields.get(i).getKey() + ":value");
        // The offset 359 plus the index keeps button IDs apart from text sub-field IDs in the same
        // block.
        compositeSubField.setId(nextViewId + 359 + i);
        ((Button) compositeSubField).setOnClickListener(clickListener);
      }
      // In a vertical sub-layout the label stacks above the widget, both full width, sharing one
      // LayoutParams object.
      if (subLayout.getOrientation() == LinearLayout.VERTICAL)
      {
        LayoutParams lp5 = new LayoutParams( LayoutParams.MATCH_PARENT,
                                             LayoutParams.WRAP_CONTENT);
        compositeSubField.setLayoutParams(lp5);
        compositeSubFieldTextLabel.setLayoutParams(lp5);
        subLayout.addView(compositeSubFieldTextLabel);
        subLayout.addView(compositeSubField);
      }
      else
      {
        // In a horizontal sub-layout the label and widget each have weight 1, so they split the
        // row equally; only the label gets the 10 margins.
        LayoutParams lp6 = new LayoutParams( LayoutParams.MATCH_PARENT,
                                             LayoutParams.WRAP_CONTENT);
        lp6.weight = 1;
        lp6.setMargins(10, 10, 10, 10);
        compositeSubFieldTextLabel.setLayoutParams(lp6);
        LayoutParams lp7 = new LayoutParams( LayoutParams.MATCH_PARENT,
                                             LayoutParams.WRAP_CONTENT);
        lp7.weight = 1;
        compositeSubField.setLayoutParams(lp7);
        subLayout.addView(compositeSubFieldTextLabel);
        subLayout.addView(compositeSubField);
      }
      // Attach
      ll.addView(subLayout);
    }
    // Add the layout to the parent
    rl.addView(ll);
    // Duration
    TextView compositeDescLabel = null;

    // FIELD_DATE, FIELD_TIME or FIELD_DATEANDTIME
    if( ( field.getStartIndex() == 4576595 ) ||
        ( field.getStartIndex() == 6794572 ) ||
        ( field.getStartIndex() == 568467689 ) )
    {
      // Extra line tagged key + ":value_a" for the three listed codes, showing the suffix directly
      // under the sub-field row.
      compositeDescLabel = createTextView("FIELD_INFO");
      android.widget.RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                         LayoutParams.WRAP_CONTENT);
      lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
      lp4.addRule(RelativeLayout.BELOW, ll.getId());
      compositeDescLabel.setLayoutParams(lp4);
      compositeDescLabel.setText(field.getSuffix());
      compositeDescLabel.setTag(field.getKey()+":value_a");
      // ID offset 751 is set before lp5 below may anchor to it.
      compositeDescLabel.setId(nextViewId+751);
      rl.addView(compositeDescLabel);
    }
    TextView tv2 = createTextView("FIELD_INFO");
    android.widget.RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // The closing info line goes under the ":value_a" line when one was created, otherwise
    // directly under the row of sub-fields.
    if( compositeDescLabel == null )
    {
      lp5.addRule(RelativeLayout.BELOW, ll.getId());
    }
    else
    {
      lp5.addRule(RelativeLayout.BELOW, compositeDescLabel.getId());
    }
    tv2.setLayoutParams(lp5);
    tv2.setText(field.getSuffix());
    // The composite advances nextViewId once, so createFieldView gives its root seed + 1.
    tv2.setId(nextViewId + 55);
    rl.addView(tv2);
    // FIN
    return rl;
  }

  /**
   * Builds a label, a vertical column of themed buttons, one per key with icon, label and value
   * taken from parallel lists, then the current value text, and below the column an info line
   * showing the suffix.
   */
  private View buildButtonListField(Element field, View.OnClickListener clickListener)
  {
    RelativeLayout rl = createRelativeLayout("FIELD_BACKGROUND");
    rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                        LayoutParams.WRAP_CONTENT));
    // Label
    TextView tv = createTextView("FIELD_LABEL");
    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.WRAP_CONTENT);
    lp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    tv.setLayoutParams(lp);
    tv.setTypeface(null, Typeface.BOLD);
    tv.setText(field.getHintText());
    // Label ID seed + 783, set before the column's BELOW rule reads it.
    tv.setId(nextViewId+783);
    rl.addView(tv);
    // New LinearLayout
    LinearLayout ll3 = new LinearLayout(context);
    RelativeLayout.LayoutParams lp3b = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp3b.addRule( RelativeLayout.BELOW, tv.getId() );
    ll3.setLayoutParams(lp3b);
    ll3.setOrientation( LinearLayout.VERTICAL);
    // Post-increment inside the expression: the column takes seed + 5783, and nextViewId moves on
    // to seed + 1.
    ll3.setId(nextViewId++ + 5783);
    // Display Textview
    TextView tvv = createTextView("FIELD_VALUE");
    android.widget.LinearLayout.LayoutParams lp3 = new LayoutParams( LayoutParams.MATCH_PARENT,
                                                                     LayoutParams.WRAP_CONTENT);
    lp3.weight = 1.0f;
    tvv.setLayoutParams(lp3);
    tvv.setText(field.getValue());
    // With seed 1000 the value text gets 1056 (1001 + 55), computed before the loop advances
    // nextViewId further.
    tvv.setId(nextViewId + 55);
    tvv.setTag(field.getKey()+":value");
    // Add the buttons
    ArrayList<String> keys = field.getKeys();
    ArrayList<String> labels = field.getLabels();
    ArrayList<Object> values = field.getValues();

    // One LayoutParams instance is shared by every button, all full width with the height the
    // theme gives for FIELD_BUTTON.
    LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                       ThemeManager.getInstance().getDimensionReference("FIELD_BUTTON","PROPERTY_SIZE_HEIGHT"));

    for (int b = 0; b < keys.size(); b++)
    {
      Button sb = new Button(context);
      // Each key names an icon resolved with this factory's resourcePrefix, drawn on the button's
      // left side.
      sb.setCompoundDrawables(ThemeManager.getInstance().getIconDrawable(context, keys.get(b), resourcePrefix),
                              null,
                              null,
                              null);
      sb.setLayoutParams(buttonLayoutParams);
      // Every button consumes one ID, so with seed 1000 and three keys the buttons get 1001, 1002
      // and 1003, and nextViewId ends at 1004.
      sb.setId(nextViewId++);
      sb.setOnClickListener(clickListener);
      // The tag is the raw value object, so the shared click listener can tell which button was
      // pressed by reading getTag().
      sb.setTag(values.get(b));
      sb.setText(labels.get(b));

      ThemeManager.getInstance().applyTheme(context, sb, "FIELD_VALUETRIGGER");

      ll3.addView(sb);
    }
    // Add description text view
    TextView tv2 = createTextView("FIELD_INFO");
    android.widget.RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    lp4.addRule(RelativeLayout.BELOW, ll3.getId());
    lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
    tv2.setLayoutParams(lp4);
    tv2.setText(field.getSuffix());
    // Computed after the loop, so the ID depends on the button count: with seed 1000 and three
    // keys it is 1004 + 556 = 1560.
    tv2.setId(nextViewId + 556);
    // attach views
    ll3.addView(tvv);
    rl.addView(ll3);
    rl.addView(tv2);
    // FIN
    return rl;
  }

  /**
   * Builds a label above a vertical wrapper holding a CheckboxGroup that reports changes through
   * the given callback.
   */
  private View buildCheckboxGroupField(Element field, Handler.Callback callback)
  {
    RelativeLayout rl = createRelativeLayout("FIELD_BACKGROUND");
    rl.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT));
    // Label
    TextView tv = createTextView("FIELD_LABEL");
    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.WRAP_CONTENT);
    lp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    tv.setLayoutParams(lp);
    tv.setTypeface(null, Typeface.BOLD);
    tv.setText(field.getHintText());
    // Label ID seed + 783, set before the wrapper's BELOW rule reads it.
    tv.setId(nextViewId+783);
    rl.addView(tv);

    // New LinearLayout
    LinearLayout ll3 = new LinearLayout(context);
    RelativeLayout.LayoutParams lp3b = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp3b.addRule( RelativeLayout.BELOW, tv.getId() );
    ll3.setLayoutParams(lp3b);

    ll3.setOrientation(LinearLayout.VERTICAL);
    // The wrapper takes the seed, and nextViewId moves to seed + 1 before the group is
    // initialised.
    ll3.setId(nextViewId++);
    CheckboxGroup cg = new CheckboxGroup(context);
    // CheckboxGroup.init receives the field, the advanced base (seed + 1) and the callback.
    cg.init(field, nextViewId, callback);
    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp2.addRule(RelativeLayout.BELOW, tv.getId());
    cg.setLayoutParams(lp2);
    // The ":value" tag lets the checkbox group be found by field key.
    cg.setTag(field.getKey()+":value");

    ll3.addView(cg);
    rl.addView(ll3);
    // FIN
    return rl;
  }

  /**
   * Subfield for buildTitleSwitchField / buildInlineSwitchField
   */
  private View buildSwitchField(Element field, Handler.Callback callback)
  {
    // The toggle's width and height come from the FIELD_SWITCH theme dimensions rather than from
    // its content.
    android.widget.LinearLayout.LayoutParams lp5 = new LayoutParams(
      ThemeManager.getInstance().getDimensionReference("FIELD_SWITCH","PROPERTY_SIZE_WIDTH"),
      ThemeManager.getInstance().getDimensionReference("FIELD_SWITCH","PROPERTY_SIZE_HEIGHT"));
    // Zero weight keeps the toggle at its themed width while the neighbouring label takes up the
    // leftover space.
    lp5.weight = 0.0f;
    lp5.gravity = Gravity.CENTER_VERTICAL;

    SlideToggle switcher = new SlideToggle(context);

    // The toggle holds the callback and the Element itself as payload.
    switcher.setCallback(callback);
    switcher.setPayload(field);
    switcher.setTag(field.getKey() + ":value");
    // These are LinearLayout.LayoutParams, which buildInlineSwitchField relies on when it casts
    // them back to change the gravity.
    switcher.setLayoutParams(lp5);

    ThemeManager.getInstance().applyTheme(context, switcher, "FIELD_SWITCH");

    return switcher;
  }

  /**
   * Builds a title-themed row holding the field's hint text and a SlideToggle, with their order
   * chosen by the UI_HANDED preference.
   */
  private View buildTitleSwitchField(Element field, Handler.Callback callback)
  {
    // Containing block
    RelativeLayout rl = createRelativeLayout("FIELD_TITLE_CONTAINER");
    rl.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT));
    // Title
    TextView tv = createTextView("FIELD_TITLE");
    android.widget.LinearLayout.LayoutParams lp5 = new LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.WRAP_CONTENT);
    tv.setLayoutParams(lp5);
    lp5.weight = 1.0f;
    tv.setText(field.getHintText());
    // Label ID seed + 783; nothing in this builder advances nextViewId, so the root gets the seed
    // itself.
    tv.setId(nextViewId+783);
    // Switch
    View switcher = buildSwitchField(field, callback);
    // The toggle's ID, seed + 8458, stays clear of the label's seed + 783.
    switcher.setId(nextViewId+8458);
    LinearLayout inner = new LinearLayout(context);
    RelativeLayout.LayoutParams iLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                       LayoutParams.WRAP_CONTENT);
    // The inner row is pinned to the container's right edge.
    iLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    inner.setLayoutParams(iLp);

    // "LEFT".equals also handles a missing preference: null or any other value falls to the else
    // branch, putting the title before the toggle.
    if( "LEFT".equals(SecurePreferences.getInstance().getString("UI_HANDED")))
    {
      // With the toggle first, the title text is right-aligned so it sits toward the far edge away
      // from the toggle.
      tv.setGravity(Gravity.RIGHT);
      inner.addView(switcher);
      inner.addView(tv);
    }
    else
    {
      inner.addView(tv);
      inner.addView(switcher);
    }
    // add
    rl.addView(inner);

    // Themes are applied after the children are attached, on top of what createRelativeLayout and
    // createTextView already set.
    ThemeManager.getInstance().applyTheme(context, rl,     "FIELD_TITLE_CONTAINER");
    ThemeManager.getInstance().applyTheme(context, tv,     "FIELD_TITLE");
    return rl;
  }

  /**
   * Builds a horizontal row: a vertical column of label and optional info text, plus a SlideToggle
   * on one side chosen by the UI_HANDED preference.
   */
  private View buildInlineSwitchField(Element field, Handler.Callback valueChangedListener)
  {
    // Containing layout
    LinearLayout ll = createLinearLayout("FIELD_BACKGROUND");
    ll.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT));
    // Horizontal so the text column and the toggle sit side by side.
    ll.setOrientation(LinearLayout.HORIZONTAL);
    // Child
    LayoutParams lp8 = new LayoutParams(LayoutParams.MATCH_PARENT,
                                        LayoutParams.WRAP_CONTENT, 1.0f);
    // Vertical layout to contain label and description
    LinearLayout ll2 = new LinearLayout(context);
    ll2.setOrientation(LinearLayout.VERTICAL);
    ll2.setLayoutParams(lp8);
    // The column takes the seed and advances nextViewId, so the label and info IDs are offsets
    // from seed + 1.
    ll2.setId(nextViewId++);
    // Set up our label
    TextView tv = createTextView("FIELD_LABEL");
    // lp8 (full width, weight 1) is shared by the column and the label, so the text column absorbs
    // all width the toggle does not use.
    tv.setLayoutParams(lp8);
    tv.setTypeface(null, Typeface.BOLD);
    tv.setText(field.getHintText());
    tv.setId(nextViewId+783);
    // Add to layout
    ll2.addView(tv);
    ThemeManager.getInstance().applyTheme(context, tv, "FIELD_LABEL");
    // Optional description below the label
    if (field.getSuffix().length() > 0)
    {
      TextView tv2 = createTextView("FIELD_INFO");
      LayoutParams lp9 = new LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
      lp9.weight = 1.0f;
      tv2.setLayoutParams(lp9);
      tv2.setText(field.getSuffix());
      // With seed 1000 the info line gets 1056 (1001 + 55), well apart from the label's 1784.
      tv2.setId(nextViewId + 55);
      // Add to the panel
      ll2.addView(tv2);

      ThemeManager.getInstance().applyTheme(context, tv2, "FIELD_INFO");
    }
    View switcher = buildSwitchField(field, valueChangedListener);
    // This cast holds because buildSwitchField always sets LinearLayout.LayoutParams on the
    // toggle.
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)switcher.getLayoutParams();
    // Changing the gravity on the toggle's own params object replaces the CENTER_VERTICAL set in
    // buildSwitchField, so the toggle lines up with the top of the label column.
    lp.gravity = Gravity.TOP;
    // Toggle ID is seed + 1 + 8458 after the column's increment.
    switcher.setId(nextViewId+8458);
    // Based on left ~/ right handed GUI switch the views interchange ordering
    if("LEFT".equals(SecurePreferences.getInstance().getString("UI_HANDED")))
    {
      // Add to the panel
      ll.addView(switcher);
      // Left-handed order: toggle first, text column second.
      ll.addView(ll2);
    }
    else
    {
      // Add to the panel
      ll.addView(ll2);
      // Default order for any other preference value: text first, toggle on the right.
      ll.addView(switcher);
    }
    // FIN
    return ll;
  }

  /**
   * Builds a label, then a row pairing a column of icon buttons with a rounded image preview,
   * ordered by the UI_HANDED preference. Below them go an empty description line and a hidden
   * progress spinner centred over the block.
   */
  private View buildImageChooserField(Element field, android.view.View.OnClickListener clickListener)
  {
    // Containing block
    RelativeLayout rl = createRelativeLayout("FIELD_BACKGROUND");
    rl.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT));
    // Set up our label
    TextView tv = createTextView("FIELD_LABEL");
    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    tv.setLayoutParams(lp);
    tv.setText(field.getHintText());
    // Label ID seed + 783, set before the row's BELOW rule reads it.
    tv.setId(nextViewId+783);
    // Add to layout
    rl.addView(tv);
    // New LinearLayout
    LinearLayout ll3 = new LinearLayout(context);
    RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp3.addRule( RelativeLayout.BELOW, tv.getId() );
    ll3.setLayoutParams(lp3);
    ll3.setOrientation(LinearLayout.HORIZONTAL);
    // Large fixed offsets give the row (seed + 39853), the button column (seed + 585762) and the
    // preview container (seed + 39852) separate IDs without advancing nextViewId.
    ll3.setId(nextViewId + 39853);
    // Vertical layout to contain buttons
    LinearLayout ll2 = new LinearLayout(context);
    ll2.setOrientation(LinearLayout.VERTICAL);
    ll2.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT,
                                          LayoutParams.WRAP_CONTENT));
    ll2.setId(nextViewId + 585762);
    android.widget.LinearLayout.LayoutParams lp4 = new LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                     LayoutParams.WRAP_CONTENT);
    // Add image buttons
    ArrayList<String> keys = field.getKeys();
    ArrayList<Object> values = field.getValues();
    // Now go ahead and build each of them.
    ll2.setOrientation(LinearLayout.VERTICAL);
    ll2.setLayoutParams(lp4);

    for (int i = 0; i < keys.size(); i++)
    {
      ImageButton imgstb = new ImageButton(context);
      String imgName = field.getKeys().get(i);
      // Icons for these buttons are resolved with the fixed "EDITOR" prefix rather than
      // resourcePrefix.
      imgstb.setImageDrawable(ThemeManager.getInstance().getIconDrawable(context, imgName, "EDITOR"));
      imgstb.setScaleType(ImageView.ScaleType.FIT_CENTER);
      // Every button has the FIELD_BUTTON theme width and height and zero weight, so the column
      // keeps a fixed width.
      int bw = ThemeManager.getInstance().getDimensionReference("FIELD_BUTTON","PROPERTY_SIZE_WIDTH");
      int bh = ThemeManager.getInstance().getDimensionReference("FIELD_BUTTON","PROPERTY_SIZE_HEIGHT");
      LayoutParams btn = new LayoutParams( bw, bh);
      btn.weight = 0;
      imgstb.setLayoutParams(btn);
      // Two keyed tags let the shared click listener read both which field was pressed (TAG_FIELD)
      // and which action (TAG_CLICK).
      imgstb.setTag( R.id.TAG_FIELD, field.getKey() );
      imgstb.setTag( R.id.TAG_CLICK, values.get(i) );
      imgstb.setOnClickListener(clickListener);
      ll2.addView(imgstb);
      // Apply theme and margins
      ThemeManager.getInstance().applyTheme(context, imgstb, "FIELD_BUTTON");
      // Margins come from the FIELD_BUTTON theme entry, applied after the button is in the column.
      ThemeManager.getInstance().applyMargins(imgstb, "FIELD_BUTTON");
    }
    // Add the rounded image container
    LinearLayout ll4 = new LinearLayout(context);
    // Weight 1 lets the preview container fill whatever width the button column leaves in the row.
    ll4.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT,
                                          LayoutParams.WRAP_CONTENT,
                                          1));
    ThemeManager.getInstance().applyTheme(context, ll4, "FIELD_IMAGE_CONTAINER");
    ll4.setId(nextViewId + 39852);

    RoundedImageView imgView = new RoundedImageView(context);
    // CENTER_INSIDE scales the image down to fit without cropping; zero radius and border width
    // give square corners and no visible border.
    imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    imgView.setCornerRadius(0f);
    imgView.setBorderWidth(0f);
    imgView.setBorderColor(Color.DKGRAY);

    // Make the signature slightly smaller to maximise keypad room
    if( field.getStartIndex() == 64584562 )
    {
      // Height is the ui_normal dimension, truncated to int pixels by the cast.
      imgView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                               (int)context.getResources().getDimension(R.dimen.ui_normal)));
    }
    else
    {
      // Other image fields use the larger ui_xlarge height.
      imgView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                               (int)context.getResources().getDimension(R.dimen.ui_xlarge)));
    }

    // The ":value" tag marks the image preview for lookup by field key.
    imgView.setTag(field.getKey() + ":value");
    ll4.addView( imgView );
    ThemeManager.getInstance().applyTheme(context, imgView, "FIELD_IMAGE");
    // Left-handed order puts the button column on the left and the preview on the right; null or
    // any other preference reverses it.
    if ("LEFT".equals(SecurePreferences.getInstance().getString("UI_HANDED")))
    {
      ll3.addView(ll2);
      ll3.addView(ll4);
    } else
    {
      ll3.addView(ll4);
      ll3.addView(ll2);
    }
    rl.addView(ll3);
    // Description text label
    TextView tv2 = createTextView("FIELD_VALUE");
    android.widget.RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.WRAP_CONTENT);
    lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lp5.addRule(RelativeLayout.BELOW, ll3.getId());
    tv2.setLayoutParams(lp5);
    // Tagged key + ":desc" and started empty, so the description can be filled in later through
    // its tag.
    tv2.setTag(field.getKey() + ":desc");
    tv2.setId(nextViewId+11);
    tv2.setText("");
    // This second setId replaces the seed + 11 set two lines above, leaving the description with
    // seed + 5591.
    tv2.setId(nextViewId+5591);
    rl.addView(tv2);
    // Spinners
    ProgressBar pb = new ProgressBar(context);
    pb.setId(nextViewId+975113);
    pb.setTag(field.getKey()+":progress");
    pb.setVisibility( View.GONE );
    RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams((int)context.getResources().getDimension(R.dimen.ui_small),
                                                       (int)context.getResources().getDimension(R.dimen.ui_small));
    lp6.addRule(RelativeLayout.CENTER_IN_PARENT);
    pb.setLayoutParams( lp6 );
    rl.addView( pb );
    return rl;
  }

  /**
   * Returns a full-width vertical layout holding one empty spacer view 40 high.
   */
  private View buildSeparator(boolean up)
  {
    android.widget.LinearLayout.LayoutParams lp5 = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    LinearLayout ll = new LinearLayout(context);
    ll.setOrientation(LinearLayout.VERTICAL);
    ll.setLayoutParams(lp5);
    // Fixed-height spacer
    View tvv = new View(context);
    // Fixed height of 40 with full width; the spacer has no background set, so it only adds space.
    android.widget.LinearLayout.LayoutParams lp6 = new LayoutParams( LayoutParams.MATCH_PARENT, 40);
    tvv.setLayoutParams(lp6);
    ll.addView(tvv);
    // FIN.. Done
    return ll;
  }

  /**
   * Builds a label, an EditText showing the field's value with its label text as hint, an optional
   * character-counter label and an info line that is always added.
   */
  private View buildEditTextField(Element field)
  {
    RelativeLayout rl = createRelativeLayout("FIELD_BACKGROUND");
    rl.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT));
    TextView tv = createTextView("FIELD_LABEL");
    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    tv.setLayoutParams(lp);
    tv.setTypeface(null, Typeface.BOLD);
    tv.setText(field.getHintText());
    // Label ID seed + 783, set before the EditText's BELOW rule reads it.
    tv.setId(nextViewId+783);
    rl.addView(tv);
    EditText et;
    et = newEditText();
    et.setText(field.getValue());
    et.setHint(field.getLabelText());
    // The ":value" tag lets the entered text be read back by field key.
    et.setTag(field.getKey() + ":value");
    // seed + 33 gives the EditText its own ID, and the info line below is anchored to it.
    et.setId(nextViewId+33);
    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp2.addRule(RelativeLayout.BELOW, tv.getId());
    et.setLayoutParams(lp2);
    rl.addView(et);
    // Third theme pass on the EditText: newEditText already applied FIELD_EDITTEXT once.
    ThemeManager.getInstance().applyTheme(context, et, "FIELD_EDITTEXT");
    /**
     * Counter field
     */
    if (field.highlighted == true)
    {
      // When the field is highlighted, a counter label starting at "0" sits in the top-right
      // corner, level with the field label.
      TextView tv1 = createTextView("FIELD_LABEL");
      android.widget.RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                         LayoutParams.WRAP_CONTENT);
      lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      tv1.setLayoutParams(lp1);
      tv1.setText("0");
      // Only the counter advances nextViewId, so the root is seed + 1 or seed + 2 depending on
      // whether the field is highlighted.
      tv1.setId(nextViewId++);
      rl.addView(tv1);
      // Change handler for counter
      et.addTextChangedListener(new LengthWatcher(this,tv1));
    }
    TextView tv2 = createTextView("FIELD_INFO");
    android.widget.RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.WRAP_CONTENT);
    lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // The info line anchors to the EditText, not the counter, so it always sits directly below the
    // input.
    lp4.addRule(RelativeLayout.BELOW, et.getId());
    tv2.setLayoutParams(lp4);
    tv2.setText(field.getSuffix());
    // Advances again: with seed 1000 and no counter, the info line gets 1000 and the root 1001.
    tv2.setId(nextViewId++);
    rl.addView(tv2);
    // FIN
    return rl;
  }

  /**
   * Creates a RelativeLayout with the named theme already applied, so builders only add layout
   * params and children.
   */
  private RelativeLayout createRelativeLayout(String theme)
  {
    RelativeLayout ret = new RelativeLayout(context);
    ThemeManager.getInstance().applyTheme(context, ret, theme);
    return ret;
  }

  /**
   * Same as createRelativeLayout but for a LinearLayout; callers set the orientation themselves.
   */
  private LinearLayout createLinearLayout(String theme)
  {
    LinearLayout ret = new LinearLayout(context);
    ThemeManager.getInstance().applyTheme(context, ret, theme);
    return ret;
  }

  /**
   * TextView with the named theme applied; several builders apply the same theme again after
   * adding the view.
   */
  private TextView createTextView(String theme)
  {
    TextView ret = new TextView(context);
    ThemeManager.getInstance().applyTheme(context, ret, theme);
    return ret;
  }

  /**
   * Builds a label, an EditText for the field's value with its label text as hint, an optional
   * counter label at the top right, and an info line added only when the suffix is non-empty.
   */
  private View buildTextInputField(Element field)
  {
    RelativeLayout rl = createRelativeLayout("FIELD_BACKGROUND");
    rl.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT));
    // Set up our label
    TextView tv = createTextView("FIELD_LABEL");
    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    tv.setLayoutParams(lp);
    tv.setTypeface(null, Typeface.BOLD);
    tv.setText(field.getHintText());
    // Label ID seed + 783, set before the EditText's BELOW rule reads it.
    tv.setId(nextViewId+783);
    // Add to layout
    rl.addView(tv);
    EditText et;
    // FIELD_CHATBOX
    if(field.getStartIndex()==568567583)
    {
      et = newEditText();
    }
    else
    {
      et = newEditText();
      if( field.getMaxLength()>0 ) et.setInputType(field.getMaxLength());
    }
    et.setText(field.getValue());
    et.setText(field.getValue());
    et.setHint(field.getLabelText());
    et.setTag(field.getKey() + ":value");
    // seed + 33 as in buildEditTextField; the info line below anchors to this ID.
    et.setId(nextViewId + 33);
    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp2.addRule(RelativeLayout.BELOW, tv.getId());
    et.setLayoutParams(lp2);
    et.setHint(field.getLabelText());

    rl.addView(et);
    // Theme applied after attaching, on top of the pass already done inside newEditText.
    ThemeManager.getInstance().applyTheme(context, et, "FIELD_EDITTEXT");
    // Counter field
    if (field.highlighted == true)
    {
      // Counter label starting at "0" in the top-right corner, shown only for highlighted fields.
      TextView tv1 = createTextView("FIELD_LABEL");
      android.widget.RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                         LayoutParams.WRAP_CONTENT);
      lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      tv1.setLayoutParams(lp1);
      tv1.setText("0");
      // Advances nextViewId only when the counter exists, which shifts the info line's ID and the
      // root's.
      tv1.setId(nextViewId++);
      rl.addView(tv1);
      // This builder attaches a CounterWatcher given the factory and the counter label, where
      // buildEditTextField uses a LengthWatcher.
      et.addTextChangedListener(new CounterWatcher(this, tv1));
    }
    // Null or empty suffix: the info line is left out, so nothing sits under the EditText.
    if (field.getSuffix() != null && field.getSuffix().length() > 0)
    {
      // Text label used to explain subtext
      TextView tv3 = createTextView("FIELD_INFO");
      android.widget.RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                         LayoutParams.WRAP_CONTENT);
      lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
      lp5.addRule(RelativeLayout.BELOW, et.getId());
      tv3.setLayoutParams(lp5);
      tv3.setText(field.getSuffix());
      tv3.setId(nextViewId++);
      rl.addView(tv3);
    }
    // FIN
    return rl;
  }

  /**
   * FIELD_READONLY
   */
  private View buildReadOnlyField(Element field)
  {
    // Display-only block: a bold label and the value text below it, with no listeners attached.
    RelativeLayout rl = createRelativeLayout("FIELD_BACKGROUND");
    rl.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT));
    // Set up our label
    TextView tv = createTextView("FIELD_LABEL");
    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    tv.setLayoutParams(lp);
    tv.setTypeface(null,Typeface.BOLD);
    tv.setText(field.getHintText());
    // Label takes the seed and advances, and its ID must exist before the value's BELOW rule reads
    // it.
    tv.setId(nextViewId++);
    rl.addView(tv);
    ThemeManager.getInstance().applyTheme(context, tv, "FIELD_LABEL");
    // Display Textview
    TextView tvv = createTextView("FIELD_INFO");
    android.widget.RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // centred under the label
    lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // Placed below the label; combined with CENTER_HORIZONTAL the value text is centred under the
    // label.
    lp2.addRule(RelativeLayout.BELOW, tv.getId());
    tvv.setLayoutParams(lp2);
    tvv.setText(field.getValue());
    // Second advance: seed + 1 for the value, seed + 2 for the root.
    tvv.setId(nextViewId++);
    // The ":value" tag lets the displayed text be updated by field key.
    tvv.setTag(field.getKey()+":value");
    rl.addView(tvv);
    ThemeManager.getInstance().applyTheme(context, tvv, "FIELD_INFO");
    // FIN
    return rl;
  }

  /**
   * Builds a vertical stack: label, a value text, a RangeSlider that is given that text view to
   * write into, and the suffix as an info line.
   */
  private View buildSeekBarField(Element field)
  {
    LinearLayout ll = createLinearLayout("FIELD_BACKGROUND");
    ll.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT));
    // Vertical LinearLayout, so the children stack in the order they are added and no relative
    // rules are needed.
    ll.setOrientation(LinearLayout.VERTICAL);
    // Visible Description Label
    TextView tv = createTextView("FIELD_LABEL");
    tv.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    tv.setTypeface(null, Typeface.BOLD);
    tv.setText(field.getHintText());
    // The label's ID is offset from the seed without advancing it.
    tv.setId(nextViewId+783);
    ll.addView(tv);
    ThemeManager.getInstance().applyTheme(context, tv, "FIELD_LABEL");
    // Actual Value
    TextView tvv = createTextView("FIELD_VALUE");
    LinearLayout.LayoutParams lp3 = new LayoutParams( LayoutParams.WRAP_CONTENT,
                                                      LayoutParams.WRAP_CONTENT);
    // Centred horizontally within the vertical stack.
    lp3.gravity = Gravity.CENTER_HORIZONTAL;
    tvv.setLayoutParams(lp3);
    // Tagged key + ":text" and started empty; the slider receives this view as its label.
    tvv.setTag(field.getKey() + ":text");
    tvv.setId(nextViewId + 11);
    tvv.setText("");
    // This second setId replaces seed + 11 with seed + 55.
    tvv.setId(nextViewId + 55);
    ll.addView(tvv);
    ThemeManager.getInstance().applyTheme(context, tvv, "FIELD_VALUE");
    // The Bar
    RangeSlider sb = new RangeSlider(context);
    // The ":seekbar" tag lets the slider be found by field key.
    sb.setTag(field.getKey() + ":seekbar");
    ll.addView(sb);
    // seed + 3397 keeps the slider's ID apart from the value text's seed + 55.
    sb.setId(nextViewId + 3397);
    // References to main UI elements
    sb.setLabel(tvv);
    // Apply the configured range
    if (!field.hasOptions) sb.setRange(field.getOffsetX(),
                                       field.getOffsetY(),
                                       field.getBlurRadius(),
                                       field.getShadowColor());
    // Restrict to whole numbers
    if (!field.hasShadow)
    {
      // Whole-number mode is switched on whenever the field's hasShadow flag is false.
      sb.integerMode = true;
    }
    // Themed after the range is set and the slider is attached.
    ThemeManager.getInstance().applyTheme(context, sb, "FIELD_SEEKBAR");
    // Descriptive text label
    TextView tv2 = createTextView("FIELD_INFO");
    android.widget.LinearLayout.LayoutParams lp5 = new LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                     LayoutParams.WRAP_CONTENT);
    lp5.gravity = Gravity.CENTER_HORIZONTAL;
    tv2.setLayoutParams(lp5);
    tv2.setText(field.getSuffix());
    // The only advance in this builder, so the root becomes seed + 1.
    tv2.setId(nextViewId++);
    ll.addView(tv2);
    ThemeManager.getInstance().applyTheme(context, tv2, "FIELD_INFO");
    // FIN
    return ll;
  }

  /**
   * Builds a label with a tappable colour swatch and a ":value_a" text. For 56934345 they sit in a
   * horizontal row pinned to the right (text then swatch); for the other code they form a vertical
   * column centred below the label (swatch then text).
   */
  @SuppressLint("NewApi")
  private View buildColorChooserField(final int fieldType,final Element field, final android.view.View.OnClickListener clickListener)
  {
    RelativeLayout rl = createRelativeLayout("FIELD_BACKGROUND");
    rl.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT));
    // Set up our label
    TextView tv = createTextView("FIELD_LABEL");
    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    tv.setLayoutParams(lp);
    tv.setTypeface(null, Typeface.BOLD);
    tv.setText(field.getHintText());
    // Label ID seed + 783, read by the BELOW rule when the layout is vertical.
    tv.setId(nextViewId+783);
    // Add to layout
    rl.addView(tv);
    ThemeManager.getInstance().applyTheme(context, tv, "FIELD_LABEL");
    // Inner ll
    LinearLayout ll2 = new LinearLayout(context);
    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Single colour chooser: buttons on the right, otherwise below the label.
    if (fieldType == 56934345)
    {
      // Right-aligned and not below the label, so in this layout the row shares the label's top
      // band.
      lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    } else
    {
      // Vertical layout: centred under the label.
      lp2.addRule(RelativeLayout.BELOW, tv.getId());
      lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }
    // Takes the seed and advances, so the text and swatch IDs below are offsets from seed + 1.
    ll2.setId(nextViewId++);
    ll2.setLayoutParams( lp2 );
    // Set up Horizontal or Vertical orientation
    if(fieldType == 56934345)
    {
      ll2.setOrientation(LinearLayout.HORIZONTAL);
    }
    else
    {
      ll2.setOrientation(LinearLayout.VERTICAL);
    }

    // Explain the colour
    TextView tv2 = createTextView("FIELD_INFO");
    android.widget.LinearLayout.LayoutParams lp3 = new LayoutParams( LayoutParams.MATCH_PARENT,
                                                                     LayoutParams.WRAP_CONTENT);
    // Weight 1 lets the text take the row's spare width in horizontal mode.
    lp3.weight = 1.0f;

    // Vertical centring only matters in the horizontal row, where the text sits beside the swatch.
    if (fieldType == 56934345) lp3.gravity = Gravity.CENTER_VERTICAL;

    tv2.setLayoutParams(lp3);
    // Tagged key + ":value_a" so the colour description can be updated separately from the swatch.
    tv2.setTag(field.getKey()+":value_a");
    tv2.setText(field.getSuffix());
    tv2.setId(nextViewId+55);
    // Create our coloured button
    LinearLayout ll9 = new LinearLayout(context);
    LinearLayout.LayoutParams lp9 = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    ll9.setLayoutParams( lp9 );
    // The swatch sits inside a padded wrapper (10 on each side) that gets its own container theme.
    ColorBackgroundView sb = new ColorBackgroundView(context);
    ll9.setPadding(10, 10, 10, 10);
    // Add colour canvas to button container
    ll9.addView( sb );
    // Set up colour canvas
    sb.setTag(field.getKey()+":value");
    // Tapping the swatch calls the shared click listener; the swatch is tagged key + ":value".
    sb.setOnClickListener(clickListener);
    // Swatch size reuses the FIELD_SWITCH theme dimensions, so it takes the same themed size as
    // the toggle switches.
    LinearLayout.LayoutParams lp4 = new LayoutParams(ThemeManager.getInstance().getDimensionReference("FIELD_SWITCH", "PROPERTY_SIZE_WIDTH"),
                                                     ThemeManager.getInstance().getDimensionReference("FIELD_SWITCH", "PROPERTY_SIZE_HEIGHT"));
    lp4.weight = 0.0f;
    lp4.gravity = Gravity.CENTER_VERTICAL;
    sb.setLayoutParams(lp4);
    // seed + 1 + 8458, the same offset the switch builders use for their toggle.
    sb.setId(nextViewId+8458);
    // Add to buttonpanel
    if (fieldType == 56934345)
    {
      // Horizontal row: text first, swatch at the right end.
      ll2.addView(tv2);
      ll2.addView(ll9);
    }
    else
    {
      // Vertical column: swatch on top, text beneath.
      ll2.addView(ll9);
      ll2.addView(tv2);
    }
    rl.addView(ll2);
    ThemeManager.getInstance().applyTheme(context, ll9, "FIELD_LISTVIEW_CONTAINER");
    // Themes are applied last, after both views are attached to the panel.
    ThemeManager.getInstance().applyTheme(context, tv2, "FIELD_VALUE");
    // FIN
    return rl;
  }

  /**
   * Builds a vertical stack: label, a padded container holding a full-size ImageButton, and the
   * field's value as text below it.
   */
  private View buildImageField(final Element field,final android.view.View.OnClickListener theClickListener)
  {
    LinearLayout ll = createLinearLayout("FIELD_BACKGROUND");
    ll.setOrientation(LinearLayout.VERTICAL);
    ll.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT));
    // Set up our label
    TextView tv = createTextView("FIELD_LABEL");
    tv.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    ThemeManager.getInstance().applyTheme(context, tv, "FIELD_LABEL");
    tv.setText(field.getHintText());
    tv.setId(nextViewId + 11);
    // Add to the panel
    ll.addView(tv);
    // Contains the Image
    LinearLayout ll2 = new LinearLayout(context);
    // Container height comes from the theme dimension DIMEN_200, with full width.
    LinearLayout.LayoutParams lp2 = new LayoutParams(
        LayoutParams.MATCH_PARENT,
        ThemeManager.getInstance().getDimensionOrZero("DIMEN_200"));
    // Padding of 20 on all sides leaves a margin around the button inside the container.
    ll2.setPadding(20, 20, 20, 20);
    lp2.gravity = Gravity.RIGHT;
    ll2.setLayoutParams(lp2);
    ll2.setOrientation(LinearLayout.HORIZONTAL);
    // The only advance in this builder, so the root is seed + 1.
    ll2.setId(nextViewId++);
    // Image button
    ImageButton iv = new ImageButton(context);
    // A non-null tag object from the field replaces the default key + ":img" tag, so the click
    // listener receives whatever the field carries.
    if(field.getTagObject()!=null)
    {
      iv.setTag(field.getTagObject());
    }
    else
    {
      iv.setTag(field.getKey()+":img");
    }
    iv.setId(nextViewId+33);
    ThemeManager.getInstance().applyTheme(context, iv, "FIELD_LISTVIEW_CONTAINER");
    iv.setOnClickListener(theClickListener);
    // MATCH_PARENT both ways makes the button fill the padded container.
    iv.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    ll2.addView(iv);
    ll.addView(ll2);
    // Value text below the image
    TextView tv2 = createTextView("FIELD_INFO");
    tv2.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    tv2.setText(field.getValue());
    tv2.setId(nextViewId+55);
    // The ":value" tag lets the text under the image be updated by field key.
    tv2.setTag(field.getKey()+":value");
    // Add to the current level
    ll.addView(tv2);
    ThemeManager.getInstance().applyTheme(context, tv2, "FIELD_INFO");
    // FIN
    return ll;
  }

  /**
   * Builds a label and one full-width button showing the field value with its label text as hint.
   * For three codes an extra ":value_a" line is added, and a final info line repeats the suffix
   * beneath everything.
   */
  private View buildButtonField(Element field, View.OnClickListener clickListener)
  {
    RelativeLayout rl = createRelativeLayout("FIELD_BACKGROUND");
    rl.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    // Set up our label
    TextView tv = createTextView("FIELD_LABEL");
    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    tv.setLayoutParams(lp);
    ThemeManager.getInstance().applyTheme(context, tv, "FIELD_LABEL");
    tv.setText(field.getHintText());
    // Label ID seed + 11, set before the row's BELOW rule reads it.
    tv.setId(nextViewId+11);
    // Add to layout
    rl.addView(tv);
    LinearLayout ll2 = new LinearLayout(context);
    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp2.addRule(RelativeLayout.BELOW, tv.getId());
    ll2.setLayoutParams(lp2);
    ll2.setOrientation(LinearLayout.HORIZONTAL);
    // The row takes the seed and advances, so the button's ID is seed + 34 and the root's is seed
    // + 1.
    ll2.setId(nextViewId++);
    Button sb = newButton();
    sb.setText(field.getValue());
    sb.setHint(field.getLabelText());
    // Use the field's tag object when present
    if(field.getTagObject()!=null)
    {
      // A tag object on the field replaces the default key + ":value" tag, and the click listener
      // then receives that object.
      sb.setTag(field.getTagObject());
    }
    else
    {
      sb.setTag(field.getKey()+":value");
    }
    sb.setId(nextViewId + 33);
    sb.setOnClickListener(clickListener);

    LinearLayout.LayoutParams lp3 = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // Weight 1 in a horizontal row of one makes the button fill the width.
    lp3.weight = 1.0f;
    sb.setLayoutParams(lp3);
    ll2.addView(sb);
    rl.addView(ll2);
    TextView tv2 = null;

    // FIELD_DATE, FIELD_TIME or FIELD_FILE
    if ((field.getStartIndex() == 4576595) ||
        (field.getStartIndex() == 6794572) ||
        (field.getStartIndex() == 357823495)
        )
    {
      // Extra suffix line tagged key + ":value_a" directly under the button row, created only for
      // the three listed codes.
      tv2 = createTextView("FIELD_INFO");
      android.widget.RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                         LayoutParams.WRAP_CONTENT);
      lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
      lp5.addRule(RelativeLayout.BELOW, ll2.getId());
      tv2.setLayoutParams(lp5);
      tv2.setText(field.getSuffix());
      tv2.setTag(field.getKey()+":value_a");
      // ID seed + 1 + 751 is set before tv3's BELOW rule may read it.
      tv2.setId(nextViewId+751);
      rl.addView(tv2);
      ThemeManager.getInstance().applyTheme(context, tv2, "FIELD_INFO");
    }
    TextView tv3 = createTextView("FIELD_INFO");
    android.widget.RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
    if( tv2 == null )
    {
      // No ":value_a" line: the last info line sits directly under the button row.
      lp5.addRule(RelativeLayout.BELOW, ll2.getId());
    }
    else
    {
      // Otherwise it stacks under the ":value_a" line, so both show the suffix one above the
      // other.
      lp5.addRule(RelativeLayout.BELOW, tv2.getId());
    }
    tv3.setLayoutParams(lp5);
    tv3.setText(field.getSuffix());
    tv3.setId(nextViewId+55);
    rl.addView(tv3);
    ThemeManager.getInstance().applyTheme(context, tv3, "FIELD_INFO");
    // The button is themed last, after it is already inside the layout.
    ThemeManager.getInstance().applyTheme(context, sb,  "FIELD_VALUETRIGGER");
    // FIN
    return rl;
  }

  /**
   * Create a layout containing a label, a single list view from an entry and
   * an optional info line.
   */
  private View buildListViewField(Element field, android.view.View.OnClickListener theClickListener)
  {
    // Full-width container; the label, the EntryFieldView and the optional info line are stacked
    // with BELOW rules.
    RelativeLayout rl = createRelativeLayout("FIELD_BACKGROUND");
    rl.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    TextView tv  =  createTextView("FIELD_LABEL");
    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    tv.setLayoutParams(lp);
    tv.setTypeface(null,Typeface.BOLD);
    tv.setText(field.getHintText());
    // Label takes the seed and advances, and must have its ID before the list's BELOW rule reads
    // it.
    tv.setId(nextViewId++);
    rl.addView(tv);
    ThemeManager.getInstance().applyTheme(context, tv, "FIELD_LABEL");
    // List Field
    EntryFieldView efv  =  new EntryFieldView(context);
    // The ":listview" tag lets the list be found by field key.
    efv.setTag(field.getKey()+":listview");
    // EntryFieldView.init receives the advanced base, seed + 1, along with the field and the click
    // listener.
    efv.init( context,
              field,
              nextViewId,
              theClickListener);
    // seed + 1 + 293; set before the info line's BELOW rule reads it.
    efv.setId(nextViewId+293);
    // Arrange the list.
    android.widget.RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    lp2.addRule(RelativeLayout.BELOW, tv.getId());
    efv.setLayoutParams(lp2);
    rl.addView(efv);
    // Offer details textview if we have it, otherwise skip.
    if( (field.getSuffix() != null) && (field.getSuffix().length() > 1) )
    {
      // Explain options...
      TextView tv2 = createTextView("FIELD_INFO");
      // Shown only when the suffix is longer than one character: a one-character suffix such as
      // "-" is skipped, just like null or empty.
      android.widget.RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT);
      lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
      lp4.addRule(RelativeLayout.BELOW, efv.getId());
      tv2.setLayoutParams(lp4);
      tv2.setText(field.getSuffix());
      // Advances again when the info line exists, so the root is seed + 2 with the line and seed +
      // 1 without.
      tv2.setId(nextViewId++);
      rl.addView(tv2);
      ThemeManager.getInstance().applyTheme(context, tv2, "FIELD_INFO");
    }
    // FIN
    return rl;
  }

  /**
   * FIELD_TITLE: a title container holding a single title text.
   */
  private View buildTitleField(Element field)
  {
    // Vertical outer wrapper holding the themed title container; createFieldView re-tags this same
    // wrapper with the identical key + ":root" tag.
    LinearLayout ll = new LinearLayout(context);
    ll.setOrientation(LinearLayout.VERTICAL);
    ll.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT));
    ll.setTag(field.getKey()+":root");
    // Title container
    RelativeLayout rl = createRelativeLayout("FIELD_TITLE_CONTAINER");
    // The title container fills the width and wraps the text's height.
    rl.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
                                         LayoutParams.WRAP_CONTENT));
    ll.addView(rl);
    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                      LayoutParams.WRAP_CONTENT);
    // Centred title variant
    if (field.getStartIndex() == 56859251)
    {
      // Without this rule the title stays at the container's top-left; with it, the title is
      // centred.
      lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }
    TextView tv = createTextView("FIELD_TITLE");
    tv.setLayoutParams(lp);
    // Prefer the hint text, fall back to the value
    if (field.getHintText() != null && field.getHintText().length() > 0)
    {
      // Non-empty hint text wins; for example an empty hint with value "Summary" shows "Summary".
      tv.setText(field.getHintText());
    }
    else if (field.getValue() != null)
    {
      // Reached when the hint is null or empty; a non-null but empty value still wins here and
      // shows a blank title.
      tv.setText(field.getValue());
    }
    else
    {
      // Shown only when both the hint is unusable and the value is null.
      tv.setText("Missing");
    }
    // nextViewId is never advanced here, so the root keeps the seed and the title gets seed +
    // 35827.
    tv.setId(nextViewId+35827);
    // The ":value" tag lets the title text be updated by field key.
    tv.setTag(field.getKey()+":value");
    rl.addView(tv);
    ThemeManager.getInstance().applyTheme(context, tv, "FIELD_TITLE");
    // FIN
    return ll;
  }

  /**
   * Builds a label and a row of two buttons tagged key + ":0" and key + ":1", both showing the
   * field value. Below go a ":value_a" suffix line for three codes and then a description line
   * when the suffix is longer than one character.
   */
  private View buildDateTimeField(Element field, android.view.View.OnClickListener theClickListener)
  {
    RelativeLayout rl = createRelativeLayout("FIELD_BACKGROUND");
    rl.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT));
    // Set up our label
    TextView tv = createTextView("FIELD_LABEL");
    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    tv.setLayoutParams(lp);
    ThemeManager.getInstance().applyTheme(context, tv, "FIELD_LABEL");
    tv.setText(field.getHintText());
    // Label ID seed + 11, set before the row's BELOW rule reads it.
    tv.setId(nextViewId+11);
    // Add to layout
    rl.addView(tv);
    // New LinearLayout
    LinearLayout ll2 = new LinearLayout(context);

    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp2.addRule(RelativeLayout.BELOW, tv.getId());
    ll2.setLayoutParams(lp2);

    ll2.setOrientation(LinearLayout.HORIZONTAL);
    // The row takes the seed and advances, so the buttons get seed + 34 and seed + 40.
    ll2.setId(nextViewId++);
    // First button
    Button sb = newButton();
    sb.setText(field.getValue());
    sb.setHint(field.getLabelText());
    // The ":0" and ":1" suffixes let the shared click listener tell the two buttons apart.
    sb.setTag(field.getKey()+":0");
    sb.setId(nextViewId+33);
    sb.setOnClickListener(theClickListener);
    LinearLayout.LayoutParams lp3 = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // Matrix entries 0 and 1 set the two buttons' widths, so the matrix needs at least two
    // entries; weights 1 and 1 split the row evenly.
    lp3.weight = field.getMatrix()[0];
    sb.setLayoutParams(lp3);
    // Second button

    Button sb2 = newButton();
    sb2.setText(field.getValue());
    sb2.setHint(field.getLabelText());
    sb2.setTag(field.getKey()+":1");
    sb2.setId(nextViewId+39);
    sb2.setOnClickListener(theClickListener);

    LinearLayout.LayoutParams lp4 = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp4.weight = field.getMatrix()[1];
    // Gap between the two buttons
    lp4.setMargins(20, 0, 0, 0);
    sb2.setLayoutParams(lp4);
    // Theme
    ThemeManager.getInstance().applyTheme(context, sb2, "FIELD_VALUETRIGGER");
    ThemeManager.getInstance().applyTheme(context, sb,  "FIELD_VALUETRIGGER");
    // Arrange by Left-'Right handed GUI Configuration
    if("RIGHT".equals(SecurePreferences.getInstance().getString("UI_HANDED")))
    {
      ll2.addView(sb);
      ll2.addView(sb2);
    }
    else
    {
      ll2.addView(sb);
      ll2.addView(sb2);
    }
    rl.addView(ll2);
    // Explain duration
    TextView tv2 = null;
    // FIELD_DATE, FIELD_TIME or FIELD_DATEANDTIME
    if ((field.getStartIndex() == 4576595) ||
        (field.getStartIndex() == 6794572) ||
        (field.getStartIndex() == 568467689))
    {

      // Line tagged key + ":value_a" under the button row; createFieldView only routes 568467689
      // here, which is one of the listed codes.
      tv2 = createTextView("FIELD_INFO");
      android.widget.RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT);
      lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
      lp5.addRule(RelativeLayout.BELOW, ll2.getId());

      tv2.setLayoutParams(lp5);
      tv2.setText(field.getSuffix());
      tv2.setTag(field.getKey()+":value_a");
      // seed + 1 + 751, set before tv3's BELOW rule may read it.
      tv2.setId(nextViewId+751);
      rl.addView(tv2);
      ThemeManager.getInstance().applyTheme(context, tv2, "FIELD_INFO");
    }
    // Add description text view
    if ((field.getSuffix() != null) && (field.getSuffix().length() > 1))
    {
      // Shown only for a suffix longer than one character, so a null, empty or single-character
      // suffix adds no second line.
      TextView tv3 = createTextView("FIELD_INFO");
      android.widget.RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT);
      lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
      if (tv2 == null)
      {
        // No ":value_a" line: anchored directly under the button row.
        lp5.addRule(RelativeLayout.BELOW, ll2.getId());
      }
      else
      {
        // Otherwise stacked under the ":value_a" line, so the suffix appears twice, once on each
        // line.
        lp5.addRule(RelativeLayout.BELOW, tv2.getId());
      }
      tv3.setLayoutParams(lp5);
      tv3.setText(field.getSuffix());
      tv3.setId(nextViewId + 55);
      rl.addView(tv3);
      ThemeManager.getInstance().applyTheme(context, tv3, "FIELD_INFO");
    }
    // FIN
    return rl;
  }

  // ************************************************************************
  // Boilerplate Convenience Constructors
  // ************************************************************************

  private Button newButton()
  {
    // Plain Button with no theme; each caller applies FIELD_VALUETRIGGER or its own theme
    // afterwards.
    Button ret = new Button(context);
    return ret;
  }

  private EditText newEditText()
  {
    // Every EditText built by the factory is a KeyAwareEditText already themed as FIELD_EDITTEXT,
    // which callers may theme again.
    EditText ret = new KeyAwareEditText(context);
    // Theme
    ThemeManager.getInstance().applyTheme(context, ret, "FIELD_EDITTEXT");
    return ret;
  }
}
