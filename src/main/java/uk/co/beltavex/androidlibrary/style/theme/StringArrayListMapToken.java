/*
 * Gson type token that keeps the generic type HashMap<String, ArrayList<String[]>> for JSON
 * deserialization of nested arrays.
 */
package uk.co.beltavex.androidlibrary.style.theme;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

final class StringArrayListMapToken extends TypeToken<HashMap<String, ArrayList<String[]>>> {

    StringArrayListMapToken(ThemeManager theme) {
    }
}
