/*
 * Checks the ticker text that AVLNotificationManager posts for each danger level, how many rows it
 * stores and what tapping its notification opens. It also checks that AppBuild reads the same
 * fields from an installed package by both of its routes. The row counts are absolute, so they
 * assume the ScanResult store is empty when each test starts.
 */
package com.cyroza.engine.security;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyroza.engine.ui.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AVLNotificationManagerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final AVLNotificationManager manager = new AVLNotificationManager(context);

    /**
     * Only the danger level varies between calls, so two calls at the same level describe the same
     * app, the same package and path, which the duplicate check relies on.
     */
    private static AppInfo app(int level) {
        AppInfo app = new AppInfo();
        app.setPackageName("com.example.game");
        app.setAppName("Game");
        app.setPath("/data/app/game.apk");
        app.setDangerLevel(level);
        app.setVirusName("Trojan/Android.FakeInst.a[pay]");
        return app;
    }

    /**
     * Every notification is posted under manager.ID, so each post replaces the last one and this
     * always returns the most recent.
     */
    private Notification posted() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(manager.ID);
    }

    private String shown() {
        return posted().tickerText.toString();
    }

    /**
     * A separate ScanResult is opened for counting and closed straight away, so it holds no open
     * store between checks.
     */
    private int storedRows() {
        ScanResult store = new ScanResult(context);
        int rows = store.getAllAppInfos().size();
        store.close();
        return rows;
    }

    @Test
    public void flaggedAppShownTwiceIsStoredOnceAndTheTapOpensTheResultScreen() throws Exception {
        manager.showNotification("Game");
        assertEquals("Scanning Game", shown());
        manager.showResult(app(1));
        // The second showResult for the same package must not add a row, so the count below stays
        // at 1 rather than 2.
        manager.showResult(app(1));
        assertEquals("Game is malicious", shown());
        assertEquals(1, storedRows());

        // Sending the PendingIntent makes the shadow record the activity it starts, which
        // getNextStartedActivity then returns.
        posted().contentIntent.send();
        assertEquals(ResultActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cleanAppStoresNothingAndOpensNothingARiskyOneSaysRisky() {
        manager.showResult(app(0));
        assertEquals("Game is safe", shown());
        // A level-0 app is reported but not stored.
        assertEquals(0, storedRows());
        // The saved intent has no component, so tapping the notification for a clean app opens no
        // screen.
        assertNull(shadowOf(posted().contentIntent).getSavedIntent().getComponent());

        manager.showResult(app(2));
        assertEquals("Game is risky", shown());
    }

    @Test
    public void packageToAppInfoReadsAnInstalledAppAndIsNullForAMissingOne() throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.maps";
        // These three fields give the expected string its last two parts: FLAG_SYSTEM shows as 1
        // from getIsSystem and versionCode as 21.
        pi.versionCode = 21;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.sourceDir = "/system/app/Maps.apk";
        pi.applicationInfo.nonLocalizedLabel = "Maps";
        pi.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        PackageManager pm = context.getPackageManager();
        shadowOf(pm).installPackage(pi);

        // One route looks the package up by name and the other builds from a PackageInfo and the
        // manager. Both must give identical fields.
        for (AppInfo info : new AppInfo[] {AppBuild.PKGnametoAppinfo(context, pi.packageName),
                AppBuild.BuildAppInfo(pm.getPackageInfo(pi.packageName, 0), pm)}) {
            // The fields are label, sourceDir, system flag and version code, for example "Maps
            // /system/app/Maps.apk 1 21".
            assertEquals("Maps /system/app/Maps.apk 1 21",
                    info.getAppName() + " " + info.getPath() + " " + info.getIsSystem() + " " + info.getVersionCode());
        }
        assertNull(AppBuild.PKGnametoAppinfo(context, "com.example.missing"));
    }
}
