/*
 * Checks the install-time scan end to end. A simulated package broadcast is handed to the manifest
 * receivers that match it, and they post notification id 1 saying whether the package is safe or
 * malicious. A blacklisted package also sets the stored status to STATUS_ERROR and starts the
 * threat dialog. That dialog's uninstall button starts a delete intent, and its close button only
 * finishes. The home screen is built and paused before each test and resumed at the end, to show
 * it picks up the stored status.
 */
package com.taltezo.antivirus.free.av.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.taltezo.antivirus.free.MainActivity;
import com.taltezo.antivirus.free.R;
import com.taltezo.antivirus.free.ThreatDialogActivity;
import com.taltezo.antivirus.free.preferences.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotification;

@RunWith(RobolectricTestRunner.class)
public class InstallServiceReceiverTest {
    /**
     * BAD is expected to be on the bundled blacklist and CLEAN not.
     */
    private static final String BAD = "com.fakeinstaller.sms", CLEAN = "com.example.notes";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> home;

    @Before
    public void openHomeOnce() {
        // Paused rather than finished, so a later resume can show how home reacts to changes made
        // in between.
        home = Robolectric.buildActivity(MainActivity.class).setup().pause();
        // Discards activities that home started while opening, so later getNextStartedActivity
        // calls see only those the receiver starts.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Installs the package and delivers the system's broadcast to the receivers the manifest's filters match
     * (Robolectric registers manifest receivers by action only, so its sendBroadcast drops "package:" data).
     */
    private void install(String action, String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Registers the package with the shadow package manager before its broadcast is delivered.
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        // Each matching receiver is created by class name and called directly with the same
        // intent, which carries the package data.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // Idles so any work the receivers posted to the main looper runs before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowNotification notification() {
        // Reads whatever was posted under id 1. Null means nothing has been posted.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        return n == null ? null : shadowOf(n);
    }

    @Test
    public void cleanInstallIsSafeAndBlacklistedOneRaisesTheThreatDialogAndHomeShowsIt() throws Exception {
        install(Intent.ACTION_PACKAGE_ADDED, CLEAN);
        assertEquals(app.getString(R.string.notifinstall_title), notification().getContentTitle().toString());
        String text = notification().getContentText().toString();
        // Uses contains rather than equals, because the text may hold more than this phrase.
        assertTrue(text, text.contains(CLEAN + " " + app.getString(R.string.notifinstall_is_safe)));
        assertNull(shadowOf(app).getNextStartedActivity());

        // ACTION_PACKAGE_INSTALL is also expected to trigger the check. The notification under id
        // 1 now carries the malicious text.
        install(Intent.ACTION_PACKAGE_INSTALL, BAD);
        text = notification().getContentText().toString();
        assertTrue(text, text.endsWith(BAD + " " + app.getString(R.string.notifinstall_is_malicious)));
        assertEquals("STATUS_ERROR", AppPrefs.getInstance(app).getStatus());
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreatDialogActivity.class.getName(), dialog.getComponent().getClassName());

        // Built from the very intent the receiver started, so its extras carry the package name.
        Activity threat = Robolectric.buildActivity(ThreatDialogActivity.class, dialog).setup().get();
        assertTrue(((TextView) threat.findViewById(R.id.tv_threat_app)).getText().toString().startsWith(BAD));
        threat.findViewById(R.id.btn_threat_uninstall).performClick();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The uninstall intent targets the flagged package through its "package:" URI.
        assertEquals("package:" + BAD, uninstall.getDataString());
        assertTrue(threat.isFinishing());

        // Resuming home makes it show the threat status the receiver stored.
        home.resume();
        assertEquals(app.getString(R.string.status_threat),
                ((TextView) home.get().findViewById(R.id.tv_status_title)).getText().toString());
    }

    @Test
    public void settingOffOrARemovalDoesNothingAndCloseLeavesTheDialog() throws Exception {
        // With the setting off, an added package is ignored. The setting is then turned back on,
        // so the next broadcast tests only the removal action.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_installCheck", false).commit();
        install(Intent.ACTION_PACKAGE_ADDED, BAD);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_installCheck", true).commit();
        install(Intent.ACTION_PACKAGE_REMOVED, BAD);
        assertNull(notification());
        assertNull(shadowOf(app).getNextStartedActivity());
        // No check ran, so the status reads STATUS_WARNING rather than STATUS_ERROR.
        assertEquals("STATUS_WARNING", AppPrefs.getInstance(app).getStatus());

        // The dialog is built directly, with only the package-name extra.
        Activity threat = Robolectric.buildActivity(ThreatDialogActivity.class,
                new Intent().putExtra(InstallServiceReceiver.EXTRA_PCK_NAME, BAD)).setup().get();
        threat.findViewById(R.id.btn_threat_close).performClick();
        assertTrue(threat.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
