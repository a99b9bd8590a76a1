/*
 * Scrolls the holder's scrollView to the stored offset, with scrollPosition[0] as x and [1] as y.
 */
package uk.co.beltavex.androidlibrary.dialog;

final class ScrollPositionRestorer implements Runnable {
	
	private EditorFragment holder;
	
	ScrollPositionRestorer(EditorFragment holder) {
		this.holder = holder;
	}
	
	@Override
	public void run() {
		holder.scrollView.scrollTo(holder.scrollPosition[0], holder.scrollPosition[1]);
	}
}
