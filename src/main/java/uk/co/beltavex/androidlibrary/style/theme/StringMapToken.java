/*
 * Gson type token that keeps the generic type HashMap<String, String> for deserialization.
 */
package uk.co.beltavex.androidlibrary.style.theme;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class StringMapToken extends TypeToken<HashMap<String, String>> {

    StringMapToken(ThemeManager theme) {
    }
}
