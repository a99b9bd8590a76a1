/*
 * When the watched view loses focus, this hides the soft keyboard for the fragment container's
 * window and calls changeState with the fragment's themeTag. It then posts a UiState named
 * CALLBACK_ACTION, with key ACTION_CLICKBLOCK and position 0, on the bus. Gaining focus does
 * nothing.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.UiState;

final class SoftInputFocusListener implements View.OnFocusChangeListener {

    private ScreenFragment fragment;

    SoftInputFocusListener(ScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View v, boolean focused) {
        if (!focused) {
            InputMethodManager inputManager = (InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 passes no extra hide options; the window token comes from the fragment's
            // container view.
            inputManager.hideSoftInputFromWindow(this.fragment.container.getWindowToken(), 0);
            this.fragment.changeState(this.fragment.themeTag);
            UiState state2 = new UiState();
            state2.name = "CALLBACK_ACTION";
            state2.key = "ACTION_CLICKBLOCK";
            state2.position = 0;
            BusProvider.getBus().post(state2);
        }
    }
}
