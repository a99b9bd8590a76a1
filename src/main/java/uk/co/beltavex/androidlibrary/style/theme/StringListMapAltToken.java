/*
 * Gson type token for HashMap<String, ArrayList<String>>, the same type that StringListMapToken
 * captures.
 */
package uk.co.beltavex.androidlibrary.style.theme;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

final class StringListMapAltToken extends TypeToken<HashMap<String, ArrayList<String>>> {

    StringListMapAltToken(ThemeManager theme) {
    }
}
