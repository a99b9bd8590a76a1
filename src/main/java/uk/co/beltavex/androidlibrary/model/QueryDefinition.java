/*
 * Describes one content query and how its result columns are shown: projection, selection args,
 * where clause, sort order, limit and page size, plus per-column metadata held as an ordered name
 * list and title, label and count maps keyed by column name. Columns arrive through
 * addColumnWithType, addColumn or addColumns, which all skip "_timestamp" and "$"-prefixed names;
 * joinNames renders the ordered list as text. Tags are kept in three parallel lists, and adding
 * one sets hasSelection.
 */
package uk.co.beltavex.androidlibrary.model;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public final class QueryDefinition implements Serializable {

    private String[] projection;
    private String[] selectionArgs;
    private String filter;

    public final void setProjection(String as[]) {
        projection = as;
    }

    public final String[] getProjection() {
        return projection;
    }

    public final void setSelectionArgs(String as[]) {
        selectionArgs = as;
    }

    public final String[] getSelectionArgs() {
        return selectionArgs;
    }
    private int types[];
    private String name;
    private String group;

    public final void setTypes(int ai[]) {
        types = ai;
    }

    public final int[] getTypes() {
        return types;
    }

    public final void setName(String s) {
        name = s;
    }

    public final String getName() {
        return name;
    }

    public final void setGroup(String s) {
        group = s;
    }

    public final String getGroup() {
        return group;
    }

    public final String getSortOrder() {
        return sortOrder;
    }
    private String sortOrder;

    public final void setSortOrder(String s) {
        sortOrder = s;
    }
    private int requestCode;
    private String where;

    public final void setFilter(String s) {
        filter = s;
    }

    public final String getFilter() {
        return filter;
    }

    public final int getRequestCode() {
        return requestCode;
    }

    public final void setRequestCode(int i) {
        requestCode = i;
    }

    public final String getWhere() {
        return where;
    }

    public final void setWhere(String s) {
        where = s;
    }
    /**
     * names keeps insertion order and repeats, while the maps hold one value per column name, the
     * last one written.
     */
    private ArrayList<String> names;
    private HashMap<String, String> titles;
    private HashMap<String, String> labels;
    private HashMap<String, Integer> counts;

    // Timestamp and "$"-prefixed columns are skipped
    public final void addColumnWithType(String s, String s1, String s2, Integer integer) {
        if (s.contentEquals("_timestamp")) {
            return;
        }
        if (s.startsWith("$")) {
            return;
        } else {
            // s1 becomes the label and s2 the title.
            names.add(s);
            titles.put(s, s2);
            labels.put(s, s1);
            counts.put(s, integer);
            return;
        }
    }

    public final void addColumn(String s, String s1, Integer integer) {
        // The label placeholder "Not Set" is stored, so getLabel returns it instead of falling
        // back to the column name.
        addColumnWithType(s, "Not Set", s1, integer);
    }

    public final ArrayList<String> getNames() {
        return names;
    }

    /**
     * Each name gets a leading space, with a comma between names: ["id", "name"] gives " id" then
     * " id," then " id, name". An empty list gives "".
     */
    public final String joinNames() {
        String s = "";
        for (int i = 0; i < names.size(); i++) {
            s = (new StringBuilder(String.valueOf(s))).append(" ").append(names.get(i)).toString();
            if (i < names.size() - 1) {
                s = (new StringBuilder(String.valueOf(s))).append(",").toString();
            }
        }

        return s;
    }

    public final String getTitle(String s) {
        return titles.get(s);
    }

    public final String getLabel(String s) {
        // Falls back to the column name itself when no label was stored.
        return !labels.containsKey(s) ? s : labels.get(s);
    }

    public final Integer getCount(String s) {
        // Unknown columns count as 0.
        return counts.containsKey(s) ? counts.get(s) : Integer.valueOf(0);
    }

    // Stops at the first timestamp or "$"-prefixed column
    public final void addColumns(ArrayList<String> arraylist, ArrayList<String> arraylist1, ArrayList<String> arraylist2, ArrayList<Integer> arraylist3) {
        // The four lists are parallel by index. arraylist2 and arraylist3 must be at least as long
        // as arraylist; arraylist1 may be empty, which stores no labels, and a null entry skips
        // that label so getLabel falls back to the name. Example: ["a", "_timestamp", "b"] adds
        // only "a".
        int i = 0;
        do {
            // Leaving the block by break means the index is in range and the name is not
            // "_timestamp"; any other case reaches the return.
            label0:
            {
                if (i < arraylist.size()) {
                    if (!arraylist.get(i).contentEquals("_timestamp")) {
                        break label0;
                    }
                }
                return;
            }
            if (arraylist.get(i).startsWith("$")) {
                return;
            }
            names.add(arraylist.get(i));
            titles.put(arraylist.get(i), arraylist2.get(i));
            if (arraylist1.size() > 0 && arraylist1.get(i) != null) {
                labels.put(arraylist.get(i), arraylist1.get(i));
            }
            counts.put(arraylist.get(i), arraylist3.get(i));
            i++;
        } while (true);
    }
    private int limit;

    public final void setLimit(int i) {
        limit = i;
    }

    public final int getLimit() {
        return limit;
    }
    private int pageSize;

    public final void setPageSize(int i) {
        pageSize = i;
    }

    public final int getPageSize() {
        return pageSize;
    }
    private String extra;

    public final void setExtra(String s) {
        extra = s;
    }

    public final String getExtra() {
        return extra;
    }
    private String columnNames[];

    public final void setColumnNames(String as[]) {
        columnNames = as;
    }

    public final String[] getColumnNames() {
        return columnNames;
    }
    private String key;

    // The key is the primary key SchemaFactory sets through setExtra; what setKey keeps (a
    // timestamp column) is read nowhere.
    public final String getKey() {
        return extra;
    }

    public final void setKey(String s) {
        key = s;
    }
    private ArrayList<String> tags;
    private ArrayList<Integer> tagCounts;
    private ArrayList<String> tagNames;

    public final ArrayList<String> getTags() {
        return tags;
    }

    public final ArrayList<Integer> getTagCounts() {
        return tagCounts;
    }

    /**
     * Index i of tags, tagCounts and tagNames describes one tag.
     */
    public final void addTag(String s, int i, String s1) {
        hasSelection = true;
        tags.add(s);
        tagCounts.add(Integer.valueOf(i));
        tagNames.add(s1);
    }
    private String mode;

    public final void setMode(String s) {
        mode = s;
    }
    private Uri uri;

    public final void setUri(Uri uri1) {
        uri = uri1;
    }

    public boolean hasSelection;


    private int flags;

    public final void setFlags(int i) {
        flags = i;
    }

    public final int getFlags() {
        return flags;
    }

    /**
     * Page size defaults to 10 and limit to 0; the query strings and arrays start null.
     */
    public QueryDefinition() {
        requestCode = 457456;
        names = new ArrayList();
        titles = new HashMap();
        labels = new HashMap();
        counts = new HashMap();
        pageSize = 10;
        tags = new ArrayList();
        tagCounts = new ArrayList();
        tagNames = new ArrayList();
    }
}
