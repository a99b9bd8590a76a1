/*
 * Delegates run to the wrapped task, which ActionProcessor posts to its main-thread handler.
 */
package uk.co.beltavex.smartmessenger.processing;

final class RunnableTask implements Runnable {

    private Runnable task;

    RunnableTask(Runnable task) {
        this.task = task;
    }

    @Override
    public final void run() {

        task.run();

    }

}
