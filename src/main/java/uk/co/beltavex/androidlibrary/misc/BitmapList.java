package uk.co.beltavex.androidlibrary.misc;

import android.graphics.Bitmap;

/**
 * Holds a growing array of bitmaps; the constructors accept a path and a name list but store
 * nothing.
 */
public final class BitmapList {

	private Bitmap[] bitmaps = new Bitmap[0];
	
	public BitmapList() {
		this("", new String[]{""});
	}
	public BitmapList(String path, String str) {
		this(path, str.trim().split(" "));
	}
	 
	private BitmapList(String path, String[] filenames) {
	}
	/**
	 * Copies the existing array into one a slot longer and puts the new bitmap last.
	 */
	public final void addBitmap(Bitmap bitmap) {
		Bitmap[] dummyBitmaps = this.bitmaps;
		if (dummyBitmaps == null) dummyBitmaps = new Bitmap[0];
		this.bitmaps = new Bitmap[dummyBitmaps.length+1];
		for (int j=0; j<dummyBitmaps.length; j++) {
			this.bitmaps[j] = dummyBitmaps[j];
		}
		this.bitmaps[dummyBitmaps.length] = bitmap;
	}
}
