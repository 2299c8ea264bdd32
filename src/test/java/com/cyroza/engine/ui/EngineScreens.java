/*
 * Provides helpers shared by the engine screen tests. They seed the ScanResult store with flagged
 * apps, which may also be installed in the shadow package manager or white-listed. They answer the
 * uninstall screens that the activities start one at a time, and they open ResultActivity and read
 * its group titles. They reach the screens' package-level fields adapter and expandableList, so
 * they must stay in this package.
 */
package com.cyroza.engine.ui;

import static com.taltezo.antivirus.free.Waits.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.security.ScanResult;
import com.taltezo.antivirus.free.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

class EngineScreens {
    /**
     * A path under DATA marks an ordinary app. The tests pass "/system/app/" instead for an app
     * that the clear-all button passes over.
     */
    static final String DATA = "/data/app/";

    /** Stores a flagged app, installed in dir (null: not installed). */
    static void store(String pkg, int level, String dir, boolean whiteListed) {
        // Only packages installed here are listed. With a null dir, "ex.gone" is stored but left
        // out of every count the screens show.
        if (dir != null) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            pi.applicationInfo = new ApplicationInfo();
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        }
        AppInfo app = new AppInfo();
        app.setPackageName(pkg);
        // An app that is not installed still gets a DATA path, so the only thing that tells it
        // apart is the missing package.
        app.setPath((dir == null ? DATA : dir) + pkg);
        app.setDangerLevel(level);
        app.setVirusName("Trojan/Android.Fake.a[pay]");
        ScanResult store = new ScanResult(RuntimeEnvironment.getApplication());
        store.Insert(app);
        if (whiteListed) store.InsertWhiteList(pkg);
        store.close();
    }

    /** Answers the system uninstall screen the activity started: "package requestCode". */
    static String uninstall(Activity screen, boolean removed) {
        // This takes the next recorded start-for-result and consumes it. The package comes from
        // the scheme-specific part of the data URI, so "package:ex.a" gives "ex.a".
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        String pkg = started.intent.getData().getSchemeSpecificPart();
        // The package is removed before the result is delivered, because the result is always
        // RESULT_CANCELED. The screen can only tell a removal from the package manager, and
        // ResultActivityTest shows both outcomes: "ex.x" stays and "ex.z" goes.
        if (removed) shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(pkg);
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // Idling runs work that handling the result posted, including starting the next uninstall
        // of a clear-all, before the caller looks again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_DELETE, started.intent.getAction());
        // The request code is returned with the package: ResultActivity uses 2 and
        // RiskyAppActivity uses 3, according to the tests' assertions.
        return pkg + " " + started.requestCode;
    }

    static ResultActivity open(Intent intent) throws Exception {
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        // setup() can return before the adapter is set, so the helper waits until it exists.
        until(() -> screen.adapter != null);
        return screen;
    }

    /**
     * A group header reads the label's text followed by the count in parentheses, for example the
     * black label and "(2)".
     */
    static void assertTitle(ResultActivity screen, int group, int label, int count) {
        assertEquals(screen.getString(label) + "(" + count + ")", ((TextView) screen.adapter
                .getGroupView(group, true, null, screen.expandableList).findViewById(R.id.t_text)).getText().toString());
    }
}
