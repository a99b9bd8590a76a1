/*
 * Saves the MMS settings of a picked APN and moves the setup wizard on. The tapped view must carry
 * a DataMap under R.id.TAG_CLICK, which is how ShowApnPickerTask tags its APN buttons. Each field
 * is copied into SecurePreferences under an MMS_* key.
 */
package uk.co.beltavex.androidlibrary.dialog;

import android.view.View;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.smartmessenger.R;

final class ApnSelectClickListener implements View.OnClickListener {
    private MmsSetupFragment wizard;

    ApnSelectClickListener(MmsSetupFragment wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void onClick(View view) {
        // Save the picked APN's MMS settings
        DataMap apn = (DataMap) view.getTag(R.id.TAG_CLICK);
        SecurePreferences.getInstance().putString("MMS_MMSC_ADDRESS", apn.getString("mmsc"));
        SecurePreferences.getInstance().putString("MMS_PORT", apn.getString("mmsport"));
        SecurePreferences.getInstance().putString("MMS_MMSC_PROXY_ADDRESS",
                apn.getString("mmsproxy"));
        SecurePreferences.getInstance().putString("MMS_WIFI", apn.getString("wifi"));
        SecurePreferences.getInstance().putString("MMS_USERNAME", apn.getString("username"));
        SecurePreferences.getInstance().putString("MMS_PASSWORD", apn.getString("password"));
        SecurePreferences.getInstance().putString("MMS_SMIL_REQ", apn.getString("smil"));
        // The wizard flag is written only after every APN field has been stored.
        SecurePreferences.getInstance().putInt("MMS_WIZARD", 1);
        // This passes 100L, while CheckNetworkTask and PhoneNumberNextClickListener pass 500L.
        this.wizard.advanceState(100L);
    }
}
