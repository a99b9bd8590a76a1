/*
 * Routes clicks on the owning view's edit button into its text commit.
 */
package uk.co.beltavex.androidlibrary.views;

import android.view.View;

final class AddButtonListener implements View.OnClickListener {
    private EntryFieldView owner;

    AddButtonListener(EntryFieldView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // The result is ignored, so text rejected by commitText simply stays in the field.
        owner.commitText();
    }
}
