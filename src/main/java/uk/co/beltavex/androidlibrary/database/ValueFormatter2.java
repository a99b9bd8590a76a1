/*
 * Turns one field of a row into a display string and stores it under a key in an output DataMap,
 * with the conversion chosen by an integer type code. formatValue either uses the given value
 * itself or reads the row column that the value names. It then may format a millisecond timestamp
 * as a date or time, map the value through nested settings, strip a phone number to digits, join
 * names from JSON rows or build a contact photo URI. One SimpleDateFormat is shared by all calls,
 * so each date case applies its own pattern first and never relies on the one left by the previous
 * call.
 */
package uk.co.beltavex.androidlibrary.database;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.ViewConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class ValueFormatter2 {

    private ViewConfig settings;
    private Context context;
    private SimpleDateFormat dateFormat;
	/**
	 * Set once in the constructor, so the "today" checks compare against the day the formatter was
	 * created, not the day of the call.
	 */
	private String today = "";

	public ValueFormatter2(Context context, ViewConfig settings) {
		this.context=context;
		this.settings = settings;
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// in the pattern of the dates compared with it
		today = new SimpleDateFormat("dd-MM-yyyy").format(System.currentTimeMillis());

	}


	// Stores the value for _currentKey in _data, converted according to the type code.
	public final void formatValue(DataMap _data, DataMap _row, String _currentValue, int _currentDefType, String _currentKey) {

		// Each case writes _currentKey into _data. Where a case puts twice, the last put wins. For
		// example, 45673217 stores _currentValue as given, while 74334634 stores the row column
		// that _currentValue names.
		switch (_currentDefType) {
		case 45673217:
			_data.put(_currentKey, _currentValue);
			break;
		case 74334634:
			_data.put(_currentKey, _row.getString(_currentValue));
			break;
		case 46743892:
			// Looks up the row's value under _currentKey in the settings. If there is no entry,
			// the "_UNKNOWN" entry is used, and if that is missing too, an empty string.
			String value = settings.getNested(_currentKey, _row.getString(_currentValue));

			if(value!=null){
				_data.put(_currentKey, value);
			}
			else{
				if(settings.getNested(_currentKey, "_UNKNOWN")!=null){
					_data.put(_currentKey, settings.getNested(_currentKey, "_UNKNOWN"));
				}
				else{
					_data.put(_currentKey, "");
				}
			}

			break;
		case 4575921:
			dateFormat.applyPattern("dd-MM-yyyy");
			// Long.parseLong throws NumberFormatException on a null or non-numeric column, and
			// nothing here catches it.
			_data.put(_currentKey, dateFormat.format(new Date(Long.parseLong(_row.getString(_currentValue)))));
			break;

		case 5683:


			if(_currentValue.length()==0){
				_data.put(_currentKey, "ERROR");
			}
			if(_currentValue.contains(":")){
				_data.put(_currentKey, _row.getString(_currentValue));
			}
			if(_currentValue.length()==0){
				_data.put(_currentKey, "");
				break;
			}


			long time = 0;


			// Both calendars use the default time zone and locale, so week and day numbers follow
			// the device settings.
			long now = System.currentTimeMillis();

			Calendar calnow = Calendar.getInstance();
			calnow.setTimeInMillis(now);

			int yearnow = calnow.get(Calendar.YEAR);
			int monthnow = calnow.get(Calendar.MONTH);
			int weeknow = calnow.get(Calendar.WEEK_OF_YEAR);
			int daynow = calnow.get(Calendar.DAY_OF_YEAR);


			time = Long.parseLong(_row.getString(_currentValue));


			Calendar now2 = Calendar.getInstance();
			now2.setTimeInMillis(time);

			int yearnow2 = now2.get(Calendar.YEAR);
			int monthnow2 = now2.get(Calendar.MONTH);
			int weeknow2 = now2.get(Calendar.WEEK_OF_YEAR);
			int daynow2 = now2.get(Calendar.DAY_OF_YEAR);

			boolean thisMonth = false;
			boolean thisWeek = false;
			boolean thisDay = false;
			boolean thisYesterday = false;
			boolean thisYear = false;


			if(yearnow == yearnow2){
				thisYear = true;
			}
			if(monthnow == monthnow2 && thisYear){
				thisMonth = true;
			}
			// A value counts as this week if it has the same week number in the same month, or if
			// it falls 0 to 6 days earlier in the same year. For example, today on day 100 and a
			// value on day 95 gives a difference of 5, so thisWeek is set. Dates across a year
			// boundary or in the future never set it this way.
			if(weeknow-weeknow2 == 0 && thisMonth || daynow-daynow2<=6 && daynow-daynow2>=0 && thisYear){
				thisWeek = true;
			}

			if(daynow-daynow2==1&&thisYear){
				thisYesterday = true;
			}
			if(daynow-daynow2==0&&thisYear){
				thisDay = true;
			}

			if(thisDay){
				// The first true flag, from the most specific, decides the output
				// format.
				dateFormat.applyPattern("h:mm:ss");
			}
			else if(thisYesterday){
				// Yesterday and the rest of this week share one pattern: weekday name, time and
				// AM/PM marker.
				dateFormat.applyPattern("EEEE h:mm:ss aa");
			}
			else if(thisWeek){
				dateFormat.applyPattern("EEEE h:mm:ss aa");
			}
			else if(thisMonth){
				dateFormat.applyPattern("dd EEEE aa");
			}
			else{
				// Values from another year, or older than this month, get a two-digit-year date.
				dateFormat.applyPattern("dd-MM-yy");
			}

			_data.put(_currentKey, ""+dateFormat.format(new Date(time)));
			break;
		case 69783275:
			dateFormat.applyPattern("hh:mm:ss aa");
			_data.put(_currentKey, dateFormat.format(new Date(Long.parseLong(_row.getString(_currentValue)))));
			break;
		case 456833246:
			String id = "";
			if(_row.getString(_currentValue)==null || _row.getString(_currentValue).length()==0){
				_data.put(_currentKey, "");
			}
			long l = 0;
			try {
				// A missing or non-numeric contact id makes the output an empty string.
				l = Long.parseLong(_row.getString(_currentValue));
			} catch (Exception e) {
				_data.put(_currentKey, "");
				break;
			}
			Uri contactPhotoUri = net.simonvt.menudrawer.AppHelpers.contactPhotoUri(context,l);


			// A null URI from the helper leaves the output as an empty string.
			if (contactPhotoUri!=null)id = contactPhotoUri.toString();
			_data.put(_currentKey, id);
			break;
		case 35692384:
			dateFormat.applyPattern("dd-MM-yyyy");
			String date_s = dateFormat.format(new Date(Long.parseLong(_row.getString(_currentValue))));

			// A timestamp on the creation day shows only the 24-hour time. Any other day shows the
			// dd-MM-yyyy date.
			if(date_s.contentEquals(today)){
				dateFormat.applyPattern("HH:mm:ss");
				_data.put(_currentKey, dateFormat.format(new Date(Long.parseLong(_row.getString(_currentValue)))));
			}
			else{
				_data.put(_currentKey, date_s);
			}
			break;
		case 45745645:
			dateFormat.applyPattern("dd-MM-yyyy");
			String date_ss = dateFormat.format(new Date(Long.parseLong(_row.getString(_currentValue))));

			if(date_ss.contentEquals(today)){
				_data.put(_currentKey, "Today");
			}
			else{
				_data.put(_currentKey, date_ss);
			}
			break;
		case 23480456:
			dateFormat.applyPattern("HH:mm:ss");
			_data.put(_currentKey, dateFormat.format(new Date(Long.parseLong(_row.getString(_currentValue)))));
			break;
		case 567568332:
			String number = _currentValue;

			// Only digits are kept. For example, "+1-555 01" becomes "155501".
			number=number.replace("+", "");
			number=number.replace("-", "");
		    number = number.replaceAll("[^\\d]", "");
		    _data.put(_currentKey, number.trim());
			break;
		case 972234167:
			_data.put(_currentKey, net.simonvt.menudrawer.AppHelpers.randomId(32));
			break;
		case 85798574:
			_data.put(_currentKey, ""+System.currentTimeMillis());
			break;
		case 972218167:
			_data.put(_currentKey, _currentValue);
			break;
		case 5757934:
			_data.put(_currentKey, "");
			break;
		case 25324547:
			// The non-empty display_name values of the JSON rows are joined with commas, and the
			// trailing comma is cut. For example, the names "Ann", "" and "Bo" give "Ann,Bo".
			ArrayList<DataMap> rows = SqlUtils.fromJsonRows(_row.getString(_currentValue));

			 String paramstring = "";
			 String param = "";

			 for(DataMap row: rows) {
				 param = row.getString("display_name");
				 if(param.length()>0)paramstring+=""+param+",";
			 }


			 if(paramstring.length()>0){
				 paramstring = paramstring.substring(0, paramstring.length()-1);
			 }

			_data.put(_currentKey, paramstring);
			break;
		case 567568567:
			// Each row's "_record" string is rebuilt into a DataMap, and the list is serialised
			// back to JSON.
			ArrayList<DataMap> rows2 = SqlUtils.fromJsonRows(_row.getString(_currentValue));
			ArrayList<DataMap> datamaps2 = new ArrayList<DataMap>();

			 for(DataMap row: rows2) {
				 datamaps2.add(DataMap.fromRecordString(row.getString("_record")));
			 }

			_data.put(_currentKey, SqlUtils.toJson2(datamaps2));
			break;
		case 56856793:
			int selection = 0;
			try {
				// Converts the stored number to one less. For example, "3" becomes "2". An
				// unparsable value leaves selection at 0, so "0" is what ends up stored.
				selection = Integer.parseInt(_row.getString(_currentValue))-1;
			} catch (Exception e) {
				_data.put(_currentKey,"0");
			}
			_data.put(_currentKey,Integer.toString(selection));
			break;
		case 5685676:
			_data.put(_currentKey, net.simonvt.menudrawer.AppHelpers.threadId(_row.getString(_currentValue)));
			break;
		case 5784361:
			_data.put(_currentKey, net.simonvt.menudrawer.AppHelpers.threadId(_row.getString(_currentValue)));
			break;
		case 8973452:
			_data.put(_currentKey, net.simonvt.menudrawer.AppHelpers.storedNumber(_row.getString(_currentValue)));
			break;
		case 56787634:
			_data.put(_currentKey, "");
			break;
		case 89622377:
			_data.put(_currentKey, "");
			break;
		case 569567345:
			if(_row.getString(_currentValue)==null || _row.getString(_currentValue).length()==0){
				_data.put(_currentKey, "");
			}
			if(_currentValue==null || _currentValue.length()==0){
				_data.put(_currentKey, "");
				break;
			}
			// The id comes from _currentValue itself, not from a row column. For example, id 42
			// gives the Contacts content URI followed by "/42/display_photo". A non-numeric value
			// throws NumberFormatException.
			long contactId = Long.parseLong(_currentValue);
			// Full-size photo URI of the contact
			_data.put(_currentKey, Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), "display_photo").toString());
			break;
		default:
			// Unknown type codes fall back to the row column that _currentValue names.
			_data.put(_currentKey, _row.getString(_currentValue));
			break;
		}
	}

}
