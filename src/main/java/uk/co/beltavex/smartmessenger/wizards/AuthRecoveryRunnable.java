/*
 * Starts, on the UI thread, the user-recovery activity carried by a UserRecoverableAuthIOException
 * that DriveSetupRunnable caught, with request code 2. If the launch throws, the stack trace is
 * printed and a short toast reports the error.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

/**
 * Required for Auth recovery within the wizard
 */
final class AuthRecoveryRunnable implements Runnable {

    /**
     * Gives access to the wizard activity that starts the intent and shows the toast.
     */
    private DriveSetupRunnable driveSetup;
    private UserRecoverableAuthIOException e;

    /**
     * Create a new AuthRecoveryRunnable
     * 
     * @param driveSetup
     * @param e
     */
    AuthRecoveryRunnable(DriveSetupRunnable driveSetup,
            UserRecoverableAuthIOException e) {
        this.driveSetup = driveSetup;
        this.e = e;
    }

    @Override
    public final void run() {
        try {
            // With a null exception, nothing is launched and no toast is shown.
            if (this.e != null) {
                this.driveSetup.wizard.startActivityForResult(this.e.getIntent(),
                        2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast
                    .makeText(this.driveSetup.wizard.getApplicationContext(),
                            "ERROR cant seem to get any account or auth info! Cannot complete",
                            Toast.LENGTH_SHORT).show();
        }

    }
}
