/*
 * Shows a short toast in the holder's current activity for any message. It returns false, so the
 * Handler still runs its own handleMessage.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ToastCallback implements Handler.Callback {

	private SelectionDialogFragment holder;
	
	ToastCallback (SelectionDialogFragment holder) {
		this.holder = holder;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		Toast.makeText(holder.getActivity(), "DSDDD", Toast.LENGTH_SHORT).show();
		
		return false;
	}

}
