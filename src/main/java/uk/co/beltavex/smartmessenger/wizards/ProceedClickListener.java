package uk.co.beltavex.smartmessenger.wizards;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * OnClickListener that lets SM_mms_wizard_dialog save the phone number
 * 
 */
final class ProceedClickListener implements OnClickListener {

    private SM_mms_wizard_dialog dialog;

    /**
     * Create a new ProceedClickLister
     * @param dialog
     */
    ProceedClickListener(SM_mms_wizard_dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * All the work is in the dialog's savePhoneNumber. This listener keeps no state except the
     * dialog.
     */
    @Override
    public final void onClick(View v) {
        this.dialog.savePhoneNumber();
    }

}
