/*
 * Gson type token that keeps the generic type HashMap<String, int[]> for deserialization.
 */
package uk.co.beltavex.androidlibrary.style.theme;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class IntArrayMapToken extends TypeToken<HashMap<String, int[]>> {

    IntArrayMapToken(ThemeManager theme) {
    }
}
