package uk.co.beltavex.androidlibrary.dialog;

import android.os.Handler;
import android.os.Message;

import uk.co.beltavex.androidlibrary.model.Element;

/**
 * Receives the change messages of the editor's field widgets (msg.obj is the changed field) and
 * lets the fragment update the fields that depend on it.
 */
final class FieldHandlerCallback implements Handler.Callback {
    private EditorFragment fragment;

    FieldHandlerCallback(EditorFragment owner) {
        fragment = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // SlideToggle sends a null payload when it has none.
        if (msg.obj != null) {
            fragment.updateDependentFields((Element) msg.obj);
        }
        return false;
    }
}
