/*
 * Drives the result screen's DetailDialog through Robolectric. openResultScreen writes a virus
 * database file, stores the given apps with ScanResult and installs them in the shadow package
 * manager, then starts ResultActivity through AppBuild.StartActivity. clickRow reads the list
 * field that openResultScreen sets, so it must run after it. From the dialog, feedback opens the
 * More popup and a FeedbackDialog, which either white-lists the app or reports it to a local
 * StubServer. The tests also check the uninstall intent and the refusals for a system app, an
 * empty selection and no network.
 */
package com.cyroza.engine.widget;

import static com.taltezo.antivirus.free.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.security.AppBuild;
import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.security.ScanResult;
import com.cyroza.engine.ui.ResultActivity;
import com.taltezo.antivirus.free.R;
import com.taltezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DetailDialogTest {
    /**
     * Virus name written to the database with the caller's description and given to the stored
     * apps; for it the dialog is expected to show Premium charges and FakeInst family.
     */
    static final String VIRUS = "Trojan/Android.FakeInst.a[pay]";
    final Application context = RuntimeEnvironment.getApplication();
    /**
     * Stays null unless a test starts a server, which is why stopServer checks it.
     */
    StubServer server;
    /**
     * Set by openResultScreen and read by clickRow and by the first test's final group count.
     */
    ExpandableListView list;

    @After
    public void stopServer() {
        // Runs after every test, including those that never start a server; the property is
        // cleared so one test's report URL does not reach the next test in the same JVM.
        if (server != null) server.stop();
        System.clearProperty("avl.report.url");
    }

    /**
     * Casts without checking, so any view passed in must be a TextView.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The virus database knows VIRUS; apps are (package, virus, isSystem), stored at level 1. */
    void openResultScreen(String description, Object... apps) throws Exception {
        // Each database line is a name, a tab and a description; descriptions are &&&-joined
        // tag:text parts, as the first test's three sections show.
        FileWriter w = new FileWriter(new File(context.getDir("avl", 0), AVLEngine.VIRUS_DB));
        w.write("Other/Android.X.a[ads]\tpay:no\n" + VIRUS + "\t" + description + "\n");
        // Closed before ScanResult and the dialog read the directory, so the written lines are
        // flushed.
        w.close();
        ScanResult store = new ScanResult(context);
        // apps is read in triples (package, virus, isSystem): two apps give i = 0 and i = 3. A
        // length that is not a multiple of three makes apps[i + 1] or apps[i + 2] throw, and the
        // third element must be an Integer for the cast.
        for (int i = 0; i < apps.length; i += 3) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = (String) apps[i];
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pi.packageName;
            // Registers the package so the app counts as installed and can be uninstalled.
            shadowOf(context.getPackageManager()).installPackage(pi);
            AppInfo app = new AppInfo();
            app.setPackageName(pi.packageName);
            app.setAppName("Free Game");
            File apk = new File(context.getFilesDir(), pi.packageName + ".apk");
            // The bytes "apk of <pkg>" are what the report test later expects as the uploaded
            // body.
            Files.write(apk.toPath(), ("apk of " + pi.packageName).getBytes());
            app.setPath(apk.getPath());
            app.setDangerLevel(1);
            app.setVirusName((String) apps[i + 1]);
            app.setIsSystem((Integer) apps[i + 2]);
            store.Insert(app);
        }
        // Closed before the activity opens its own ScanResult on the same storage.
        store.close();
        // Under Robolectric this only records an intent; the next line takes that intent so the
        // activity gets whatever extras AppBuild put there.
        AppBuild.StartActivity(context);
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class,
                shadowOf(context).getNextStartedActivity()).setup().get();
        list = (ExpandableListView) screen.findViewById(R.id.black_list);
        // The adapter is set after setup returns, so this polls until it exists and clickRow can
        // rely on it.
        until(() -> list.getExpandableListAdapter() != null);
    }

    /** Clicks the row of pkg, as a user does, and returns the detail dialog it opens. */
    DetailDialog clickRow(String pkg) {
        // Walks group 0 child by child until the package matches; the loop has no end check, so
        // pkg must be among the stored apps.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int row = 0;
        while (!pkg.equals(((AppInfo) adapter.getChild(0, row)).getPackageName())) row++;
        // Builds the row view and clicks its layout_c area, the part of the row that opens the
        // dialog.
        adapter.getChildView(0, row, true, null, list).findViewById(R.id.layout_c).performClick();
        return (DetailDialog) ShadowDialog.getLatestDialog();
    }

    /** More → the popup's item → the feedback dialog. */
    static FeedbackDialog feedback(DetailDialog dialog, boolean report) {
        // Opens the popup, clicks misinformation for a report or ignore for a white-list, and
        // returns the newest dialog as a FeedbackDialog.
        dialog.moreButton.performClick();
        (report ? dialog.popup.misinformationButton : dialog.popup.ignoreButton).performClick();
        return (FeedbackDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void rowShowsTheDetailAndIgnoringWhiteListsTheAppAndDropsItsRow() throws Exception {
        // The prv part has a tag but no text, which is what hides the second section.
        openResultScreen("pay:sends SMS&&&prv:&&&behavior:hides its icon", "com.example.bad", VIRUS, 0);
        final DetailDialog dialog = clickRow("com.example.bad");
        // The description sections fill in after the dialog shows, so the test polls before
        // reading them.
        until(() -> dialog.describeView1.getVisibility() == View.VISIBLE);
        assertTrue(dialog.isShowing());
        // The dialog takes four fifths of the screen width: with 480 px that is 480 * 4 / 5 = 384.
        assertEquals(context.getResources().getDisplayMetrics().widthPixels * 4 / 5, dialog.getWindow().getAttributes().width);
        assertEquals("Free Game", text(dialog.appNameView));
        assertEquals(VIRUS, text(dialog.virusNameView));
        assertEquals("Premium charges", text(dialog.virusView));
        assertEquals("FakeInst family", text(dialog.familyView));
        assertEquals("sends SMS", text(dialog.describeView1));
        assertEquals(View.GONE, dialog.describeView2.getVisibility()); // a bare tag hides its section
        assertEquals("hides its icon", text(dialog.describeView3));

        feedback(dialog, false).confirmButton.performClick();
        // Runs the work the confirm click posted to the main thread before the store and the toast
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A new ScanResult reads the white list back from storage rather than from the dialog's
        // state.
        ScanResult store = new ScanResult(context);
        assertEquals("com.example.bad", store.getWhiteList().get(0));
        store.close();
        assertEquals("Added to the white list", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The only stored app was white-listed, so its row and its group are gone.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void reportWithOneBoxReachesTheServerAndTheServerDownGivesTheFailureToast() throws Exception {
        // Port 0 lets the server take any free port, which server.url() then reports.
        server = new StubServer(Files.createTempDirectory("report").toFile(), 0).start();
        // The path asserted below is /report, so url() ends with a slash.
        System.setProperty("avl.report.url", server.url() + "report");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is needed, since the last test shows Robolectric's default
        // network makes the report refuse to send.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        openResultScreen("pay:sends SMS", "com.example.bad", VIRUS, 0);
        DetailDialog dialog = clickRow("com.example.bad");

        final FeedbackDialog sent = feedback(dialog, true);
        // At least one box must be ticked; the last test shows an empty selection is refused.
        sent.riskyCheckBox.performClick();
        sent.confirmButton.performClick();
        until(() -> !sent.isShowing());
        assertEquals("Thank you, your report was sent", ShadowToast.getTextOfLatestToast());
        assertEquals("/report", server.posts().get(0).path);
        // On failure the message is the whole query; the choice text is URL-encoded with + for
        // spaces.
        assertTrue(server.posts().get(0).query, server.posts().get(0).query
                .contains("&virus=" + VIRUS + "&choice=This+app+is+not+malicious&null&net=1"));
        // The posted body is the apk file openResultScreen wrote for this package.
        assertEquals("apk of com.example.bad", server.posts().get(0).body);

        // With the server down, the same report must now fail.
        server.stop();
        final FeedbackDialog failed = feedback(dialog, true);
        failed.riskyCheckBox.performClick();
        failed.confirmButton.performClick();
        until(() -> "The report could not be sent".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the dialog stays open with its button text restored and clickable, and
        // no second post was recorded.
        assertTrue(failed.isShowing());
        assertEquals("Report false positive", text(failed.confirmButton));
        assertTrue(failed.confirmButton.isClickable());
        assertEquals(1, server.posts().size());
    }

    @Test
    public void uninstallOpensTheSystemScreenAndSystemAppEmptySelectionNoNetworkAreRefused() throws Exception {
        // The second app is a system app (isSystem 1) whose virus name is not in the database, so
        // it has no description.
        openResultScreen("pay:sends SMS", "com.example.bad", VIRUS, 0,
                "com.android.sys", "Risk/Android.Unknown.b[rog]", 1);
        final DetailDialog first = clickRow("com.example.bad");
        until(() -> first.describeView1.getVisibility() == View.VISIBLE);
        first.uninstallButton.performClick();
        // Uninstalling a user app starts the system delete screen and closes the dialog.
        assertEquals("android.intent.action.DELETE", shadowOf(context).getNextStartedActivity().getAction());
        assertFalse(first.isShowing());

        DetailDialog dialog = clickRow("com.android.sys");
        // With no description expected there is nothing to poll for, so the test sleeps and drains
        // the main thread before asserting the section stays hidden.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dialog.describeView1.getVisibility()); // no description: none shown
        assertEquals("System app", text(dialog.virusView));
        assertEquals(View.GONE, dialog.familyView.getVisibility());
        dialog.uninstallButton.performClick();
        assertEquals("System apps cannot be uninstalled", ShadowToast.getTextOfLatestToast());
        // Refused: no activity is started and the dialog stays open.
        assertNull(shadowOf(context).getNextStartedActivity());
        assertTrue(dialog.isShowing());

        FeedbackDialog report = feedback(dialog, true);
        // Confirmed with no box ticked.
        report.confirmButton.performClick();
        assertEquals("Please choose at least one option", ShadowToast.getTextOfLatestToast());
        report.riskyCheckBox.performClick();
        report.confirmButton.performClick(); // Robolectric's default network counts as none
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isShowing());
    }
}
