/*
 * Sends every message, whatever its what value, to WindowModeManager.onHideTimeout on the thread
 * whose looper the handler uses.
 */
package uk.co.beltavex.androidlibrary.activity;

import android.os.Handler;
import android.os.Message;

final class HideBarsHandler extends Handler {

	private WindowModeManager manager;

	HideBarsHandler(WindowModeManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		manager.onHideTimeout();
	}
}
