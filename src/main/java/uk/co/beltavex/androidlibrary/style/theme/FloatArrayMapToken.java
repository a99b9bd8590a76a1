/*
 * Gson type token that keeps the generic type HashMap<String, float[]> for deserialization.
 */
package uk.co.beltavex.androidlibrary.style.theme;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class FloatArrayMapToken extends TypeToken<HashMap<String, float[]>> {

    FloatArrayMapToken(ThemeManager theme) {
    }
}
