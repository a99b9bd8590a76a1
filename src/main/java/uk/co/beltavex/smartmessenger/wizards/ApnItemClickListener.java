/*
 * Saves the APN settings behind a tapped carrier button and finishes the MMS wizard. The clicked
 * view carries a DataMap under the TAG_CLICK tag, set by ApnListRunnable. Its mmsc, mmsport,
 * mmsproxy, wifi, username and password values are written to SecurePreferences. Four of them are
 * also copied into a fresh configRecord on the dialog. The MMS_WIZARD flag is set to 1 before
 * completeSetup is called.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.view.View;
import android.view.View.OnClickListener;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.R;

/**
 * OnClickListener for the APN setting buttons in SM_mms_wizard_dialog
 * 
 */
final class ApnItemClickListener implements OnClickListener {

    /**
     * Dialog whose configRecord this listener replaces and whose setup it completes.
     */
    private SM_mms_wizard_dialog dialog;

    /**
     * Create a new ApnItemClickListener
     * @param dialog
     */
    ApnItemClickListener(SM_mms_wizard_dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Save APN stuff
        DataMap map = (DataMap) v.getTag(R.id.TAG_CLICK);
        // The map comes from the view's TAG_CLICK tag, so onClick relies on the tag having been
        // set when the button was built.
        SecurePreferences.getInstance().putString(
                "MMS_MMSC_ADDRESS",
                map.getString("mmsc"));
        SecurePreferences.getInstance().putString("MMS_PORT",
                map.getString("mmsport"));
        SecurePreferences.getInstance().putString(
                "MMS_MMSC_PROXY_ADDRESS",
                map.getString("mmsproxy"));
        SecurePreferences.getInstance().putString("MMS_WIFI",
                map.getString("wifi"));
        SecurePreferences.getInstance().putString("MMS_USERNAME",
                map.getString("username"));
        SecurePreferences.getInstance().putString("MMS_PASSWORD",
                map.getString("password"));
        
        // Set config record
        this.dialog.configRecord = new DataMap();
        // configRecord was just replaced with an empty DataMap, so a later click discards the
        // earlier record; username and password are not copied into it.
        this.dialog.configRecord.put(
                "MMS_MMSC_ADDRESS",
                map.getString("mmsc"));
        this.dialog.configRecord.put(
                "MMS_PORT",
                map.getString("mmsport"));
        this.dialog.configRecord.put(
                "MMS_MMSC_PROXY_ADDRESS",
                map.getString("mmsproxy"));
        this.dialog.configRecord.put(
                "MMS_WIFI",
                map.getString("wifi"));
        
        // Done
        SecurePreferences.getInstance().putInt("MMS_WIZARD", 1);
        // Called last, so completeSetup sees this click's preferences and record.
        this.dialog.completeSetup();
    }

}
