/*
 * Passes list row clicks to the holder's selectItem with the clicked row view and its position;
 * the row id is not used.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	
	/**
	 * Kept so every click goes to the same dialog that built the list.
	 */
	private SelectionDialogFragment holder;
	
	ItemClickListener(SelectionDialogFragment holder) {
		this.holder = holder;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		holder.selectItem(v, position);
	}
}
