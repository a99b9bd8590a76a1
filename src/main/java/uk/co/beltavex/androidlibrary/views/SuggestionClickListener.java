/*
 * Adds the chosen autocomplete suggestion to EntryFieldView's list, subject to addItem's limit and
 * duplicate checks.
 */
package uk.co.beltavex.androidlibrary.views;

import android.view.View;
import android.widget.AdapterView;

import uk.co.beltavex.androidlibrary.model.DataMap;

final class SuggestionClickListener implements AdapterView.OnItemClickListener {
    private EntryFieldView owner;

    SuggestionClickListener(EntryFieldView owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.getTag();
        // add the values of the selected suggestion
        DataMap entry = owner.suggestionAdapter.currentRowValues();
        // The row values come from the adapter's current row, not from position, and addItem may
        // reject them with a toast.
        owner.addItem(entry);
    }
}
