/*
 * Gson type token that keeps the generic type HashMap<String, Float> for deserialization.
 */
package uk.co.beltavex.androidlibrary.style.theme;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class FloatMapToken extends TypeToken<HashMap<String, Float>> {

    FloatMapToken(ThemeManager theme) {
    }
}
