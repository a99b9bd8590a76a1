package uk.co.beltavex.androidlibrary.dialog;

import com.squareup.picasso.Callback;

import uk.co.beltavex.androidlibrary.bus.DebugLog;

/**
 * Picasso callback for an editor image field; the result is only logged.
 */
final class ImageLoadCallback implements Callback {
    private EditorFragment fragment;

    ImageLoadCallback(EditorFragment owner) {
        fragment = owner;
    }

    @Override
    public void onSuccess() {
        DebugLog.getInstance().log(fragment, "IMAGE", "loaded");
    }

    @Override
    public void onError() {
        DebugLog.getInstance().log(fragment, "IMAGE", "failed");
    }
}
