package uk.co.beltavex.smartmessenger.services;

import android.content.Context;
import android.util.Log;

import uk.co.beltavex.smartmessenger.sync.DefaultThemes;

final class ContactsSyncTask implements Runnable {

    private SM_service_db service;
    private Context context;

    ContactsSyncTask(SM_service_db svc, Context ctx) {
        service = svc;
        context = ctx;
    }

    @Override
    public final void run() {
        try {
            DefaultThemes syncUtil = new DefaultThemes();
            syncUtil.seedDefaultThemes(context);
            // Pending tasks are dispatched only after themes are seeded; if seeding throws,
            // dispatch is skipped and the error logged.
            service.dispatchPendingTasks();
        } catch(Exception e) {
            Log.e("ContactsSyncTask", "Seeding default themes failed; pending tasks not dispatched", e);
        }
    }
}
