package uk.co.beltavex.smartmessenger.services;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqlClient;
import uk.co.beltavex.androidlibrary.event.Holder;

/**
 * Sends one vote using the stored email and registration id, then hands any queued items back to
 * the service.
 */
final class VoteRegistrationTask implements Runnable {

    private SM_service_db service;
    private Holder request;
    private SqlClient callback;

    VoteRegistrationTask(SM_service_db svc, Holder req, SqlClient client) {
        service = svc;
        request = req;
        callback = client;
    }

    @Override
    public final void run() {
        try {
            SecurePreferences module = SecurePreferences.getInstance();
            String email = module.getString("GCM_EMAIL");
            module = SecurePreferences.getInstance();
            String regId = module.getString("GCM_REGID");

            request.data.put("vote_regid", regId);
            // The option clicked on the vote screen is the request's record. The vote key joins
            // the stored email and the survey uuid with a colon, e.g. "x" and "s1" give "x:s1".
            request.data.put("survey_uuid", request.record.getString("survey_uuid"));
            request.data.put("vote_uuid", email + ":" + request.record.getString("survey_uuid"));
            request.data.put("option_uuid", request.record.getString("option_uuid"));
            callback.runQuery(request);

        } catch(Exception e) { e.printStackTrace(); }
         finally {
            // Queued items go back to the service whether or not the request succeeded
            if (request.items != null) {
                for (Object item : request.items)  {
                    service.handleResult(item);
                }
            }
        }
    }
}
