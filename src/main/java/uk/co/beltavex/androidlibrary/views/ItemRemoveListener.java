/*
 * Removes the list item whose index is the clicked button's tag, rebuilds the rows so every remove
 * button gets its new index, then reports the change.
 */
package uk.co.beltavex.androidlibrary.views;

import android.view.View;

final class ItemRemoveListener implements android.view.View.OnClickListener {
	private ItemListView	owner;

	ItemRemoveListener(final ItemListView list) {
		this.owner = list;
	}

	@Override
	public final void onClick(final View v) {
		// The tag is unboxed to int, so remove uses the positional overload instead of removing by
		// object.
		final int index = (Integer) v.getTag();
		this.owner.items.remove(index);
		this.owner.refresh();
		this.owner.fireChange();
	}
}
