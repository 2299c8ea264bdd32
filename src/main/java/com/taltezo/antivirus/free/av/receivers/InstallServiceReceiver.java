/*
 * Reacts to package broadcasts: when an app is added or installed and the install check setting is
 * on (default true), it posts a scanning notification, waits two seconds, checks the package
 * against the blacklist and then replaces that notification with a threat or a clean result. Every
 * notification here uses id 1, so each later one replaces the earlier one. For a blacklisted app
 * it also sets the app status to an error and opens ThreatDialogActivity for the package. Removal
 * broadcasts and any other action do nothing.
 */
package com.taltezo.antivirus.free.av.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.taltezo.antivirus.free.MainActivity;
import com.taltezo.antivirus.free.R;
import com.taltezo.antivirus.free.ScanActivity;
import com.taltezo.antivirus.free.SettingsActivity;
import com.taltezo.antivirus.free.ThreatDialogActivity;
import com.taltezo.antivirus.free.preferences.AppPrefs;
import com.taltezo.antivirus.free.utils.ApkScan;

public class InstallServiceReceiver extends BroadcastReceiver {
    public static final String EXTRA_PCK_NAME = "EXTRA_PCK_NAME";
    private AppPrefs preferences;
    /**
     * Working values for one onReceive call; each is assigned before it is read there.
     */
    PendingIntent destIntent;

    Intent targetIntent;

    String appFile;
    String message;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences =  AppPrefs.getInstance(context);
        boolean checkInstall = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SettingsActivity.KEY_PREF_INSTALL_CHECK, true);
        Uri app = intent.getData();
        String packageUri = app.toString();
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            return;
        }

        if (action.equals(Intent.ACTION_PACKAGE_INSTALL) || action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            if (!checkInstall) {
                return;
            }


            // Tapping the scanning notification opens ScanActivity, marked as coming from an
            // install notification.
            targetIntent = new Intent(context, ScanActivity.class);
            targetIntent.putExtra(ScanActivity.EXTRA_ORIGIN, ScanActivity.ORIGIN_APP_INSTALLED_NOTIF);


            Resources res = context.getResources();
            NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification noti = new Notification(R.drawable.ic_launcher,res.getString(R.string.notifinstall_scanning) + " " + packageUri, System.currentTimeMillis());
            destIntent = PendingIntent.getActivity(context, 0,
                    targetIntent, 0);

            noti.setLatestEventInfo(context,
                    res.getString(R.string.notifinstall_title), res.getString(R.string.notifinstall_scanning) +
                    " " + packageUri, destIntent);
            notiManager.notify(1, noti);


            // Blocks the receiving thread for two seconds, so the scanning notification stays up
            // at least that long before it is replaced.
            SystemClock.sleep(2000);

            try {
                PackageManager pm = context.getPackageManager();
                // The intent data is a package URI such as package:com.example.app; the text after
                // the last colon, com.example.app, is the package name.
                String packageName = packageUri.substring(packageUri.lastIndexOf(":") + 1);
                // Throws if the package is not installed, which lands in the catch below.
                appFile = pm.getApplicationInfo(packageName, 0).sourceDir;

                if (ApkScan.isBlackListed(context, packageName)) {
                    preferences.setStatus("STATUS_ERROR");



                    targetIntent = new Intent(context, ThreatDialogActivity.class);

                    // Starting an activity from a receiver's context needs the new task flag.
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    targetIntent.putExtra(EXTRA_PCK_NAME, packageName);
                    context.startActivity(targetIntent);


                    targetIntent = new Intent(context, MainActivity.class);
                    destIntent = PendingIntent.getActivity(context, 0,
                            targetIntent, 0);

                    message = packageUri + " " + res.getString(R.string.notifinstall_is_malicious);

                    Notification threatNoti = new Notification(R.drawable.ic_launcher, message, System.currentTimeMillis());

                    threatNoti.setLatestEventInfo(context,
                            res.getString(R.string.notifinstall_title), message, destIntent);
                    // The threat notification clears itself when tapped; the clean-result one
                    // below has no such flag.
                    threatNoti.flags = Notification.FLAG_AUTO_CANCEL;

                    notiManager.notify(1, threatNoti);


                } else {
                    targetIntent = new Intent(context, MainActivity.class);
                    destIntent = PendingIntent.getActivity(context, 0,
                            targetIntent, 0);

                    message = res.getString(R.string.notifinstall_scan_completed) + " \n" + packageUri + " " + res.getString(R.string.notifinstall_is_safe);


                    Notification safeNoti = new Notification(R.drawable.ic_launcher, message, System.currentTimeMillis());

                    safeNoti.setLatestEventInfo(context,
                            res.getString(R.string.notifinstall_title), message, destIntent);

                    notiManager.notify(1, safeNoti);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The scan did not finish, so its "scanning" notification goes.
                notiManager.cancel(1);
            }


        }
    }
}
