/*
 * Copies the search field's full text into the owning ScreenFragment's searchText after each edit,
 * replacing the previous value; the before-change and during-change callbacks do nothing.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    private ScreenFragment fragment;

    SearchTextWatcher(ScreenFragment owner) {
        fragment = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        fragment.searchText = s.toString();
    }
}
