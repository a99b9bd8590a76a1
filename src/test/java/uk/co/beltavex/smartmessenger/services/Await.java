package uk.co.beltavex.smartmessenger.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, where the bus delivers, its clock 100 ms on each turn (so delayed events
 * come due), until the services' worker threads have done; at most 30 s.
 */
public final class Await {

    private Await() {
    }

    public static void until(String what, BooleanSupplier done) {
        poll(what, done, 20, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)));
    }

    /**
     * As until, but the main looper runs one task at a time, the worker threads getting 100 ms
     * before each, as on a phone whose main thread is busy: what a task started off the main
     * thread is done before the task queued behind it runs.
     */
    public static void taskByTask(String what, BooleanSupplier done) {
        poll(what, done, 100, () -> shadowOf(Looper.getMainLooper()).runOneTask());
    }

    /** Waits, the main looper not run, until done; at most 30 s. */
    public static void offMain(String what, BooleanSupplier done) {
        poll(what, done, 20, () -> { });
    }

    /** Until done: pauses for the worker threads, then takes the step on the main thread. */
    private static void poll(String what, BooleanSupplier done, long pause, Runnable step) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(pause);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            step.run();
        }
    }
}
