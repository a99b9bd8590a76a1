/*
 * Gson type token that keeps the generic type HashMap<String, String[]> for JSON deserialization.
 */
package uk.co.beltavex.androidlibrary.style.theme;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class StringArrayMapToken extends TypeToken<HashMap<String, String[]>> {

    StringArrayMapToken(ThemeManager theme) {
    }
}
