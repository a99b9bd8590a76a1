/*
 * Handles the tap on the phone-number step's next button. It stores the typed number, hides the
 * soft keyboard for the number field, and advances the wizard.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;

final class PhoneNumberNextClickListener implements View.OnClickListener {
    private MmsSetupFragment wizard;

    PhoneNumberNextClickListener(MmsSetupFragment wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(View view) {
        // The text is stored exactly as typed, so an empty field saves an empty string.
        SecurePreferences.getInstance().putString("MMS_MY_NUMBER",
                this.wizard.numberInput.getText().toString());
        ((InputMethodManager) this.wizard.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.wizard.numberInput.getWindowToken(), 0);
        this.wizard.advanceState(500L);
    }
}
