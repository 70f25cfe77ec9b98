package com.lorrefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/** Shared by the Robolectric tests: the stand-in server and waiting for the app's AsyncTasks. */
public final class AppTests {

    private AppTests() {
    }

    /** The stand-in server, with the app pointed at it and its state cleared. */
    public static StubServer server() {
        StubServer server = StubServer.startForApp();
        // State is cleared so every caller starts from the same server state.
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // Wall-clock limit of 10 s, because the tasks run on real threads, not on the looper
        // clock.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Results posted to the main looper are delivered before the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is not an Exception, so the catch below
                    // does not wrap it.
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the AsyncTasks queued so far have run and their results reached the main thread. */
    public static void waitForQueuedTasks() {
        AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs in order, so this marker runs only after every task queued
        // before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));   // tasks run one after another
        waitFor("the queued tasks", done::get);
        // Delivers the main-thread result of the last task.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
