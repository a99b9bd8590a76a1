/*
 * Gson type token that keeps the generic type HashMap<String, ArrayList<Integer>> for JSON
 * deserialization.
 */
package uk.co.beltavex.androidlibrary.style.theme;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

final class IntListMapToken extends TypeToken<HashMap<String, ArrayList<Integer>>> {

    IntListMapToken(ThemeManager theme) {
    }
}
