/*
 * Runnable that builds a RefreshEvent whose table is the sort order of the view definition's first
 * record, then posts it on the shared bus.
 */
package uk.co.beltavex.smartmessenger.services;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.RefreshEvent;
import uk.co.beltavex.androidlibrary.model.ViewDefinition;

final class ResultPostTask implements Runnable {

    private ViewDefinition source;

    ResultPostTask(SM_service_schedule svc, ViewDefinition def) {
        source = def;
    }

    @Override
    public final void run() {
        RefreshEvent event = new RefreshEvent();
        event.table = source.getFirstRecord().getSortOrder();
        source.getFirstRecord();
        BusProvider.getBus().post(event);
    }

}
