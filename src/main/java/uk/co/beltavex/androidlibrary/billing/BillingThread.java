/*
 * Plain thread that runs the given Runnable; BillingManager starts PurchaseSyncTask on it.
 */
package uk.co.beltavex.androidlibrary.billing;

final class BillingThread extends Thread {

    private Runnable task;


    BillingThread(BillingManager manager, Runnable task) {

        super();
        this.task = task;
    }

    public final void run() {
        this.task.run();
    }
}
