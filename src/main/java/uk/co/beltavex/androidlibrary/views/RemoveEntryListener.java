/*
 * Removes the clicked delete button's row from EntryFieldView's items and redraws the rows.
 */
package uk.co.beltavex.androidlibrary.views;

import android.view.View;

final class RemoveEntryListener implements View.OnClickListener {
    private EntryFieldView owner;

    RemoveEntryListener(EntryFieldView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // rebuildRows retags every button, which keeps these indices current.
        int index = (int) view.getTag();
        owner.items.remove(index);
        owner.rebuildRows();
        owner.refresh();
    }
}
