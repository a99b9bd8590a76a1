/*
 * Handler callback that passes every message to RecordListFragment2.dispatchMessage and returns
 * false, so the Handler's own handleMessage still runs afterwards.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.os.Handler;
import android.os.Message;

final class FragmentMessageCallback2 implements Handler.Callback {
    private RecordListFragment2 fragment;

    FragmentMessageCallback2(RecordListFragment2 fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message message) {

        fragment.dispatchMessage(message);
        return false;
    }


}
