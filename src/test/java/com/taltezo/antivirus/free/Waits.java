package com.taltezo.antivirus.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** The tests' one wait for work the app hands to other threads. */
public class Waits {
    /** Idles the main looper and sleeps until done holds; fails after about 30 seconds. */
    public static void until(Callable<Boolean> done) throws Exception {
        // 3000 tries of 10 ms is about 30 s. Idling each time runs the results that worker threads
        // post to the main thread.
        for (int i = 0; i < 3000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more, so a condition that turns true on the last try still passes.
        assertTrue("timed out", done.call());
    }
}
