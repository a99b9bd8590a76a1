/*
 * Gson type token that keeps the generic type HashMap<String, Long> for deserialization.
 */
package uk.co.beltavex.androidlibrary.style.theme;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class LongMapToken extends TypeToken<HashMap<String, Long>> {

    LongMapToken(ThemeManager theme) {
    }
}
