/*
 * Runnable whose run does nothing, and the constructor ignores its argument.
 */
package uk.co.beltavex.smartmessenger.services;

final class NoOpTask implements Runnable {

    NoOpTask(SM_service_db svc) {}

    @Override
    public final void run() {
        // do nothing (no-op)
    }
}
