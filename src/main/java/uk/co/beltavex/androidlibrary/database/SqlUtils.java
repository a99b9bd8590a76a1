/*
 * Static helpers for DataMap rows and the strings exchanged with the server: reformatting dates,
 * merging rows, joining a column into delimited lists or SQL IN clauses, and converting rows and
 * string lists to and from JSON with org.json and Gson. None of them keep state, and the
 * constructor ignores its Context.
 */
package uk.co.beltavex.androidlibrary.database;

import android.content.Context;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.beltavex.androidlibrary.model.DataMap;

public final class SqlUtils {

    public SqlUtils(Context context) {

    }


    /**
     * Reads inputString as epoch milliseconds when inputFormat is null, otherwise parses it with
     * inputFormat, then formats it in outputFormat, reusing one SimpleDateFormat by swapping its
     * pattern. Any parse or pattern failure returns the text ERROR, e.g. input abc with a null
     * inputFormat fails Long.parseLong.
     */
    public static String formatDate(String inputString, String inputFormat, String outputFormat)
    {
        String result = "";

        SimpleDateFormat m_ISO8601Local_to = new SimpleDateFormat(outputFormat);
        Calendar cal = Calendar.getInstance();

        try {
            if (inputFormat == null)
            {
                cal.setTimeInMillis( Long.parseLong(inputString) );
            }
            else
            {
                m_ISO8601Local_to.applyPattern(inputFormat);

                java.util.Date from_date = m_ISO8601Local_to.parse(inputString);
                cal.setTime( from_date );
            }

            m_ISO8601Local_to.applyPattern(outputFormat);

            result = m_ISO8601Local_to.format( cal.getTime() );

        } catch (Exception ex) {

            result = "ERROR";
        }



        return result;
    }

    /**
     * Copies every key of source into target as a string, overwriting equal keys, and returns the
     * same target object; a null source leaves target unchanged.
     */
    public static DataMap merge( DataMap target, DataMap source )
    {
        if (source != null)
        {
            final ArrayList<String> keys = source.getKeys();
            for (int i = 0; i < keys.size(); i++)
            {
                target.put(keys.get(i), source.getString(keys.get(i)));
            }
        }

        return target;
    }



    /**
     * Joins one value per row, taking attribute, else attribute2 when the first is empty, else
     * defaultValue, with comma between rows: if a is x in row one, b is y in row two and both are
     * empty in row three, attributes a and b with default 0 give x,y,0. An empty dataSet gives an
     * empty string.
     */
    public static String joinValues( final String attribute, final String attribute2, final String defaultValue, final String comma, final ArrayList<DataMap> dataSet )
    {
        String result = "";
        for (int i = 0; i < dataSet.size(); i++) {

            String value = dataSet.get(i).getString( attribute );

            if (value.length() == 0) {

                value = dataSet.get(i).getString( attribute2 );
            }

            if (value.length() == 0) {

                value = defaultValue;
            }

            result = result + value;
            if (i < dataSet.size() - 1) {

                result = result + comma;
            }
        }
        return result;
    }


    /**
     * Wraps each non-empty value in delimeter and separates them with comma, skipping empty values
     * without leaving gaps: values 1, empty and 2 with comma , and delimeter ' give '1','2'.
     */
    public static String joinQuoted(final String attribute, final String comma, final String delimeter, final ArrayList< DataMap > dataSet)
    {
        String result = "";
        for (int i = 0; i < dataSet.size(); i++) {

            String value = dataSet.get(i).getString( attribute );
            if (value.length() > 0) {

                if (result.length() > 0) {

                    result = result + comma;
                }
                result = result + delimeter + value + delimeter;
            }
        }
        return result;
    }

    /**
     * Builds " name command (list) " with each non-empty value single-quoted and inner quotes
     * doubled: name id, command IN and values a and O'K give " id IN ('a','O''K') ". When no value
     * is non-empty the parentheses stay empty.
     */
    public static String buildInClause(final String command, final ArrayList<DataMap> dataSet, final String name)
    {
        ArrayList<String> results = new ArrayList<String>();
        String filter = " " + name + " " + command + " (";
        for (int i = 0; i < dataSet.size(); i++) {

            String value = dataSet.get(i).getString(name);
            if (value.length() > 0) {

                if (!filter.endsWith("(")) {

                    filter = filter + ",";
                }
                filter = filter + "'" + value.replace("'", "''") + "'";
            }
        }


        filter = filter + ") ";

        return filter;
    }

    /**
     * One entry per row in row order, empty values included, so indexes match dataSet.
     */
    public static ArrayList<String> extractColumn(final String name, final ArrayList<DataMap> dataSet)
    {
        ArrayList<String> results = new ArrayList<String>();
        for (int i = 0; i < dataSet.size(); i++) {

            String stripped = dataSet.get(i).getString(name);
            results.add(stripped);
        }

        return results;
    }

    /**
     * Returns the first row whose name column holds exactly the text id, or null when none does.
     */
    public static DataMap findRow(final String name, final String id, final ArrayList<DataMap> dataSet)
    {
        DataMap row = null;
        for (int i = 0; i < dataSet.size(); i++)
        {
            String stripped = dataSet.get( i ).getString( name );
            if( stripped.contentEquals( id ) )
            {
                row = dataSet.get( i );
                break;
            }
        }

        return row;
    }


    /**
     * Convert the ResultSet array list of DataMaps to a JSON String
     * @param dataSet
     * @return String
     */
    public static String toJson2(List<DataMap> dataSet) {

        JSONArray array = new JSONArray();
        String jsonString = "";
        // A null dataSet returns an empty string and an empty one the text []; each row becomes a
        // JSONObject built from its getValues map.
        if ( dataSet != null ) {

            for (DataMap map: dataSet ) {
                final ArrayList<String> keys = map.getKeys();
                for ( String key : keys )
                {
                    String value = map.getString( key );
                }
            }


            List< JSONObject > lijitas = new ArrayList< JSONObject >();

            for (DataMap dataMap : dataSet) {

                lijitas.add( new JSONObject( dataMap.getValues() ) );
            }

            array =  new JSONArray( lijitas );
            jsonString = array.toString();
        }

        return jsonString;
    }

    /**
     * Convert ArrayList of Strings to JSON Array String
     * @param stringArray
     * @return String
     */
    public static String stringsToJson(List<String> stringArray)
    {
        String result = "";
        // A null or empty list returns an empty string rather than [].
        if ( stringArray != null && stringArray.size() != 0 ) {

            Gson gson = new Gson();
            result = gson.toJson( stringArray );
        }

        return result;
    }

    /**
     * Convert a list of DataMap to JSON arraylist of String
     * @param dataSet
     * @return ArrayList<String>
     */
    public static ArrayList< String > extractIds(final List<DataMap> dataSet)
    {
        // Each row becomes the string from toJsonObject, in order; toRows turns such strings back
        // into rows.
        ArrayList<String> ids = new ArrayList<String>();
        for (DataMap map: dataSet) {
            ids.add( map.toJsonObject() );
        }
        return ids;
    }

    public static ArrayList<DataMap> toRows(List<String> stringData)
    {
        ArrayList<DataMap> rows = new ArrayList<DataMap>();
        for (String row: stringData) {

            rows.add( DataMap.fromJson(row) );
        }

        return rows;
    }

    /**
     * Null, empty or unparsable input returns an empty list, since result is set before Gson runs
     * and a failed parse leaves it unchanged.
     */
    public static ArrayList<String> fromJsonList(final String jsonList)
    {
        ArrayList<String> result;
        if (jsonList != null && jsonList.length() != 0) {

            Gson gson = new Gson();
            Type listType = new StringListType().getType();

            result = new ArrayList<String>();
            try {

                result = (ArrayList<String>) gson.fromJson(jsonList, listType);

            } catch (Exception e) {

                e.printStackTrace();
            }

        } else {

            result = new ArrayList<String>();
        }

        return result;
    }


    /**
     * Parses a JSON array of objects into rows, each value read as a string, e.g. [{"n":5}] gives
     * one row with n as the text 5. If the text is not an array or any element is not an object,
     * the collected objects are cleared and the result is empty rather than partial.
     */
    public static ArrayList<DataMap> fromJsonRows(final String jsonString)
    {
        ArrayList< DataMap > result = new ArrayList< DataMap >();
        ArrayList<JSONObject> jsonRows = new ArrayList<JSONObject>();
        if (jsonString != null && jsonString.length() > 0) {

            try {
                JSONArray resArray = new JSONArray(jsonString);
                for (int i = 0; i < resArray.length(); i++) {

                    jsonRows.add(resArray.getJSONObject(i));
                }

            } catch (JSONException e) {

                jsonRows.clear();
                e.printStackTrace();
            }

            for (int i = 0; i < jsonRows.size(); i++) {

                JSONArray keysArray = jsonRows.get(i).names();
                DataMap row = new DataMap();
                // names() is null for an object with no keys, which still adds an empty row.
                for (int i2 = 0; keysArray != null && i2 < keysArray.length(); i2++) {

                    try {
                        // a JSON null (a NULL column) stays null, not the text "null"
                        String tempResult = jsonRows.get(i).isNull(keysArray.getString(i2)) ? null : jsonRows.get(i).getString(keysArray.getString(i2));
                        row.put(keysArray.getString(i2), tempResult);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
                result.add(row);
            }
        }
        return result;
    }

}
