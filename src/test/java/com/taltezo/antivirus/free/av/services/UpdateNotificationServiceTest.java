/*
 * Tests the scan reminder. Opening home schedules an alarm, whose broadcast starts the reminder
 * service, and the service may post notification id 0 that opens the scan screen. The tests move
 * Robolectric's clock to check timing. They cover one day for a "1 day" setting, three days for an
 * unrecognized interval, no repeat 23 hours after a reminder, and nothing when reminders are off.
 * Each fire call starts from an empty notification and service state, so its result reflects that
 * run alone.
 */
package com.taltezo.antivirus.free.av.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.taltezo.antivirus.free.MainActivity;
import com.taltezo.antivirus.free.ScanActivity;
import com.taltezo.antivirus.free.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// The app's System.currentTimeMillis then follows Robolectric's clock, which later() moves on.
@Config(instrumentedPackages = "com.taltezo.antivirus.free")
public class UpdateNotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers the alarm's broadcast, runs the reminder service the receiver starts, returns the reminder posted. */
    private Notification fire(PendingIntent alarm) throws Exception {
        // send broadcasts to the alarm's receiver, and idling lets that receiver run and start the
        // service.
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateNotificationService.class.getName(), started.getComponent().getClassName());
        // Clearing started services and cancelling notifications here means a null result can only
        // mean this run posted nothing.
        shadowOf(app).clearStartedServices();
        notifications.cancelAll();
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(UpdateNotificationService.class, started).create().startCommand(0, 1);
        return shadowOf(notifications).getNotification(0);
    }

    private void later(Duration time) {
        // idleFor advances the clock and runs anything due on the main looper during that time.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private PendingIntent homeAlarm() {
        // Opening home schedules the alarm, whose PendingIntent the tests then send.
        Robolectric.buildActivity(MainActivity.class).setup();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
    }

    private void settings(boolean on, String interval) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingsActivity.KEY_PREF_NOTIFS, on)
                .putString(SettingsActivity.KEY_PREF_NOTIFS_INTERVAL, interval).commit();
    }

    private String opens(Notification reminder) {
        // The intent saved inside the PendingIntent names the activity a tap on the reminder would
        // open.
        return shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void afterTheChosenIntervalTheHomeScreensAlarmPostsOneReminderThatOpensTheScan() throws Exception {
        PendingIntent alarm = homeAlarm();
        settings(true, "1 day");
        // A full day after home opened, the first reminder opens the scan screen.
        later(Duration.ofDays(1));
        assertEquals(ScanActivity.class.getName(), opens(fire(alarm)));
        later(Duration.ofHours(23));
        // 23 hours after that reminder is too soon for another one.
        assertNull(fire(alarm));

        later(Duration.ofHours(1));
        // A full day has passed again, but reminders are off, so nothing is posted.
        settings(false, "1 day");
        assertNull(fire(alarm));
    }

    @Test
    public void theReminderWaitsThreeDaysForAnUnknownInterval() throws Exception {
        PendingIntent alarm = homeAlarm();
        settings(true, "no such interval");
        // One minute short of three days posts nothing; the minute after that, the reminder
        // appears.
        later(Duration.ofDays(3).minusMinutes(1));
        assertNull(fire(alarm));
        later(Duration.ofMinutes(1));
        assertNotNull(fire(alarm));
    }
}
