/*
 * Drives the SD-card scan end to end under Robolectric. Each test writes files under the emulated
 * external storage, opens the scan screen from the home menu as a user would, and polls with
 * Waits.until while the background walk posts its progress and results. The scan manager is a
 * shared instance kept in a static field, so the tests read its private task and progress fields
 * by reflection, and the @After method clears it so no state carries into the next test. Results
 * are checked through the counters on screen and through log lines under the FILESCAN tag.
 */
package com.taltezo.antivirus.free;

import static com.taltezo.antivirus.free.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.taltezo.antivirus.free.helper.FilesScanManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ScanFilesActivityTest {
    /**
     * Content the scan is expected to flag. Tests write it exactly, and once with a trailing
     * newline, which the first test expects not to count as a threat.
     */
    private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private static void write(File file, String content) throws Exception {
        // Creates nested folders such as Download/a/b. The result is ignored because mkdirs
        // returns false when the folders already exist.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // US-ASCII encoding makes the file hold exactly the string's characters, with nothing
        // added.
        out.write(content.getBytes("US-ASCII"));
        out.close();
    }

    /** A field of the shared manager (null while there is none). */
    private static Object field(String name) throws Exception {
        // Both fields are private, so reflection first reads the static instance and then the
        // named field on that object.
        Field instance = FilesScanManager.class.getDeclaredField("instance"), f = FilesScanManager.class.getDeclaredField(name);
        instance.setAccessible(true);
        f.setAccessible(true);
        return instance.get(null) == null ? null : f.get(instance.get(null));
    }

    /** The shared manager outlives a test: let its walk end, then drop it so the next test starts afresh. */
    @After
    public void dropSharedManager() throws Exception {
        // Waits until there is no task or its status is FINISHED. Dropping the manager only after
        // that means a walk from this test is never still running when the next test starts.
        until(() -> field("mTaskScan") == null || ((AsyncTask<?, ?, ?>) field("mTaskScan")).getStatus() == AsyncTask.Status.FINISHED);
        Field instance = FilesScanManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Resets the static field to null, which is also the state field() reports as "no manager
        // yet".
        instance.set(null, null);
    }

    /** Home menu → scan SD card (Robolectric's storage starts "removed": mounted unless a test says otherwise). */
    private ScanFilesActivity startFromHome(String storageState) {
        // Set before the home screen is built, so the state is in place by the time the scan
        // screen opens.
        ShadowEnvironment.setExternalStorageState(storageState);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click only records the intent. getNextStartedActivity hands it back so the scan
        // screen can be launched with that exact intent.
        shadowOf(home).clickMenuItem(R.id.menu_scansdcard);
        Intent next = shadowOf(home).getNextStartedActivity();
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(ScanFilesActivity.class, next).setup().get();
    }

    private static String text(ScanFilesActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitForResults(ScanFilesActivity screen) throws Exception {
        // Polls until the results block is visible, idling the main looper between checks so
        // posted results can reach the views. The progress wheel must already be gone by then.
        until(() -> screen.findViewById(R.id.ll_results).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_progresswheel).getVisibility());
    }

    @Test
    public void scanOfTheSdCardCountsEveryFileAndFindsTheTwoBlacklistedOnes() throws Exception {
        // Five files across three folders. The two exact copies count as threats; the copy with a
        // trailing newline and the two ordinary files do not. That gives the expected 5 scanned
        // and 2 threats.
        File sd = Environment.getExternalStorageDirectory();
        write(new File(sd, "readme.txt"), "hello");
        write(new File(sd, "DCIM/eicar.com"), EICAR);
        write(new File(sd, "DCIM/photo.jpg"), "jpeg");
        write(new File(sd, "Download/a/b/test.txt"), EICAR);
        write(new File(sd, "Download/a/notes.txt"), EICAR + "\n");

        ScanFilesActivity screen = startFromHome(Environment.MEDIA_MOUNTED);
        waitForResults(screen);

        assertEquals("5", text(screen, R.id.tv_appsscannedof));
        assertEquals("2", text(screen, R.id.tv_threats));
        // The back button is shown together with the results.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_btnback).getVisibility());
    }

    @Test
    public void unmountedStorageEndsWithNotAvailableAndNoFiles() throws Exception {
        // A file is on disk, but storage is reported unmounted. The scan is expected to count zero
        // files and log the error instead.
        write(new File(Environment.getExternalStorageDirectory(), "eicar.com"), EICAR);

        ScanFilesActivity screen = startFromHome(Environment.MEDIA_UNMOUNTED);
        waitForResults(screen);

        assertEquals("0", text(screen, R.id.tv_appsscannedof));
        // ShadowLog keeps log calls in memory, so the exact message under the FILESCAN tag can be
        // matched.
        assertTrue(ShadowLog.getLogsForTag("FILESCAN").stream()
                .anyMatch(log -> log.msg.equals("ERROR SCANNING External storage not available")));
    }

    @Test
    public void backStopsTheWalkAndNoResultReachesTheClosedScreen() throws Exception {
        File sd = Environment.getExternalStorageDirectory();
        // 400 files make the walk long enough for the back press to land before it ends.
        for (int i = 0; i < 400; i++) {
            write(new File(sd, "f" + i), "file " + i);
        }
        ScanFilesActivity screen = startFromHome(Environment.MEDIA_MOUNTED);
        // Waiting for the first progress text ensures the walk has started before back is pressed.
        until(() -> !text(screen, R.id.tv_appsscannedof).isEmpty());

        screen.onBackPressed();
        // Waits on the manager's task directly, because the closed screen never shows results to
        // wait for.
        until(() -> ((AsyncTask<?, ?, ?>) field("mTaskScan")).getStatus() == AsyncTask.Status.FINISHED);

        assertTrue(screen.isFinishing());
        assertFalse(FilesScanManager.getInstance(screen).isScanning());
        // The results stayed hidden, so nothing from the stopped walk reached the finishing
        // screen.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_results).getVisibility());
        int walked = ((FilesScanManager.ScanFProgress) field("progress")).filesCount;
        // A count below 400 shows the walk stopped early instead of running to the end.
        assertTrue("walked " + walked, walked < 400);
    }
}
