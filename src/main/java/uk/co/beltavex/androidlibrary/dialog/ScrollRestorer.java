/*
 * Runnable that moves the dialog's scroll view to its saved scroll offset.
 */
package uk.co.beltavex.androidlibrary.dialog;

final class ScrollRestorer implements Runnable {
	private FileListDialog dialog;
	
	ScrollRestorer(FileListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
    public void run() {
        dialog.scrollView.setScrollY(dialog.scrollPosition);
    }
}
