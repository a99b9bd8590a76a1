package uk.co.beltavex.androidlibrary.views;

import android.view.View;

import uk.co.beltavex.androidlibrary.event.ChooserEvent;
import uk.co.beltavex.androidlibrary.event.Details;
import uk.co.beltavex.smartmessenger.R;

/**
 * Handles the edit and delete buttons of ListEditorView rows. Command 0 removes the row, and
 * command 1 posts an edit request for it.
 */
final class ItemButtonListener implements View.OnClickListener {
    private ListEditorView owner;

    ItemButtonListener(ListEditorView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {

        // Casting to int makes the remove call below pick remove(int), which removes by position,
        // not by object.
        int index = (int) view.getTag(R.id.TAG_POSITION);
        int action = (int) view.getTag(R.id.TAG_CMD);

        // remove
        if (action == 0) {
            owner.items.remove(index);
            // Rebuilding renumbers the position tags of the remaining rows.
            owner.refresh();
        }
        // edit
        else if (action == 1) {
            // find the definition for the special type
            ChooserEvent c = (ChooserEvent) owner.definition.getSpecialValue(owner.items.get(index).getString(owner.definition.getState()));
            // The special value for the item's type must be a ChooserEvent whose event is a
            // Details. Only its config is reused in the edit request.
            Details details = (Details) c.event;

            // add the chooser event
            ChooserEvent event = new ChooserEvent();
            event.field = owner.definition.getKey();
            // The same request code is set on both the event and its details.
            event.requestCode = 50;

            Details detail = new Details();
            detail.url = details.url;
            detail.message = "Edit";
            detail.title = owner.items.get(index).getString(owner.definition.getState());
            // The edit request carries the existing row itself, not a copy.
            detail.record = owner.items.get(index);
            detail.code = 50;
            event.event = detail;

            uk.co.beltavex.androidlibrary.bus.BusProvider.getBus().post(event);
        }
    }
}
