/*
 * Makes sure a Drive folder set exists: an SM_Resource root with SM_Backups and SM_Sharing inside
 * it. Their ids are recorded in SecurePreferences as GDRIVE_ROOT_ID, GDRIVE_BACKUP_ID and
 * GDRIVE_SHARE_ID. Drive calls run synchronously through the wizard's static driveService, so this
 * runs off the UI thread. An existing root is reused and each child is created only if no match is
 * found; with no root, all three are created. Once the ids are stored, the wizard restarts the
 * app; a recoverable auth error is handed to AuthRecoveryRunnable on the UI thread.
 */
package uk.co.beltavex.smartmessenger.wizards;

import android.app.Activity;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;

/**
 * Class designed for setting up the google drive application folders for
 * uploading, searching and retrieving files.
 */
final class DriveSetupRunnable implements Runnable {

    /**
     * Activity used for restartApp, setResult and runOnUiThread, and read by AuthRecoveryRunnable
     * to launch the recovery intent.
     */
    final SM_wizard_googledrive wizard;

    /**
     * Create a new DriveSetupRunnable
     * @param wizard
     */
    DriveSetupRunnable(SM_wizard_googledrive wizard) {
        this.wizard = wizard;
    }

    @Override
    public final void run() {
        try {
            // The trashed = false clause keeps a deleted folder of the same title from being
            // reused.
            FileList list = SM_wizard_googledrive.driveService.files().list()
                    .setQ("mimeType = 'application/vnd.google-apps.folder' and title = '" + 
                            "SM_Resource" + "' and trashed = false").execute();

            // is there a root folder
            List<File> items = list.getItems();
            // If several folders match, the first returned is used. Its id is stored before the
            // child lookups, so it stays even if a later call fails.
            if (items.size() > 0) {
                SecurePreferences.getInstance().putString("GDRIVE_ROOT_ID", items.get(0).getId());

                // is there a back folder
                list = SM_wizard_googledrive.driveService
                        .files()
                        .list()
                        .setQ("mimeType = 'application/vnd.google-apps.folder' and title = '" + "SM_Backups" + "' and trashed = false ")
                        .execute();
                List<File> backupItems = list.getItems();
                // Backup folder is missing, so it is created with the found root as its parent.
                if (backupItems.size() == 0) {
                    com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                    body.setTitle("SM_Backups");
                    body.setMimeType("application/vnd.google-apps.folder");
                    // set parent
                    ArrayList<ParentReference> parents = new ArrayList<ParentReference>();
                    // Without this parent reference the new folder would land at the top of the
                    // Drive, not inside SM_Resource.
                    parents.add(new ParentReference().setId(items.get(0).getId()));
                    body.setParents(parents);
                    // execute
                    com.google.api.services.drive.model.File bfile = SM_wizard_googledrive.driveService.files()
                            .insert(body).execute();
                    SecurePreferences.getInstance().putString("GDRIVE_BACKUP_ID",
                            bfile.getId());

                } else {
                    // An existing backup folder is reused as-is.
                    SecurePreferences.getInstance().putString("GDRIVE_BACKUP_ID",
                            backupItems.get(0).getId());
                }

                // is there a share folder
                list = SM_wizard_googledrive.driveService
                        .files()
                        .list()
                        .setQ("mimeType = 'application/vnd.google-apps.folder' and title = '" + "SM_Sharing" + "' and trashed = false ")
                        .execute();
                List<File> shareItems = list.getItems();
                // Same find-or-create step as for backups, this time for the sharing folder.
                if (shareItems.size() == 0) {
                    com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                    body.setTitle("SM_Sharing");
                    body.setMimeType("application/vnd.google-apps.folder");
                    ArrayList<ParentReference> parents = new ArrayList<ParentReference>();
                    parents.add(new ParentReference().setId(items.get(0).getId()));
                    body.setParents(parents);
                    // execute
                    com.google.api.services.drive.model.File bfile = SM_wizard_googledrive.driveService.files()
                            .insert(body).execute();
                    SecurePreferences.getInstance().putString("GDRIVE_SHARE_ID",
                            bfile.getId());
                } else {
                    SecurePreferences.getInstance().putString("GDRIVE_SHARE_ID",
                            shareItems.get(0).getId());
                }

                // we have everything
                this.wizard.restartApp();

            } else {
                // no root folder found, so make the root folder
                com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                // No root exists, so the root is created first, because its id is needed as the
                // parent of both children.
                body.setTitle("SM_Resource");
                body.setMimeType("application/vnd.google-apps.folder");

                // execute
                com.google.api.services.drive.model.File file = SM_wizard_googledrive.driveService.files()
                        .insert(body).execute();
                SecurePreferences.getInstance().putString("GDRIVE_ROOT_ID", file.getId());

                // make backup folder
                body = new com.google.api.services.drive.model.File();
                body.setTitle("SM_Backups");
                body.setMimeType("application/vnd.google-apps.folder");

                // set parent
                ArrayList<ParentReference> parents = new ArrayList<ParentReference>();
                // This parents list points at the new root and is reused below for the sharing
                // folder.
                parents.add(new ParentReference().setId(file.getId()));
                body.setParents(parents);

                // execute
                com.google.api.services.drive.model.File bfile = SM_wizard_googledrive.driveService.files()
                        .insert(body).execute();
                SecurePreferences.getInstance().putString("GDRIVE_BACKUP_ID",
                        bfile.getId());

                // make a shared folder
                com.google.api.services.drive.model.File sfile;
                body = new com.google.api.services.drive.model.File();
                body.setTitle("SM_Sharing");
                // Reusing the same list places SM_Sharing under the new root next to SM_Backups.
                body.setParents(parents);
                body.setMimeType("application/vnd.google-apps.folder");

                // execute
                sfile = SM_wizard_googledrive.driveService.files().insert(body).execute();
                SecurePreferences.getInstance().putString("GDRIVE_SHARE_ID",
                        sfile.getId());
                // RESULT_OK is set before restartApp.
                this.wizard.setResult(Activity.RESULT_OK);
                this.wizard.restartApp();
            }

        } catch (UserRecoverableAuthIOException e) {
            // let the user recover the auth on the UI thread
            this.wizard.runOnUiThread(new AuthRecoveryRunnable(this, e));
        } catch (IOException e) {
            // Other IO errors are only printed, and restartApp is not reached. Any ids already
            // written stay in SecurePreferences, so a rerun reuses folders already created.
            e.printStackTrace();
        }

    }
}
