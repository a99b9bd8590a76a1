package uk.co.beltavex.androidlibrary.services;

/**
 * Runnable that processes the task queue once; started after the pending tasks are reloaded.
 */
final class TalkToServerRunnable implements Runnable {

    private TaskQueueService service;

    TalkToServerRunnable(final TaskQueueService taskQueueService) {
        this.service = taskQueueService;
    }

    @Override
    public final void run() {
        service.processQueue();
    }
}
