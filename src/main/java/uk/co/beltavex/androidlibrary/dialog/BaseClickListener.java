/*
 * Forwards each click to the fragment's onPopupItemSelected with the clicked view unchanged, so
 * the fragment decides what that view means.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.view.View;

final class BaseClickListener implements View.OnClickListener {
    private RecordListFragment2 fragment;

    BaseClickListener(RecordListFragment2 fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onPopupItemSelected(v);
    }
}
