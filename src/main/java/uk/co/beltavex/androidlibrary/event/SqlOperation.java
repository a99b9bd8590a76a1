/*
 * Describes one database request: operation name, table, raw SQL, selection, grouping, ordering,
 * content values and records, plus lists for errors, status events, tasks, toasts, names and
 * pairs. serialize writes only the operation, raw SQL and table id into a DataMap and returns its
 * JSON form; loadFrom parses such text and writes those same three fields back onto this instance,
 * leaving every other field as it was.
 */
package uk.co.beltavex.androidlibrary.event;

import android.content.ContentValues;

import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.androidlibrary.model.SlideConfig;

public final class SqlOperation extends BaseEvent {

    public String operation;
    public ArrayList<DataMap> records;
    public DataMap params;
    public String where;
    public String[] selectionArgs;
    public String rawSql;
    public String groupBy;
    public String orderBy;
    public QueryDefinition listener;
    public String selection;

    public SqlOperation() {
        this.selection = null;
        this.selectionArgs = null;
    }

    public ArrayList<String> columns;
    public ContentValues insertValues;
    public ContentValues valuesSet;
    public int version;
    public String tableName;
    public String tableId;
    public SlideConfig layout;
    public ArrayList<Object> errors = new ArrayList<>();
    public ArrayList<Object> statusEvents = new ArrayList<>();
    public ArrayList<Object> tasks = new ArrayList<>();
    public ArrayList<Object> toasts = new ArrayList<>();
    public ArrayList<Object> successToasts = new ArrayList<>();
    public ArrayList<Object> failureToasts = new ArrayList<>();
    public ArrayList<Object> names = new ArrayList<>();
    public ArrayList<Object> pairs = new ArrayList<>();

    {this.version = 1;}

    private DataMap toParams(){
        DataMap result = new DataMap();
        // These keys must match the ones read in readFrom, or a serialize then loadFrom round trip
        // drops the field.
        result.put( "OPERATION",operation);
        result.put("RAW_SQL", rawSql);
        result.put("tableid", tableId);
        return  result;
    }

    public final String serialize(){
        DataMap values = toParams();
        return values.toJsonObject();
    }

    private void readFrom(DataMap json){
        operation = json.getString( "OPERATION");
        tableId = json.getString("tableid");
        rawSql = json.getString("RAW_SQL");
    }

    public final void loadFrom(String text){
        DataMap data = new DataMap();
        data.parseJson(text);
        readFrom(data);
    }

}
