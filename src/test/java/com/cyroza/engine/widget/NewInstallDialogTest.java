/*
 * Exercises NewInstallDialog on a plain hosting activity. show() installs a package with a label
 * and the given flags, builds its AppInfo through AppBuild.PKGnametoAppinfo, then sets a danger
 * level and a fixed virus name before showing and filling the dialog. The tests check the text
 * fields, the description read from the virus database file, the uninstall and More intents, and
 * when the legitimate note appears.
 */
package com.cyroza.engine.widget;

import static com.taltezo.antivirus.free.Waits.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.security.AppBuild;
import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.ui.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NewInstallDialogTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own host activity and
     * started-activity queue.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private NewInstallDialog show(String pkg, int level, int flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.nonLocalizedLabel = "Game";
        pi.applicationInfo.flags = flags;
        shadowOf(host.getPackageManager()).installPackage(pi);
        // Reads the app back from the package manager, so the label and flags set above are what
        // the dialog sees.
        AppInfo app = AppBuild.PKGnametoAppinfo(host, pkg);
        app.setDangerLevel(level);
        app.setVirusName("Trojan/Android.FakeInst.a[pay]");
        NewInstallDialog dialog = new NewInstallDialog(host);
        dialog.show();
        dialog.showAppInfo(app);
        return dialog;
    }

    @Test
    public void showsTheAppAndItsDescriptionUninstallsAndMoreOpensResults() throws Exception {
        // The database must exist before the dialog loads the description for this virus name.
        Files.write(new File(host.getDir("avl", 0), AVLEngine.VIRUS_DB).toPath(),
                "Trojan/Android.FakeInst.a[pay]\tpay:Sends premium SMS\n".getBytes());
        NewInstallDialog dialog = show("com.example.game", 1, 0);
        assertEquals(host.getResources().getDisplayMetrics().widthPixels * 4 / 5, dialog.getWindow().getAttributes().width);
        // Joins the four texts with spaces to check them in one assertion.
        assertEquals("Game Trojan/Android.FakeInst.a[pay] Premium charges FakeInst family", dialog.appNameView.getText()
                + " " + dialog.virusNameView.getText() + " " + dialog.virusDetailView.getText() + " " + dialog.familyView.getText());
        assertNotNull(dialog.iconView.getBackground());
        // The description view becomes visible later than the other fields, so the test polls for
        // it.
        until(() -> dialog.describeView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE + " Sends premium SMS", dialog.describeView.getVisibility() + " " + dialog.describeView.descText.getText());

        dialog.uninstallButton.performClick();
        Intent uninstall = shadowOf(host).getNextStartedActivity();
        // The delete intent's data is the package: URI of the shown app.
        assertEquals(Intent.ACTION_DELETE + " package:com.example.game", uninstall.getAction() + " " + uninstall.getData());
        assertFalse(dialog.isShowing());

        // A fresh dialog is needed because uninstall closed the first; its More button starts
        // ResultActivity.
        show("com.example.game", 1, 0).moreButton.performClick();
        assertEquals(ResultActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLegitimateNoteShowsOnlyForARiskySystemApp() {
        // The note needs both conditions: level 2 with FLAG_SYSTEM shows it, and the same level
        // without the flag hides it.
        assertEquals(View.VISIBLE, show("com.example.sys", 2, ApplicationInfo.FLAG_SYSTEM).legitimateView.getVisibility());
        assertEquals(View.GONE, show("com.example.user", 2, 0).legitimateView.getVisibility());
    }
}
