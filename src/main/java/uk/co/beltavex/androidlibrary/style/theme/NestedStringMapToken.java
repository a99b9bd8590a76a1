/*
 * Gson type token that keeps the generic type HashMap<String, Map<String, String>> for JSON
 * deserialization.
 */
package uk.co.beltavex.androidlibrary.style.theme;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

final class NestedStringMapToken extends TypeToken<HashMap<String, Map<String, String>>> {

    NestedStringMapToken(ThemeManager theme) {
    }
}
