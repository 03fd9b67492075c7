/*
 * Provides a millisecond and microsecond clock measured from the moment a Timing is constructed, a
 * start/stop stopwatch, one-shot delayed tasks that set a page's status or inject a key, and
 * sleeps. Every field is static, so constructing another Timing resets the clock origin for all
 * callers. Until then start is 0, and timestamps are measured from System.nanoTime's own arbitrary
 * origin. The delayed tasks run on their own executor threads, not on the caller's thread.
 */
package cyvavo.engine;

import cyvavo.engine.controls.Page;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.lwjgl.glfw.GLFW;

/**
 * This class contains function to get a timestamp
 */
public class Timing {

    /**
     * Written only by the constructor, and separate from the stopwatch stamps.
     */
    static long start;

    static long startStamp;
    static long stopStamp;

    public Timing() {
        start = System.nanoTime();
    }

    public static void start() {
        startStamp = System.nanoTime();
    }

    public static long getStart() {
        return startStamp;
    }

    public static void stop() {
        stopStamp = System.nanoTime();
    }

    public static long getStop() {
        return stopStamp;
    }

    public static double getDuration() {
        // Nanoseconds are converted to milliseconds as a double, for example 2,500,000 ns becomes
        // 2.5.
        return (stopStamp - startStamp) / 1000000.0;
    }

    /**
     * Returns millisecond timestamp.
     */
    public static long getTimeStamp() {
        // The cast truncates, so 1.9 ms elapsed reads as 1.
        return (long) ((System.nanoTime() - start) / 1e6);
    }

    public static String getTimeStampAsString() {
        return String.valueOf((long) ((System.nanoTime() - start) / 1e6));
    }

    /**
     * Returns microsecond timestamp.
     */
    public static long getTimeStamp_us() {
        return (long) ((System.nanoTime() - start) / 1e3);
    }

    public static String getTimeStamp_us_AsString() {
        return String.valueOf((long) ((System.nanoTime() - start) / 1e3));
    }

    public static void sleepEndPage(final Page page, int ms) {
        // Each call creates its own single-thread executor, and the status is written from that
        // thread after ms milliseconds.
        ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
        exec.schedule(new Runnable() {
            @Override
            public void run() {
                page.status = Page.Status.ENDED;
            }
        }, ms, TimeUnit.MILLISECONDS);
        // the scheduled task still runs; the worker thread ends afterwards
        exec.shutdown();
    }

    public static void sleepFrame(final Page page, int ms) {
        ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
        exec.schedule(new Runnable() {
            @Override
            public void run() {
                page.status = Page.Status.FRAME;
            }
        }, ms, TimeUnit.MILLISECONDS);
        exec.shutdown();
    }

    public static void sleepStuffKey(final int key, int ms, final Events events) {
        ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
        exec.schedule(new Runnable() {
            @Override
            public void run() {
                // The key is injected from the executor thread, not from the thread that made the
                // call.
                events.stuffKey(key);
            }
        }, ms, TimeUnit.MILLISECONDS);
        exec.shutdown();
    }

    public static void sleep_nano(int nano) throws Exception {
        try {
            // Thread.sleep accepts nanos only in the range 0 to 999999, and a value outside that
            // range is rethrown wrapped in a plain Exception.
            Thread.sleep(0, nano);
        } catch (Exception ex) {
            throw new Exception("Sleep:\n" + ex.getMessage());
        }
    }

    public static void sleep(long ms) throws Exception {
        try {
            // Milliseconds are converted to nanoseconds as a long deadline on the nanoTime clock.
            long endTime = System.nanoTime() + 1000000 * ms;
            while (System.nanoTime() < endTime) {
                // GLFW events keep being polled about once a millisecond while waiting, so the
                // window keeps processing events during the sleep.
                GLFW.glfwPollEvents();
                Thread.sleep(1);
            }
        } catch (Exception ex) {
            throw new Exception("Sleep:\n" + ex.getMessage());
        }
    }

}
