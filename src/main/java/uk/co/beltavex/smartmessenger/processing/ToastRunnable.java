/*
 * Shows the row's msg_message as a long toast when run; ActionProcessor posts it to the main
 * thread, because toasts need a looper thread.
 */
package uk.co.beltavex.smartmessenger.processing;

import android.content.Context;
import android.widget.Toast;

import uk.co.beltavex.androidlibrary.model.DataMap;

final class ToastRunnable implements Runnable {

    private Context context;
    private DataMap message;

    ToastRunnable(Context context, DataMap row) {
        this.context = context;
        this.message = row;
    }

    @Override
    public final void run() {

        Toast.makeText(context, message.getString("msg_message"), Toast.LENGTH_LONG).show();

    }

}
