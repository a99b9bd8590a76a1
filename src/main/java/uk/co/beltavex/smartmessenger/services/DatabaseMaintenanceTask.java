/*
 * Runnable wrapper that calls the static scheduleSecurityCheck of SM_service_db when it is run.
 */
package uk.co.beltavex.smartmessenger.services;

final class DatabaseMaintenanceTask implements Runnable {

    private SM_service_db service;

    DatabaseMaintenanceTask(SM_service_db svc) {
        service = svc;
    }

    @Override
    public final void run() {
        try {
            SM_service_db.scheduleSecurityCheck();

        } catch (Exception e) {
            // Failures are printed, not rethrown, so the thread running this task is not ended.
            e.printStackTrace();
        }
    }

}
