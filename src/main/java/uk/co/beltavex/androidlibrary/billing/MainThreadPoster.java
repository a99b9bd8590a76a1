/*
 * Runnable that posts one payload to the shared bus; BillingManager schedules it on its
 * main-thread Handler.
 */
package uk.co.beltavex.androidlibrary.billing;

import uk.co.beltavex.androidlibrary.bus.BusProvider;

final class MainThreadPoster implements Runnable {

    private Object payload;

    MainThreadPoster(BillingManager manager, Object payload) {

        this.payload = payload;
    }

    public final void run() {
        BusProvider.getBus().post(this.payload);
    }
}
