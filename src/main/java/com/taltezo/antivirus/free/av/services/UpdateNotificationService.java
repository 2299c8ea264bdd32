/*
 * On each start command, if reminders are enabled in settings (default true), turns the chosen
 * interval into seconds and asks AppPrefs whether that long has passed. If it has, posts a
 * notification that opens ScanActivity, marked as coming from the scan reminder. The service then
 * stops itself and is not restarted by the system, and it cannot be bound.
 */
package com.taltezo.antivirus.free.av.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.taltezo.antivirus.free.R;
import com.taltezo.antivirus.free.ScanActivity;
import com.taltezo.antivirus.free.SettingsActivity;
import com.taltezo.antivirus.free.preferences.AppPrefs;

import java.util.Arrays;
import java.util.List;

/*
 * Shows a reminder notification to scan, at the interval chosen by the user
 *
 */

public class UpdateNotificationService extends Service {

    /**
     * Set only when a notification is posted.
     */
    private NotificationManager mManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Context ctx = getApplicationContext();
        Resources res = getResources();
        String[] notifIntervals = res.getStringArray(R.array.pref_notif_intervals);
        int[] notifIntervalsValues = res.getIntArray(R.array.pref_notif_time_interval_values);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        boolean isNotificationOn = sharedPref.getBoolean(SettingsActivity.KEY_PREF_NOTIFS, true);
        if (isNotificationOn) {

            List<String> notifTime = Arrays.asList(notifIntervals);
            // The saved setting holds one of the labels from pref_notif_intervals; its index picks
            // the matching value from pref_notif_time_interval_values, so the two arrays must stay
            // in the same order.
            int position = notifTime.indexOf(sharedPref
                    .getString(SettingsActivity.KEY_PREF_NOTIFS_INTERVAL, ""));
           float intervalInSeconds = 0;
            // No match, as with the empty default, falls back to three days: 3 * 24 * 60 * 60 =
            // 259200 seconds; a stored value of 7 gives 7 * 86400 = 604800.
            if (position == -1)
                intervalInSeconds = 3 * 24 * 60 * 60;
            else
                intervalInSeconds = notifIntervalsValues[position] * 24 * 60 * 60;

            boolean isTimeElapsedToShow = AppPrefs.isTimeToShowNotification(intervalInSeconds, ctx);

            if (isTimeElapsedToShow) {
                mManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent scanIntent = new Intent(ctx, ScanActivity.class);
                scanIntent.putExtra(ScanActivity.EXTRA_ORIGIN, ScanActivity.ORIGIN_SCAN_NOTIF);

                Notification notification;
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                // Below Jelly Bean the plain constructor sets the icon and ticker text; from Jelly
                // Bean on, the builder adds high priority and the default notification sound.
                if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    notification = new Notification(
                            R.drawable.ic_launcher,
                            getResources().getString(
                                    R.string.notifscan_first_text),
                            System.currentTimeMillis());

                } else {
                    Uri alarmSound = RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    notification = new Notification.Builder(ctx)
                            .setContentText(
                                    getResources().getString(
                                            R.string.notifscan_first_text))
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setSound(alarmSound)
                            .setWhen(System.currentTimeMillis()).build();


                }
                // If a ScanActivity is already in the task, activities above it are cleared and it
                // gets this intent instead of a new instance being made.
                scanIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_UPDATE_CURRENT puts this intent's extras into any existing pending intent
                // with request code 0.
                PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
                        ctx, 0, scanIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                notification.flags = notification.flags
                        | Notification.FLAG_AUTO_CANCEL;

                // Runs for both branches and sets the title, the message and the tap target.
                notification.setLatestEventInfo(ctx, getResources().getString(R.string.notifscan_title),
                        getResources().getString(
                                R.string.notifscan_message), pendingNotificationIntent);


                // Id 0 is separate from the install receiver's id 1, so neither notification
                // replaces the other.
                mManager.notify(0, notification);
            }
        }
        // Stops the service only if no newer start request has arrived since this one.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
