/*
 * Turns raw column strings into display strings according to integer format codes. formatRecord
 * takes a ViewConfig that maps each field name to a list of codes, keeps it and its key list in
 * shared fields, and rewrites every non-null field of the record in place; formatValue and
 * formatValueKeyed run a single code through a throwaway DataMap. Every path ends in applyFormat,
 * whose switch picks the conversion: dates and times from epoch milliseconds, contact lookups
 * through ContactNameResolver, contact photo URIs, JSON row lists and schema lookups. The one
 * SimpleDateFormat is shared across calls, so each date case applies its own pattern before
 * formatting.
 */
package uk.co.beltavex.androidlibrary.database;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.ViewConfig;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.bus.ContactNameResolver;

public final class ValueFormatter {

    private Context context;
    private ContactNameResolver prefs;
    /**
     * Its pattern is changed by applyFormat and persists between calls, which is why every date
     * case sets a pattern first.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Set only by formatRecord; code 46743892 reads it, so that code needs formatRecord to have
     * run first.
     */
    private ViewConfig schema;
    private ArrayList<String> fieldNames;

    public ValueFormatter(Context context) {
        this.context = context;
        new SqlUtils(context);
        prefs = new ContactNameResolver(context);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        new DateUtils();
    }

    public ValueFormatter(Context context, byte type) {
        this.context = context;
        new SqlUtils(context);
        prefs = new ContactNameResolver(context);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (schema != null) {
            fieldNames = schema.getArrayKeys();
        }
    }

    /**
     * Replaces the stored schema and its key list before formatting, so later formatValue calls
     * with code 46743892 read the schema from the latest call.
     */
    public final DataMap formatRecord(DataMap record, ViewConfig schema){
        this.schema = schema;
        fieldNames = this.schema.getArrayKeys();
        return formatFields(record);
    }

    /**
     * Each field's original string is read once and every code in its list is applied to that same
     * string, so with codes [A, B] the record ends up holding B's output, not B applied to A's. A
     * null holder is returned as null; fields that are absent or null are left untouched.
     */
    private DataMap formatFields(DataMap holder){
        if (holder != null) {
            for (String fieldName : fieldNames) {
                String fieldValue = holder.getString(fieldName);
                if (fieldValue != null) {
                    int[] formats = schema.getArrayValues(fieldName);
                    for (int formatCode : formats) {
                        applyFormat(holder, fieldValue, formatCode, fieldName);
                    }
                }
            }
        }
        return holder;
    }

    public final String formatValue(String rawValue, int format) {
        DataMap cursorHolder = new DataMap();
        // A fixed private key carries the result out of the scratch map; the caller only sees the
        // returned string.
        applyFormat(cursorHolder, rawValue, format, "&r6hhe8r6n8");
        return cursorHolder.getString("&r6hhe8r6n8");
    }

    /**
     * Lets the caller choose the key, which matters for code 46743892 because that case uses the
     * key as the field name in the schema lookup.
     */
    public final String formatValueKeyed(String rawValue, int format, String cursorKey) {
        DataMap cursorHolder = new DataMap();
        applyFormat(cursorHolder, rawValue, format, cursorKey);
        return cursorHolder.getString(cursorKey);
    }

    /**
     * Keeps digits only, e.g. "+44 (20) 555-01" becomes "442055501"; rawValue must be non-null.
     */
    public static String digitsOnly(String rawValue) {
        return rawValue.replace("+", "").replace("-", "").replaceAll("[^\\d]", "").trim();
    }

    // Converts rawValue according to the format code and stores the result under cursorKey
    public final void applyFormat(DataMap cursorHolder, String rawValue, int format, String cursorKey) {

        // Codes not listed reach the default branch and are stored unchanged. Most cases
        // dereference rawValue, so it must be non-null; formatFields ensures this, direct callers
        // must ensure it themselves.
        switch (format) {
            // Epoch-millisecond timestamp: an empty string gives empty output, a value containing
            // a colon is kept as already formatted, and anything that is not a whole number gives
            // "ERR".
            case 5683: {
                if (rawValue.length() == 0) {
                    cursorHolder.put(cursorKey, "");
                    break;
                }
                if (rawValue.contains(":")) {
                    cursorHolder.put(cursorKey, rawValue);
                } else {
                    long value = 0;
                    try {
                        value = Long.parseLong(rawValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                        cursorHolder.put(cursorKey, "ERR");
                        break;
                    }
                    SecurePreferences.getInstance();
                    // With the UI_DATE_FORMAT preference at 0 the value becomes a relative span
                    // such as "5 minutes ago"; any other setting gives an absolute date with
                    // weekday name and 12-hour time.
                    if (SecurePreferences.getInt("UI_DATE_FORMAT", 0) == 0) {
                        cursorHolder.put(cursorKey, DateUtils.getRelativeTimeSpanString(value).toString());
                    } else {
                        dateFormat.applyPattern("dd-MM-yy cccc h:mm aa");
                        cursorHolder.put(cursorKey, dateFormat.format(new Date(value)) + "");
                    }
                }
                break;
            }
            // A null or empty resolved id makes the parse below fail, so the output ends up empty.
            // Otherwise the stored value is the URI from contactPhotoUri, or the bare id when that
            // returns null.
            case 4575484: {
                String contactId = ContactNameResolver.resolveContactName(rawValue, "_id");
                if (contactId == null || contactId.length() == 0) {
                    cursorHolder.put(cursorKey, "");
                }
                long numberId = 0L;
                try {
                    numberId = Long.parseLong(contactId);
                } catch (Exception e) {
                    cursorHolder.put(cursorKey, "");
                    break;
                }
                Uri fileUri = net.simonvt.menudrawer.AppHelpers.contactPhotoUri(context, numberId);
                cursorHolder.put(cursorKey, fileUri != null ? fileUri.toString() : contactId);
                break;
            }
            // Day only, e.g. 0 ms gives 01-01-1970 under a UTC default time zone; a non-numeric
            // rawValue throws NumberFormatException to the caller because this case has no catch.
            case 4575921: {
                dateFormat.applyPattern("dd-MM-yyyy");
                String value = dateFormat.format(new Date(Long.parseLong(rawValue)));
                cursorHolder.put(cursorKey, value);
                break;
            }
            case 4684913: {
                String contactId = ContactNameResolver.resolveContactName(rawValue, "_id");
                if (contactId == null || contactId.length() == 0) {
                    cursorHolder.put(cursorKey, "");
                }
                long setNumber = 0;
                try {
                    setNumber = Long.parseLong(contactId);
                } catch (Exception e) {
                    cursorHolder.put(cursorKey, "");
                    break;
                }
                Uri peopleURI = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, setNumber);
                Uri imgURI = Uri.withAppendedPath(peopleURI, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
                cursorHolder.put(cursorKey, imgURI.toString());
                break;
            }
            case 5685676:
                cursorHolder.put(cursorKey, net.simonvt.menudrawer.AppHelpers.threadId(rawValue));
                break;
            // Codes 5757934, 56787634 and 89622377 all blank the field regardless of input.
            case 5757934:
                cursorHolder.put(cursorKey, "");
                break;
            case 5784361:
                cursorHolder.put(cursorKey, net.simonvt.menudrawer.AppHelpers.threadId(rawValue));
                break;
            case 8973452:
                cursorHolder.put(cursorKey, net.simonvt.menudrawer.AppHelpers.storedNumber(rawValue));
                break;
            // 24-hour time of day; non-numeric input throws NumberFormatException.
            case 23480456: {
                dateFormat.applyPattern("HH:mm:ss");
                String timeValue = dateFormat.format(new Date(Long.parseLong(rawValue)));
                cursorHolder.put(cursorKey, timeValue);
                break;
            }
            // rawValue is a JSON list of rows; non-empty display names are joined with commas and
            // the trailing comma is cut, e.g. names "Ann", "" and "Bob" give "Ann,Bob".
            case 25324547: {
                String outString = "";
                ArrayList<DataMap> inArray = SqlUtils.fromJsonRows(rawValue);
                for (DataMap holder : inArray) {
                    String outPut = holder.getString("display_name");
                    if (outPut.length() > 0) {
                        outString += outPut + ",";
                    }
                }
                if (outString.length() > 0) {
                    outString = outString.substring(0, outString.length() - 1);
                }
                cursorHolder.put(cursorKey, outString);
                break;
            }
            // Both today's date and the value's date use the device's default time zone, so
            // "today" follows local midnight.
            case 35692384: {
                dateFormat.applyPattern("dd-MM-yyyy");
                String dateValue = dateFormat.format(new Date(Long.parseLong(rawValue)));
                // a timestamp from today shows only its time
                if (dateValue.contentEquals(dateFormat.format(new Date()))) {
                    dateFormat.applyPattern("HH:mm:ss");
                    dateValue = dateFormat.format(new Date(Long.parseLong(rawValue)));
                }
                cursorHolder.put(cursorKey, dateValue);
                break;
            }
            // Falls back to the raw value whenever the resolver returns null or an empty name.
            case 43537234: {
                String contactName = ContactNameResolver.resolveContactName(rawValue, "display_name");
                if (contactName == null || contactName.length() == 0) {
                    cursorHolder.put(cursorKey, rawValue);
                } else {
                    cursorHolder.put(cursorKey, contactName);
                }
                break;
            }
            case 45673217:
                cursorHolder.put(cursorKey, rawValue);
                break;
            // Produces the same result as 43537234.
            case 45743534: {
                if (rawValue == null || rawValue.length() == 0) {
                    cursorHolder.put(cursorKey, "");
                }
                String contactName = ContactNameResolver.resolveContactName(rawValue, "display_name");
                if (contactName == null || contactName.length() == 0) {
                    cursorHolder.put(cursorKey, rawValue);
                } else {
                    cursorHolder.put(cursorKey, contactName);
                }
                break;
            }
            // Shows "Today" for timestamps on the current local date, otherwise dd-MM-yyyy.
            case 45745645: {
                dateFormat.applyPattern("dd-MM-yyyy");
                String dateValue = dateFormat.format(new Date(Long.parseLong(rawValue)));
                if (dateValue.contentEquals(dateFormat.format(new Date()))) {
                    dateValue = "Today";
                }
                cursorHolder.put(cursorKey, dateValue);
                break;
            }
            // Looks up a label by field key and raw value, e.g. a schema mapping status "1" to
            // "Sent" turns "1" into "Sent"; an unmatched value uses that field's "_UNKNOWN" entry
            // if present, otherwise empty.
            case 46743892: {
                String nested = schema.getNested(cursorKey, rawValue);
                if (nested != null) {
                    cursorHolder.put(cursorKey, nested);
                } else if (schema.getNested(cursorKey, "_UNKNOWN") != null) {
                    cursorHolder.put(cursorKey, schema.getNested(cursorKey, "_UNKNOWN"));
                } else {
                    cursorHolder.put(cursorKey, "");
                }
                break;
            }
            case 56787634:
                cursorHolder.put(cursorKey, "");
                break;
            // Decrements an integer: "12" becomes "11"; a non-integer leaves valueInt at 0, so the
            // stored output is "0".
            case 56856793: {
                int valueInt = 0;
                try {
                    valueInt = Integer.parseInt(rawValue) - 1;
                } catch (Exception e) {
                    cursorHolder.put(cursorKey, "0");
                }
                cursorHolder.put(cursorKey, Integer.toString(valueInt));
                break;
            }
            // Stores the resolved contact _id, or an empty string when none resolves.
            case 56875673: {
                String contactId = ContactNameResolver.resolveContactName(rawValue, "_id");
                if (contactId == null || contactId.length() == 0) {
                    rawValue.replaceAll("[^0-9]", "").trim();
                    cursorHolder.put(cursorKey, "");
                    break;
                }
                cursorHolder.put(cursorKey, contactId);
                break;
            }
            // 12-hour time with an AM/PM marker; non-numeric input throws NumberFormatException.
            case 69783275: {
                dateFormat.applyPattern("hh:mm:ss aa");
                String absoluteTimeOut = dateFormat.format(new Date(Long.parseLong(rawValue)));
                cursorHolder.put(cursorKey, absoluteTimeOut);
                break;
            }
            // Ignores rawValue and stores the current time in epoch milliseconds.
            case 85798574:
                cursorHolder.put(cursorKey, Long.toString(System.currentTimeMillis()));
                break;
            case 89622377:
                cursorHolder.put(cursorKey, "");
                break;
            // rawValue is already a numeric contact id here; non-numeric input gives empty output,
            // and a null photo URI also gives empty rather than the id as in 4575484.
            case 456833246: {
                String outString = "";
                if (rawValue == null || rawValue.length() == 0) {
                    cursorHolder.put(cursorKey, "");
                }
                long numberId = 0L;
                try {
                    numberId = Long.parseLong(rawValue);
                } catch (Exception e) {
                    cursorHolder.put(cursorKey, "");
                    break;
                }
                Uri fileUri = net.simonvt.menudrawer.AppHelpers.contactPhotoUri(context, numberId);
                cursorHolder.put(cursorKey, fileUri != null ? fileUri.toString() : outString);
                break;
            }
            case 567568332:
                cursorHolder.put(cursorKey, digitsOnly(rawValue));
                break;
            // Each row's "_record" string is parsed back into a map and the maps are written out
            // as one JSON list, removing one level of nesting.
            case 567568567: {
                ArrayList<DataMap> rows = SqlUtils.fromJsonRows(rawValue);
                ArrayList<DataMap> formattedRows = new ArrayList<>();
                for (DataMap item : rows) {
                    formattedRows.add(DataMap.fromJson(item.getString("_record")));
                }
                cursorHolder.put(cursorKey, SqlUtils.toJson2(formattedRows));
                break;
            }
            // Same URI form as 4684913 but from a raw id with no resolver lookup; a non-numeric id
            // throws NumberFormatException because there is no catch.
            case 569567345: {
                if (rawValue == null || rawValue.length() == 0) {
                    cursorHolder.put(cursorKey, "");
                    break;
                }
                long setNumber = Long.parseLong(rawValue);
                Uri peopleURI = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, setNumber);
                Uri imgURI = Uri.withAppendedPath(peopleURI, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
                cursorHolder.put(cursorKey, imgURI.toString());
                break;
            }
            default:
                cursorHolder.put(cursorKey, rawValue);
                break;
        }
    }
}
