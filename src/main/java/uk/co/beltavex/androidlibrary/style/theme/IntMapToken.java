/*
 * Gson type token that keeps the generic type HashMap<String, Integer> for deserialization.
 */
package uk.co.beltavex.androidlibrary.style.theme;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class IntMapToken extends TypeToken<HashMap<String, Integer>> {

    IntMapToken(ThemeManager theme) {
    }
}
