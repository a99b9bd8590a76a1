/*
 * Handler callback that passes every message to RecordListFragment.handleMessage and returns
 * false, so the Handler's own handleMessage still runs.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.os.Handler;
import android.os.Message;

final class FragmentMessageCallback implements Handler.Callback {
    private RecordListFragment fragment;

    FragmentMessageCallback(RecordListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message message) {

        fragment.handleMessage(message);
        return false;
    }


}
