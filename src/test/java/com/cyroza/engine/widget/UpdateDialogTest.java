/*
 * Runs the virus database and engine update against a local StubServer that serves a version file,
 * a database and an engine zip. @Before sets a connected Wi-Fi network, serve() publishes the
 * files and points the avl.update.url property at the server, and check() opens UpdateDialog
 * through AVLEngine.Update and waits until the check is over. The tests cover a full update
 * followed by an up-to-date check, a server stopped before the download or before the check, an
 * engine file that is not a zip, and stopping a download with the button or Back. After each
 * failure both versions stay at 1.0.
 */
package com.cyroza.engine.widget;

import static com.taltezo.antivirus.free.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.ui.ResultActivity;
import com.taltezo.antivirus.free.R;
import com.taltezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    /**
     * A new folder per test, removed afterwards, so each test's served files start fresh.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void wifi() {
        // Without this active network, Robolectric's default counts as none, as the detail dialog
        // tests show.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopServer() {
        // Each test starts a server through serve(); it is stopped here so its port and thread do
        // not outlive the test.
        if (server != null) server.stop();
    }

    /** The update server offers virus database 2.0 and engine 2.0. */
    private File serve() throws Exception {
        File dir = tmp.newFolder("update");
        Files.write(new File(dir, "version").toPath(), "virus=2.0\nengine=2.0\n".getBytes());
        // 100000 zero bytes, the size the first test checks after the download.
        Files.write(new File(dir, "virus.db").toPath(), new byte[100000]);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "engine.zip")));
        // The entry is served under assets/avl, and the first test expects it unpacked as
        // avl/avl.conf in the avl directory.
        zip.putNextEntry(new ZipEntry("assets/avl/avl.conf"));
        zip.write("engine 2.0".getBytes());
        zip.close();
        server = new StubServer(dir, 0).start();
        System.setProperty("avl.update.url", server.url());
        return dir;
    }

    /** Opens the update dialog the way the result screen's menu does and waits for the check. */
    private UpdateDialog check(Activity host) throws Exception {
        AVLEngine.Update(host, null);
        final UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        // Stops waiting when the check has either closed the dialog on failure or hidden the
        // loading layout on success.
        until(() -> !dialog.isShowing() || dialog.loadingLayout.getVisibility() != View.VISIBLE);
        return dialog;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static String toast() {
        // The toast's view is read as a TextView, so the app's toast must carry a text view.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void menuUpgradeChecksDownloadsAndThenFindsNothingNewer() throws Exception {
        serve();
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class).setup().get();
        // Opens the title menu popup and clicks its upgrade item, as a user does.
        screen.findViewById(R.id.titlr_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_upgrade).performClick();
        final UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getResources().getDisplayMetrics().widthPixels * 4 / 5, dialog.getWindow().getAttributes().width);
        assertEquals(View.VISIBLE, dialog.loadingLayout.getVisibility());

        // The offered versions are read only once the dialog's state field reaches 2.
        until(() -> dialog.state == 2);
        assertEquals("Version 2.0", text(dialog.virusVersionInfoView));
        assertEquals("Version 2.0", text(dialog.engineVersionInfoView));
        assertEquals("Update", text(dialog.updateButton));
        dialog.updateButton.performClick();
        until(() -> !dialog.isShowing());

        assertEquals(View.VISIBLE, dialog.progressBar.getVisibility());
        // The bar was filled to 100 before the dialog closed.
        assertEquals(100, dialog.progressBar.progress);
        assertEquals("Update finished", toast());
        assertEquals("2.0", AVLEngine.GetVirusDatabaseVersion());
        assertEquals("2.0", AVLEngine.GetEngineVersion());
        assertEquals(100000, new File(context.getDir("avl", 0), "virus.db").length());
        // The assets/ prefix of the zip entry is gone in the unpacked path.
        assertEquals("engine 2.0", new String(Files.readAllBytes(new File(context.getDir("avl", 0), "avl/avl.conf").toPath())));

        // The same server still offers 2.0, which now matches the installed versions.
        UpdateDialog again = check(screen);
        assertEquals("Up to date", text(again.virusVersionView));
        assertEquals("Current version 2.0", text(again.virusVersionInfoView));
        assertEquals("Current version 2.0", text(again.engineVersionInfoView));
        assertEquals("Close", text(again.updateButton));
        again.updateButton.performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void aServerDownAtTheDownloadOrTheCheckFailsAndKeepsTheOldVersions() throws Exception {
        serve();
        Activity host = Robolectric.setupActivity(Activity.class);
        final UpdateDialog dialog = check(host);
        // The server stops after a successful check, so only the download fails.
        server.stop();
        dialog.updateButton.performClick();
        until(() -> !dialog.isShowing());
        assertEquals("Update failed", toast());
        assertEquals("1.0", AVLEngine.GetVirusDatabaseVersion());
        assertEquals("1.0", AVLEngine.GetEngineVersion());

        // Now the check itself fails; the count of 2 is this failure plus the earlier download
        // failure.
        final UpdateDialog down = check(host);
        until(() -> !down.isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Update failed", toast());
    }

    @Test
    public void anEngineThatCannotBeUnpackedFailsAndKeepsTheOldEngine() throws Exception {
        // Overwrites the served engine.zip with bytes that are not a zip archive.
        Files.write(new File(serve(), "engine.zip").toPath(), "not a zip".getBytes());
        final UpdateDialog dialog = check(Robolectric.setupActivity(Activity.class));
        dialog.updateButton.performClick();
        until(() -> !dialog.isShowing());
        assertEquals("Update failed", toast());
        assertEquals("1.0", AVLEngine.GetEngineVersion());
    }

    private void stopMidway(boolean back) throws Exception {
        serve();
        final UpdateDialog dialog = check(Robolectric.setupActivity(Activity.class));
        // A POST whose body has not all come holds the stand-in's one thread, so the download waits.
        Socket hold = new Socket("127.0.0.1", server.getPort());
        OutputStream post = hold.getOutputStream();
        // Declares a one-byte body but sends none yet.
        post.write("POST /hold HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 1\r\n\r\n".getBytes());
        post.flush();
        // Gives the server time to take the held connection before the download request arrives.
        Thread.sleep(200);
        dialog.updateButton.performClick();
        // State 10 is the downloading state, in which the button reads Cancel.
        until(() -> dialog.state == 10);
        assertEquals("Cancel", text(dialog.updateButton));
        if (back) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            dialog.updateButton.performClick();
        }
        // Sends the missing body byte so the server can move on after the cancel.
        post.write('x');
        post.flush();
        until(() -> ShadowToast.shownToastCount() > 0);
        hold.close();
        assertFalse(dialog.isShowing());
        assertEquals("Update failed", toast());
        assertEquals("1.0", AVLEngine.GetVirusDatabaseVersion());
        assertEquals("1.0", AVLEngine.GetEngineVersion());
        // A stopped download leaves no virus.db in the avl directory.
        assertFalse(new File(context.getDir("avl", 0), "virus.db").exists());
    }

    @Test
    public void theUpdateButtonStopsADownloadMidway() throws Exception {
        stopMidway(false);
    }

    @Test
    public void backStopsADownloadMidway() throws Exception {
        stopMidway(true);
    }
}
