/*
 * Holds flags, an update time and top and bottom insets; both constructors ignore their arguments.
 */
package uk.co.beltavex.androidlibrary.activity;

class ViewMetrics {
	
	boolean measured = false;
	boolean ready = false;

	boolean visible = false;

	long lastUpdate = 0;

	int topInset = 0;
	int bottomInset = 0;

	private ViewMetrics(signature_strip strip) {
	}

	ViewMetrics(signature_strip strip, byte marker) {
		this(strip);
	}

}
