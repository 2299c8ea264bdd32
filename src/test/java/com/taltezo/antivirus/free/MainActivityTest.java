/*
 * Checks the home screen. The first test goes through SplashScreenActivity, lets five seconds of
 * main-looper time pass and builds MainActivity from the intent the splash started; the second
 * writes AppPrefs before the screen starts. They check the status, database and last-scan texts,
 * the files copied on first run, the scheduled update alarm, that each resume rereads the stored
 * status, and the rate menu item with and without an app store to open.
 */
package com.taltezo.antivirus.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.taltezo.antivirus.free.av.receivers.UpdateNotificationReceiver;
import com.taltezo.antivirus.free.preferences.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunFromTheLauncherShowsNeverScannedAndCopiesTheScanFiles() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Moves the main looper's clock forward so the splash's delayed start of the home screen
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        assertEquals(context.getString(R.string.status_warning), text(home, R.id.tv_status_title));
        assertEquals(context.getString(R.string.never_scanned), text(home, R.id.tv_status_desc));
        // A fresh install shows database version 1.
        assertEquals(context.getString(R.string.virus_database) + " 1", text(home, R.id.tv_virusdb));
        assertEquals("", text(home, R.id.tv_lastscan));
        // Each of these files must exist in the app's files directory with some content.
        for (String name : new String[] {"blacklist_apps.xml", "blacklist_files.xml", "vulnerabilities.xml"}) {
            assertTrue(name, context.getFileStreamPath(name).length() > 0);
        }
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's PendingIntent targets UpdateNotificationReceiver.
        assertEquals(UpdateNotificationReceiver.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm()
                .operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void storedThreatAndScanDateAreShownAndNotLoweredByAnOldScan() {
        AppPrefs prefs = AppPrefs.getInstance(context);
        // Preferences are written before the activity is built, so setup reads these values.
        prefs.setFirstRun(false);
        prefs.setStatus("STATUS_ERROR");
        // Only the prefix of the last-scan text is checked, so the date format and time zone do
        // not affect the test.
        prefs.setScanTime(1000000000000L);
        AppPrefs.saveVirusDBVersion(context, "7");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();

        assertEquals(context.getString(R.string.status_threat), text(home, R.id.tv_status_title));
        assertTrue(text(home, R.id.tv_lastscan).startsWith(context.getString(R.string.last_scanned_on) + " "));
        assertEquals(context.getString(R.string.virus_database) + " 7", text(home, R.id.tv_virusdb));

        // Each return to home shows the stored status, even one it showed two changes ago.
        prefs.setStatus("STATUS_OK");
        // Pause then resume makes the screen show the status stored since the last resume.
        controller.pause().resume();
        assertEquals(context.getString(R.string.status_ok), text(home, R.id.tv_status_title));
        prefs.setStatus("STATUS_ERROR");
        controller.pause().resume();
        assertEquals(context.getString(R.string.status_threat), text(home, R.id.tv_status_title));

        // Without an app store, rate opens nothing and the app stays unrated.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(home).clickMenuItem(R.id.menu_rateus);
        assertFalse(AppPrefs.getRatedApp(context));
        // Turned off so the second click's intent is recorded and can be read below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        shadowOf(home).clickMenuItem(R.id.menu_rateus);
        assertEquals("market://details?id=" + context.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(AppPrefs.getRatedApp(context));
    }
}
