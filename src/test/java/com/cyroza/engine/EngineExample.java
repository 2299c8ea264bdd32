/*
 * Runs the engine's flow from a found app to the result screen under Robolectric and prints what
 * it shows instead of asserting it. A package is put into the shadow package manager, turned into
 * an AppInfo and flagged, then posted through a main-looper Handler to the notification manager.
 * The ResultActivity is then built from the intent that AppBuild.StartActivity records. The looper
 * must be idled before the notification is read, and the list adapter is polled for because it may
 * not be set when setup() returns.
 */
package com.cyroza.engine;

import static com.taltezo.antivirus.free.Waits.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyroza.engine.security.AVLNotificationManager;
import com.cyroza.engine.security.AppBuild;
import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.security.MessgeHelper;
import com.cyroza.engine.ui.ResultActivity;
import com.taltezo.antivirus.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's example, doing a host's part: an installed app is found (danger level 1), the
 * host's handler hears it through MessgeHelper and hands it to AVLNotificationManager.showResult,
 * then AppBuild.StartActivity opens the result screen, and what that lists is printed. Not a test
 * (surefire's name patterns leave it out):
 * mvn -q -o test -Dtest=EngineExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // PKGnametoAppinfo returns null for a package the package manager does not know, as
        // AVLNotificationManagerTest checks, so without installPackage the setDangerLevel call
        // below would throw a NullPointerException.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.freegame";
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.sourceDir = "/data/app/com.example.freegame/base.apk";
        pi.applicationInfo.nonLocalizedLabel = "Free Game";
        shadowOf(context.getPackageManager()).installPackage(pi);

        AppInfo found = AppBuild.PKGnametoAppinfo(context, pi.packageName);
        // AVLNotificationManagerTest shows level 1 as "is malicious" in the ticker and stores the
        // app, while 0 gives "is safe" and 2 "is risky", so level 1 is what puts this app on the
        // result screen.
        found.setDangerLevel(1);
        found.setVirusName("Trojan/Android.FakeInst.a[pay]");
        final AVLNotificationManager notifications = new AVLNotificationManager(context);
        // The handler is bound to the main looper, so posted messages wait in its queue and run
        // only when that looper is driven.
        Handler host = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 5 reach showResult. Any other code is ignored, no
                // notification is posted, and getNotification below would return null.
                if (msg.what == 5) notifications.showResult((AppInfo) msg.obj);
            }
        };
        MessgeHelper.InstallScanEnd(host, found);
        // idle() runs everything queued on the main looper, including the handler's message, so
        // the notification exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ticker is read under notifications.ID, the id that showResult posts under.
        System.out.println("Notification: " + shadowOf(nm).getNotification(notifications.ID).tickerText);

        // Under Robolectric, starting an activity only records the intent. getNextStartedActivity
        // hands that intent out, and the result screen is built from it by hand.
        AppBuild.StartActivity(context);
        Intent next = shadowOf(context).getNextStartedActivity();
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, next).setup().get();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.black_list);
        // The adapter is read only after it is attached, so the loop below does not run against a
        // null adapter.
        until(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        System.out.println("Result screen (" + next.getComponent().getShortClassName() + ")");
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // A null convertView makes the adapter inflate fresh views. isLastChild is true only
            // for the final child of each group.
            View group = adapter.getGroupView(g, true, null, list);
            System.out.println("  " + text(group, R.id.t_text));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list);
                // The family text is wrapped in bars so an empty family still shows as "||" in the
                // printout.
                System.out.println("    " + text(row, R.id.scan_content_name) + " | " + text(row, R.id.scan_content)
                        + " |" + text(row, R.id.scan_family) + "| " + text(row, R.id.button_text));
            }
        }
    }

    /**
     * The id must name a TextView inside view. A missing id gives a NullPointerException and a
     * view of another type gives a ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
