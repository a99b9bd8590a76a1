/*
 * Backs a contact search list with cursors from the phone contacts provider. configure must run
 * first: it takes the row template, the layout and the lists of fields and columns from a
 * ViewDefinition. Filtering calls runQueryOnBackgroundThread, which builds a case-insensitive LIKE
 * across the search columns and keeps the cursor it gets back. newView inflates and themes each
 * row. bindView copies the cursor row into a DataMap and passes it to a ContactRowBinder created
 * on first use.
 */
package uk.co.beltavex.androidlibrary.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.database.ValueFormatter;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.ViewConfig;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;
import uk.co.beltavex.androidlibrary.style.theme.ThemeManager;
import uk.co.beltavex.smartmessenger.R;

/**
 * An adapter to deal with a database search layout.
 */
public final class ContactSearchAdapter extends CursorAdapter implements Filterable {

    private int layoutId;
    private String[] fieldNames;
    private int[] viewIds;
    private ValueFormatter processor;
    private ViewConfig rowTemplate;
    private ViewDefinition queryConfig;
    private ContentResolver contentResolver;
    private ContactRowBinder rowBinder;
    private Cursor lastCursor;
    private Context context;
    private int[] imageViewIds;

    private ArrayList<String> searchColumns;
    private String searchField;

    public ContactSearchAdapter(Context context, Cursor c, int flags) {
        // The adapter starts with no cursor, so rows appear only once filtering supplies one.
        super(context, null, 0);

        contentResolver = context.getContentResolver();
        this.context = context;
    }

    /**
     * Must be called before any row is bound or queried, since those paths dereference the fields
     * set here.
     */
    public final void configure(ViewDefinition queryConfig) {
        this.queryConfig = queryConfig;

        processor = new ValueFormatter(context, (byte) 0);

        this.rowTemplate = this.queryConfig.getPreset();

        // The row layout comes from the theme by the preset's title. With no title, the error row
        // layout is used.
        if (this.queryConfig.getPreset().getTitle() != null) {
            this.layoutId = ThemeManager.getInstance().getLayoutId(this.queryConfig.getPreset().getTitle());
        } else{
            layoutId = R.layout.row_error;
        }

        this.fieldNames = this.rowTemplate.getTagNames();
        this.viewIds = this.rowTemplate.getTagIds();
        this.imageViewIds = this.rowTemplate.getTagValues();
        this.searchColumns = this.queryConfig.getTagNames();

        if (this.rowTemplate.iconSet) {
            BitmapFactory.decodeResource(context.getResources(), rowTemplate.getIconRes());
        }
    }

    public final void setSearchField(String searchField) {
        this.searchField = searchField;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup group) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(this.layoutId, group, false);
        ThemeManager.getInstance().applyTheme(this.context, view, "MAIN_BACKGROUND");

        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // The binder is created on the first bind, with the adapter's own context and the
        // configured template.
        if (rowBinder == null) {
            rowBinder = new ContactRowBinder();
            rowBinder.setTemplate(this.context, rowTemplate);
        }

        DataMap dataMap = buildRowValues(cursor);
        rowBinder.bindRowValues(dataMap, fieldNames, viewIds, imageViewIds, view, rowTemplate, true);

        // The row tag is replaced with the key column's value. Because this tag is not an
        // ItemHolder, bindRowValues looks each view up by id on every bind.
        view.setTag(cursor.getString(cursor.getColumnIndex(queryConfig.getFirstRecord().getExtra())));
    }

    private DataMap buildRowValues(Cursor cursor) {
        DataMap dataMap = new DataMap();

        String[] columnNames = cursor.getColumnNames();

        for (String name : columnNames) {
            dataMap.put(name, cursor.getString(cursor.getColumnIndex(name)));
        }

        // Values are formatted only when the preset has actions. Otherwise the raw cursor strings
        // are bound.
        if (queryConfig != null && queryConfig.getPreset().hasActions) {
            dataMap = processor.formatRecord(dataMap, rowTemplate);
        }

        return dataMap;
    }

    /**
     * Reads the last query's cursor at its current position, so a query must have run first.
     */
    public final DataMap currentRowValues() {
        DataMap dataMap = new DataMap();

        String[] columnNames = lastCursor.getColumnNames();

        for (String name : columnNames) {
            dataMap.put(name, lastCursor.getString(lastCursor.getColumnIndex(name)));
        }

        return dataMap;
    }

    private String readTagValue(Cursor cursor) {
        String title = "";

        String primaryKey = cursor.getString(cursor.getColumnIndex(queryConfig.getFirstRecord().getExtra()));

        return title;
    }

    @Override
    public final CharSequence convertToString(Cursor cursor) {
        // readTagValue always returns the empty title it starts with.
        return readTagValue(cursor);
    }

    @Override
    public final Cursor runQueryOnBackgroundThread(CharSequence charSequence) {
        Cursor cursor = null;

        // A FilterQueryProvider set on the adapter takes precedence over the built-in contacts
        // query.
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(charSequence);
        } else {
            String selection = null;
            String selectArgs[] = null;
            String sortOrder = null;

            if (charSequence != null) {
                selection = "UPPER(" + searchField + ") GLOB ?";
                selectArgs = new String[] {charSequence.toString().toUpperCase() + "*"};
            }

            if (charSequence != null) {
                // For the input "an" and the columns name and number, the clause is " UPPER(name)
                // LIKE ? OR UPPER(number) LIKE ?", with "%AN%" passed twice, so the text matches
                // anywhere in either column.
                String search = "%" + charSequence.toString().toUpperCase() + "%";

                String query = " ";
                // the search text is passed as an argument, never inside the SQL
                ArrayList<String> queryArgs = new ArrayList<String>();

                for (int i = 0; i < searchColumns.size(); i++) {
                    query += "UPPER(" + searchColumns.get(i) + ") LIKE ?";
                    queryArgs.add(search);

                    if (i < searchColumns.size() - 1) {
                        query += " OR ";
                    }
                }

                // A non-empty caption is added as raw SQL, ANDed with the OR group in parentheses.
                if (queryConfig.getCaption() != null && queryConfig.getCaption().length() > 0) {
                    query = " ( " + query + " ) AND " + queryConfig.getCaption();
                }

                // The sort order is the layout and the icon values joined by a space, for example
                // a column name followed by a direction.
                sortOrder = queryConfig.getLayout() + " " + queryConfig.getIcon();

                // The query asks for all columns of the phone data URI. The cursor is also kept
                // for currentRowValues.
                lastCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        query, queryArgs.toArray(new String[queryArgs.size()]), sortOrder);

                cursor = lastCursor;
            }
        }

        // Returns null when the text is null and no filter provider is set.
        return cursor;
    }
}
