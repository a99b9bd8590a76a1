/*
 * Thread that runs one queued task, then drops the head of the service's pendingTasks list and
 * starts the next worker if more remain, so queued tasks run one at a time in order.
 */
package uk.co.beltavex.smartmessenger.services;

final class EventQueueWorker extends Thread {

    private SM_service_events events;
    private Runnable task;

    EventQueueWorker(SM_service_events svc, Runnable r) {
        events = svc;
        task = r;
    }

    @Override
    public final void run() {
        try {
            task.run();
        } finally {
            // Drop the finished task and start the next one, if any
            events.ready = false;
            if (events.pendingTasks.size() > 0) {
                // The finished task is taken to be element 0.
                events.pendingTasks.remove(0);
            }
            if (events.pendingTasks.size() > 0) {
                events.startQueueThread();
            }
        }
    }
}
