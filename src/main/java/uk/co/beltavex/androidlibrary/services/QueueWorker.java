package uk.co.beltavex.androidlibrary.services;

/**
 * Runs one task on its own thread, then drops it from the pending list and starts the next
 * pending task, if any. Tasks started directly are not in the list; removal is by identity.
 */
final class QueueWorker extends Thread {

    private TaskQueueService service;
    private Runnable task;

    QueueWorker(final TaskQueueService taskQueueService, final Runnable r) {
        this.service = taskQueueService;
        this.task = r;
    }

    @Override
    public final void run() {
        try {
            task.run();
        } finally {
            synchronized (service) {
                service.pendingRunnables.remove(task);
            }
            service.runNextQueued();
        }
    }
}
