package uk.co.beltavex.androidlibrary.database;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A {@link TypeToken} that sets a ArrayList<String> type.
 *
 */
final class StringListType extends TypeToken< ArrayList<String> > {

	public StringListType() { }

}
