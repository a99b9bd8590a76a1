/*
 * Reacts to any content change by asking the contacts maintenance service for a sync pass, and
 * both onChange overloads end in the same start request.
 */
package uk.co.beltavex.smartmessenger.services;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;

import uk.co.beltavex.smartmessenger.sync.SM_maintenance_db;

final class ContactsChangeObserver extends ContentObserver {

    private SM_service_db service;

    public ContactsChangeObserver(SM_service_db svc) {
        // A null Handler makes ContentObserver deliver onChange on a binder thread instead of
        // posting it to a looper.
        super(null);
        service = svc;
    }

    /** From ContentObserver
     */
    @Override
    public final void onChange(boolean selfChange) {
        this.onChange(selfChange, null);
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {

        Intent svcIntent = new Intent(service.getApplicationContext(), SM_maintenance_db.class);
        // MODE 0 picks the sync-only branch of SM_maintenance_db, which keeps existing rows, while
        // mode 1 clears the table first.
        svcIntent.putExtra("MODE", 0);
        service.startService(svcIntent);
    }
}
