/*
 * Tests the virus-definitions update against a local stub HTTP server. The server serves files
 * from a temporary folder, and the app reads its address from the antivirus.virusdb.url system
 * property. The first test fires the alarm that home schedules, finds the update service among the
 * started services and runs it. It then checks the stored version, the saved lists, the app
 * blacklist check and the version shown on home. The second test runs the service three times:
 * same version, unreachable server, and missing list. After all three, nothing stored locally has
 * changed.
 */
package com.taltezo.antivirus.free.av.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.taltezo.antivirus.free.MainActivity;
import com.taltezo.antivirus.free.R;
import com.taltezo.antivirus.free.preferences.AppPrefs;
import com.taltezo.antivirus.free.utils.ApkScan;
import com.taltezo.antivirus.free.utils.Utils;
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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GetServerVirusDefsServiceTest {
    /**
     * A package that only the server's list contains.
     */
    private static final String NEW_THREAT = "com.example.newthreat";
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;

    /** The database server with this version, whose app list adds NEW_THREAT. */
    @Before
    public void startServer() throws Exception {
        // The served app list keeps the package the bundled list holds and adds NEW_THREAT. The
        // file list holds a single entry.
        write(folder.getRoot(), "blacklist_apps.xml", "<resources><string-array name=\"blacklist_apps\">"
                + "<item>com.fakeinstaller.sms</item><item>" + NEW_THREAT + "</item></string-array></resources>");
        write(folder.getRoot(), "blacklist_files.xml", "<resources><string-array name=\"blacklist_files\">"
                + "<item>0123456789abcdef0123456789abcdef</item></string-array></resources>");
        // Port 0 lets the stub pick a free port, and url() reports the address to give the app.
        server = new StubServer(folder.getRoot(), 0).start();
        System.setProperty("antivirus.virusdb.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so the address does not carry into other tests.
        System.clearProperty("antivirus.virusdb.url");
    }

    private static void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
    }

    private String local(String name) throws Exception {
        // getFileStreamPath gives the app-private path for a name, so this reads what the service
        // saved.
        return new String(Files.readAllBytes(context.getFileStreamPath(name).toPath()), "UTF-8");
    }

    @Test
    public void theAlarmUpdatesTheListsAndVersionThatHomeAndTheAppScanUse() throws Exception {
        write(folder.getRoot(), "version.html", "2\n");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Before the update, the new package is not yet blacklisted.
        assertFalse(ApkScan.isBlackListed(context, NEW_THREAT));

        // The hourly alarm fires: its receiver starts the update service, which runs as the system would.
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm is taken to be the update alarm. send delivers its broadcast,
        // and idling lets the receiver run.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Other services may have been started too, so the queue is drained until the update
        // service appears.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!GetServerVirusDefsService.class.getName().equals(started.getComponent().getClassName()));
        // Runs the IntentService synchronously on the test thread, with the intent the receiver
        // sent.
        Robolectric.buildIntentService(GetServerVirusDefsService.class, started).create().handleIntent();

        assertEquals("2", AppPrefs.getVirusDBVersion(context));
        // The file list is stored byte for byte as served.
        assertEquals(new String(Files.readAllBytes(new File(folder.getRoot(), "blacklist_files.xml").toPath()),
                "UTF-8"), local("blacklist_files.xml"));
        assertTrue(ApkScan.isBlackListed(context, NEW_THREAT));
        // Pausing and resuming home makes it show the new version.
        home.pause().resume();
        assertEquals(context.getString(R.string.virus_database) + " 2",
                ((TextView) home.get().findViewById(R.id.tv_virusdb)).getText().toString());
    }

    @Test
    public void theSameVersionAServerThatIsDownOrAMissingListLeavesFilesAndVersionAsTheyWere() throws Exception {
        // Seeds the bundled lists so there is a known local copy to compare against.
        Utils.copyAssets(context);
        String apps = local("blacklist_apps.xml");
        String files = local("blacklist_files.xml");
        // Serving the version already stored means the lists should not be replaced.
        write(folder.getRoot(), "version.html", AppPrefs.getVirusDBVersion(context) + "\n");
        Robolectric.buildIntentService(GetServerVirusDefsService.class).create().handleIntent();

        // Binding and then closing a socket leaves a port with nothing listening, so connections
        // to it are refused.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("antivirus.virusdb.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        write(folder.getRoot(), "version.html", "3\n");
        Robolectric.buildIntentService(GetServerVirusDefsService.class).create().handleIntent();

        // Server up at version 3, but its app list is missing (404).
        System.setProperty("antivirus.virusdb.url", server.url());
        // Deleting the file makes the stub answer 404 for the app list while the version says 3.
        new File(folder.getRoot(), "blacklist_apps.xml").delete();
        Robolectric.buildIntentService(GetServerVirusDefsService.class).create().handleIntent();

        // After all three runs, the version is still 1 and both lists match the seeded copies.
        assertEquals("1", AppPrefs.getVirusDBVersion(context));
        assertEquals(apps, local("blacklist_apps.xml"));
        assertEquals(files, local("blacklist_files.xml"));
        assertFalse(ApkScan.isBlackListed(context, NEW_THREAT));
    }
}
