/*
 * Fills a row view from a DataMap, using a ViewConfig template that pairs field names with view
 * ids and image tag values. bindRow formats a JSON copy of the record through ValueFormatter and
 * finds views by id. bindRowValues uses the record as given and takes views from an ItemHolder tag
 * when the row has one. Both fill empty fields from the template's local fallback names, then
 * handle each view by its type: buttons are skipped, text views get prefix and suffix attributes,
 * image views load through Picasso or show a placeholder, and collection views receive nested
 * records. Themed extra views are styled afterwards.
 */
package uk.co.beltavex.androidlibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.WeakHashMap;

import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.ValueFormatter;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.ViewConfig;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.androidlibrary.views.view_item_collections;
import uk.co.beltavex.smartmessenger.R;

public final class ContactRowBinder {

    /**
     * bindRow sets this from the template's gridWidth. bindImageView uses it as the visibility of
     * an image whose address contains a comma when no group icon applies. It stays -1 until
     * bindRow has run.
     */
    private int defaultVisibility = -1;

    private ViewConfig rowTemplate;
    private Context context;
    private Bitmap placeholderBitmap;

    /**
     * Holds the template from the latest bindRowValues call. bindTextView reads its attributes and
     * pending tags, so it must be set before any text is bound.
     */
    private ViewConfig lastTemplate = null;

    private WeakHashMap<String, Integer> cachedViewIds = new WeakHashMap<String, Integer>();
    private WeakHashMap<String, Integer> cachedTagIds = new WeakHashMap<String, Integer>();

    /**
     * applyContext reads this from SecurePreferences, with true as the default. When it is set,
     * bindImageView removes "/photo" from image addresses.
     */
    private boolean tempImageFix = false;
    private ValueFormatter valueResolver;
    /**
     * This bitmap is decoded once, from the template's gridHeight resource, the first time a group
     * icon applies. Later rows reuse it.
     */
    private Bitmap fallbackBitmap = null;

    public ContactRowBinder() {
    }

    public ContactRowBinder(final Context context) {
        applyContext(context);
    }

    /**
     * The template is stored before applyContext runs, so the placeholder chosen there comes from
     * this template.
     */
    public final void setTemplate(final Context context, final ViewConfig rowTemplate){
        this.rowTemplate = rowTemplate;
        this.applyContext(context);
    }

    /**
     * Must run before any binding: the placeholder decode here, the lazy ValueFormatter and image
     * loading all depend on this context.
     */
    public final void applyContext(final Context context) {
        this.context = context;
        this.tempImageFix = SecurePreferences.getInstance().getBoolean("TEMP_IMGLOADER_FIX", true);

        // The placeholder is the template's icon when iconSet is true. With no template or no icon
        // set, the missing_image drawable is used.
        if (rowTemplate != null && rowTemplate.iconSet) {
            this.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), rowTemplate.getIconRes());
        } else{
            this.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.missing_image);
        }
    }

    private DataMap resolveValues(final DataMap dataMap, final ViewConfig rowTemplate){
        // The formatter is built on first use with the current context, so applyContext must have
        // run first.
        if (valueResolver == null) {
            valueResolver = new ValueFormatter(this.context);
        }

        // formatRecord receives a copy made by a JSON round trip, not the caller's map.
        DataMap rowMap = DataMap.fromJsonObject(dataMap.toJsonObject());

        return valueResolver.formatRecord(rowMap, rowTemplate);
    }

    public final void bindRow(final DataMap map, final ViewConfig useTemplate, final View row){
        if (useTemplate != null) {
            DataMap dataMap = resolveValues(map, useTemplate);

            // values
            String[] fieldNames = useTemplate.getTagNames();
            int[] fieldIds = useTemplate.getTagIds();
            int[] tagIds = useTemplate.getTagValues();

            // On every call the placeholder becomes the template's icon, whether or not iconSet is
            // true. The template also becomes the one bindImageView reads.
            this.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), useTemplate.getIconRes());
            this.defaultVisibility = useTemplate.gridWidth;

            rowTemplate = useTemplate;
            Object rowFound = row.getTag();

            for (int i = 0; i < fieldNames.length; i++) {
                String name = fieldNames[i];
                String value = dataMap.getString(name);
                int fieldId = fieldIds[i];

                // For a field with local names, an empty value or the text "null" is replaced by
                // the first non-empty value among the comma-separated local names. Local
                // "nick,first", with nick empty and first "Ann", gives "Ann". If every name is
                // empty, the text becomes "ERROR".
                if (useTemplate.hasLocal(name)) {
                    if (value.length() == 0 || value == null || value.contentEquals("null")) {
                        String localTagName = useTemplate.getLocal(name);
                        String[] names = null;

                        if (localTagName.contains(",")) {
                            names = localTagName.split(",");
                        } else {
                            names = new String[] { localTagName };
                        }

                        boolean found = false;
                        int index = 0;

                        while (index < names.length && found == false) {
                            value = dataMap.getString(names[index]);

                            index++;

                            if (value.length() > 0) {
                                found = true;
                            }
                        }

                        if (index > 0 && found == false) {
                            value = "ERROR";
                        }
                    }
                }

                String sNodeName = useTemplate.getSparseName(fieldId);
                View sNode = row.findViewById(fieldId);

                // Buttons are tested first because ImageButton is an ImageView and Button is a
                // TextView; testing them later would send them into the image or text branches.
                if (sNode != null && (sNode instanceof ImageButton || sNode instanceof Button)) {
                    // buttons are left untouched
                } else if (sNode != null && (sNode instanceof TextView || sNode instanceof EditText)) {
                    // A prefix and suffix, each joined with a space, are added only to non-empty
                    // values. Prefix "Tel" on "0123" gives "Tel 0123".
                    if (value != null && value.length() > 0) {
                        // now prepend and/or append data
                        String attr = useTemplate.getAttr(name);
                        String altAttr = useTemplate.getAltAttr(name);
                        if(attr != null && attr.length() > 0) {
                            value = attr + " " + value;
                        }

                        if(altAttr != null && altAttr.length() > 0) {
                            value = value + " " + altAttr;
                        }
                    }

                    // An empty value hides the view when the template is pressable or the field
                    // has a pending tag. Otherwise the view stays visible with empty text.
                    if (value.length() > 0) {
                        sNode.setVisibility(View.VISIBLE);
                        ((TextView)sNode).setText(value);
                    } else if (value != null && value.length() == 0 && (useTemplate.pressable || useTemplate.hasPendingTag(name))) {
                        sNode.setVisibility(View.GONE);
                    } else {
                        sNode.setVisibility(View.VISIBLE);
                        ((TextView)sNode).setText(value);
                    }
                } else if (sNode != null && (sNode instanceof ImageView || sNode instanceof RoundedImageView)) {
                    // A non-empty image field is stored under TAG_URI, where bindImageView reads
                    // it back. An empty one shows the placeholder and is hidden under the same
                    // pressable or pending-tag rule as text.
                    if (dataMap.getString(name).length() > 0) {
                        sNode.setTag(R.id.TAG_URI, dataMap.getString(name));
                        bindImageView(sNode, tagIds[i]);
                    } else if (sNode != null) {
                        ((ImageView)sNode).setImageBitmap(placeholderBitmap);

                        if (useTemplate.pressable || useTemplate.hasPendingTag(name)) {
                            sNode.setVisibility(View.GONE);
                        } else {
                            sNode.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (sNode != null && sNode instanceof view_item_collections) {
                    // A collection view receives the nested records stored under the field name.
                    ArrayList<DataMap> records = dataMap.getRecords(name);
                    view_item_collections messageView = (view_item_collections)sNode;
                    messageView.setItems(records);
                }
            }

            bindExtraFields(row, useTemplate);
        }
    }

    private void bindExtraFields(final View row, final ViewConfig useTemplate) {
        // Theme styles are looked up by the subtitle when it is non-empty, otherwise by the label.
        String useName = (useTemplate.getSubtitle() != null && useTemplate.getSubtitle().length() > 0) ? useTemplate.getSubtitle(): useTemplate.label;

        ThemeManager thm = ThemeManager.getInstance();
        String mapName = "";

        // For each themed resource key whose view exists in this row, the key is mapped by the
        // chosen name, falling back to the label's mapping when that is null. The style applied is
        // the name plus the mapping. If the theme has no background or padding for that style, the
        // label plus the mapping is applied instead.
        for ( String resKey : ThemeManager.resourceKeys ) {
            View has = row.findViewById(thm.getResourceId(resKey));
            if (has != null) {
                mapName = thm.getResKeyMapping(useName, resKey);

                if(mapName == null){
                    mapName = thm.getResKeyMapping(useTemplate.label, resKey);
                }

                if(thm.hasBackgroundOrPadding(useName + mapName)) {
                    thm.applyTheme(context, has, useName + mapName);
                } else {
                    thm.applyTheme(context, has, useTemplate.label + mapName);
                }
            }
        }
    }

    /**
     * The name, id and tag arrays are read in parallel by index, so fieldIds and tagIds need at
     * least as many entries as names. The data map is used as given, without the ValueFormatter
     * pass that bindRow makes.
     */
    public final void bindRowValues(final DataMap dataMap, final String[] names, final int[] fieldIds, final int[] tagIds,
                                    final View row, final ViewConfig template, final boolean withExtras) {
        int len = names.length;

        // Stored here because bindTextView takes attributes and visibility rules from this
        // template, not from its own arguments.
        this.lastTemplate = template;

        View sNode = null;
        ItemHolder holder = null;

        boolean hasHolder = false;

        // if the holder has been set then lets use this to speed thing up
        if (row.getTag() != null && row.getTag() instanceof ItemHolder) {
            // An ItemHolder tag gives cached views; any other tag means a lookup by id for each
            // field.
            holder = (ItemHolder)row.getTag();
            // Every type branch below needs a non-null view, so a field with no matching view is
            // skipped.
            hasHolder = true;
        }

        for (int i = 0; i < len; i++) {
            String name = names[i];

            // of several comma separated names use the first one that has a value
            if (name.contains(",")) {
                String[] tagNames = name.split(",");
                boolean found = false;

                for (int x = 0;x < tagNames.length && found == false; x++) {
                    String tmpValue = dataMap.getString(tagNames[x]);
                    if (tmpValue.length() > 0) {
                        name = tagNames[x];
                        found = true;
                    }
                }
            }

            // If no comma-separated part had a value, the name is still the whole comma-joined
            // string, and that string is used as the key here. With "mobile,home", where mobile is
            // empty and home is "555", the name becomes "home" and the value "555".
            String value = dataMap.getString(name);

            // This is the same local-name fallback as in bindRow, "ERROR" result included.
            if (template.hasLocal(name)) {
                if (value.length() == 0 || value == null || value.contentEquals("null")) {
                    String localTagName = template.getLocal(name);
                    String[] names2 = null;

                    if (localTagName.contains(",")) {
                        names2 = localTagName.split(",");
                    } else {
                        names2 = new String[] {
                                localTagName
                        };
                    }

                    boolean found = false;
                    int index = 0;

                    while (index < names2.length && found == false) {
                        value = dataMap.getString(names2[index]);
                        index++;

                        if (value.length() > 0) {
                            found = true;
                        }
                    }

                    if (index > 0 && found == false) {
                        value = "ERROR";
                    }
                }
            }

            int fieldId = fieldIds[i];

            if (hasHolder) {
                sNode = holder.views.get(fieldId);
            } else {
                sNode = row.findViewById(fieldId);
            }

            if (sNode != null && (sNode instanceof ImageButton || sNode instanceof Button)) {
                // buttons are left untouched
            } else if (sNode != null && (sNode instanceof TextView || sNode instanceof EditText)) {
                bindTextView(fieldId, name, value, sNode);
            } else if (sNode != null && (sNode instanceof ImageView || sNode instanceof RoundedImageView)) {
                if (dataMap.getString(name).length() > 0) {
                    sNode.setTag(R.id.TAG_URI, dataMap.getString(name));
                    bindImageView(sNode, tagIds[i]);
                } else if (sNode != null) {
                    ((ImageView)sNode).setImageBitmap(placeholderBitmap);

                    if (template.pressable || template.hasPendingTag(name)) {
                        sNode.setVisibility(View.GONE);
                    } else {
                        sNode.setVisibility(View.VISIBLE);
                    }
                }
            } else if (sNode != null && sNode instanceof view_item_collections) {
                ArrayList<DataMap> records = dataMap.getRecords(name);
                view_item_collections messageView = (view_item_collections)sNode;
                messageView.setItems(records);
            }
        }

        // Themed extras are optional here, while bindRow always applies them.
        if (withExtras == true) {
            bindExtraFields(row, template);
        }
    }

    private void bindTextView(final int id, final String name, final String value, final View extra) {
        String newValue = value;

        if (newValue != null && newValue.length() > 0) {
            // log when a tag value is set for this view
            if (lastTemplate.getTagValue(id) != 0) {
                // This only logs, when the template holds a nonzero tag value for this view id;
                // the binding does not change.
                DebugLog.getInstance().log(this, "RESOLVE", "RERERE");
            }

            // now prepend and/or append data
            String attr = lastTemplate.getAttr(name);
            String altAttr = lastTemplate.getAltAttr(name);

            if (attr != null && attr.length() > 0) {
                newValue = attr + " " + newValue;
            }

            if(altAttr != null && altAttr.length() > 0) {
                newValue += " " + altAttr;
            }
        }

        // An empty result is hidden only when the template is pressable or the field has a pending
        // tag. Otherwise it is shown as empty text.
        if (newValue.length() > 0) {
            extra.setVisibility(View.VISIBLE);
            ((TextView)extra).setText(newValue);
        } else if (newValue == null || (newValue != null && newValue.length() == 0) && (lastTemplate.pressable || lastTemplate.hasPendingTag(name))) {
            extra.setVisibility(View.GONE);
        } else {
            extra.setVisibility(View.VISIBLE);
            ((TextView)extra).setText(newValue);
        }
    }

    private void bindImageView(final View viewNode, final int tag) {
        int groupResource = -1;

        // The group fallback bitmap is decoded only when the template sets groupIconSet and no
        // bitmap is cached yet.
        if (fallbackBitmap == null && rowTemplate != null && rowTemplate.groupIconSet == true) {
            fallbackBitmap = BitmapFactory.decodeResource(context.getResources(), rowTemplate.gridHeight);
        }

        if (viewNode != null) {
            String imageUrl = (String)viewNode.getTag(R.id.TAG_URI);

            // For this tag value, the stored string is parsed as a drawable resource id: "42"
            // shows resource 42. Text that does not parse gives -1 and hides the view.
            if (tag == 6786784) {
                try {
                    groupResource = Integer.parseInt(imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    groupResource = -1;
                }

                if (groupResource != -1) {
                    viewNode.setVisibility(View.VISIBLE);
                    ((ImageView)viewNode).setImageResource(groupResource);
                } else {
                    viewNode.setVisibility(View.GONE);
                }
            } else if (imageUrl != null && imageUrl.length() != 0 && imageUrl.equalsIgnoreCase("null") == false) {
                if (imageUrl.startsWith("DROPBOX://") == false) {
                    // For a "GDRIVE:" address, the part after the first "::" becomes the address
                    // to load. Without "::" the address is kept whole.
                    if (imageUrl.startsWith("GDRIVE:")) {
                        // the loadable address follows the "::" separator
                        String[] parts = imageUrl.split("::");
                        if (parts.length > 1) {
                            imageUrl = parts[1];
                        }
                    }

                    if(imageUrl.startsWith("/")) {
                        imageUrl = "file://" + imageUrl;
                    }

                    // optional workaround: strip "/photo" from the address
                    if (tempImageFix && imageUrl.contains("/photo")) {
                        imageUrl = imageUrl.replace("/photo", "");
                    }

                    // An address with a comma is not loaded. It shows the group fallback when
                    // groupIconSet is set, and otherwise takes defaultVisibility.
                    if (imageUrl != null && imageUrl.contains(",") == false && imageUrl.length() > 0) {
                        viewNode.setVisibility(View.VISIBLE);
                        // Picasso loads the image without blocking and scales it to fit inside the
                        // view's bounds.
                        Picasso.with(context).load(imageUrl).fit().centerInside().into(((ImageView)viewNode));
                    } else {
                        // In this branch the fallback bitmap is set after the resource image, so
                        // the bitmap is what the view shows.
                        if (imageUrl.contains(",") && rowTemplate != null && rowTemplate.groupIconSet == true) {
                            viewNode.setVisibility(View.VISIBLE);
                            ((ImageView)viewNode).setImageResource(rowTemplate.gridHeight);
                            ((ImageView)viewNode).setImageBitmap(fallbackBitmap);
                        }  else {
                            viewNode.setVisibility(defaultVisibility);
                        }
                    }
                }
            } else {
                ((ImageView)viewNode).setImageBitmap(placeholderBitmap);
            }
        }
    }
}
