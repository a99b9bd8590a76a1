/*
 * Smoothly scrolls the holder's list back to its first row; buildList posts it with a 100 ms
 * delay.
 */
package uk.co.beltavex.androidlibrary.dialog;

final class ScrollToTopTask implements Runnable {

	private SelectionDialogFragment holder;

	ScrollToTopTask(SelectionDialogFragment holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		holder.listView.smoothScrollToPosition(0);
	}

}
