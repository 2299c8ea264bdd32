/*
 * Runs the device scan and its results screen under Robolectric. install registers a package with
 * a label, an icon and a cache size in the shadow StorageStatsManager; scan() starts the scan from
 * the home screen's button and waits for ScanActivity to finish; next() builds whichever activity
 * was started last after checking its class. results() builds ScanResultsActivity straight from
 * intent extras, so the row, removal and cleaning tests need no scan. The scan and package
 * removals write the AppPrefs status, which the tests read back.
 */
package com.taltezo.antivirus.free;

import static com.taltezo.antivirus.free.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltezo.antivirus.free.adapter.AppsListItem;
import com.taltezo.antivirus.free.preferences.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /**
     * One mebibyte, 1024 * 1024 bytes.
     */
    private static final long MB = 1048576L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppPrefs prefs = AppPrefs.getInstance(context);

    private void install(String pkg, String label, long cacheBytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
        StorageStats stats = new StorageStats();
        stats.cacheBytes = cacheBytes;
        // Stats are keyed by the default volume, the package and the current user, so the scan
        // finds this package's cache size.
        shadowOf(context.getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), stats);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checks the class first, so a wrong next screen fails here rather than later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Home screen → check device; returns the scan screen once its scan has finished. */
    private ScanActivity scan() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_check_device).performClick();
        ScanActivity scan = next(ScanActivity.class);
        // The scan screen finishes itself when the scan is done, so the test polls for that.
        until(scan::isFinishing);
        return scan;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void checkDeviceScansTheAppsAndShowsTheThreatRows() throws Exception {
        install("com.example.notes", "Notes", 6 * MB);
        install("org.spyware.tracker", "Tracker", 5 * MB + MB / 2);
        install("com.fakeinstaller.sms", "Installer", 0);
        install("com.example.clock", "Clock", 0);

        ScanActivity scan = scan();

        // Four installs plus one more package already known to the shadow package manager make
        // five scanned.
        assertEquals("5 / 5", text(scan, R.id.tv_appsscannedof));
        assertEquals("2", text(scan, R.id.tv_threats));
        // The cache sizes add to 6 MB + 5.5 MB = 12058624 bytes, that is 11.5 MB, shown as 11 MB.
        assertEquals("11 MB", text(scan, R.id.tv_appscachetotal));
        assertEquals("STATUS_ERROR", prefs.getStatus());
        // The scan time was stored within the last minute.
        assertTrue(System.currentTimeMillis() - prefs.getScanTime() < 60000);

        ScanResultsActivity results = next(ScanResultsActivity.class);
        // Drains the main thread so the list gets laid out and its rows exist.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = results.findViewById(R.id.blackappsList);
        assertTrue(list.getHeight() > 0);
        assertEquals(2, list.getChildCount());
        // Installer comes before Tracker in the list.
        assertEquals("Installer", ((TextView) list.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Tracker", ((TextView) list.getChildAt(1).findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("11 MB", text(results, R.id.tv_totalcache));
    }

    @Test
    public void aCleanScanShowsNoThreatsAndStoresOk() throws Exception {
        // Set to the error status first, so the test proves a clean scan overwrites it.
        prefs.setStatus("STATUS_ERROR");
        install("com.example.notes", "Notes", 0);

        scan();

        assertEquals("STATUS_OK", prefs.getStatus());
        ScanResultsActivity results = next(ScanResultsActivity.class);
        assertEquals(View.VISIBLE, results.findViewById(R.id.tv_nothreats).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.blackappsList).getVisibility());
    }

    /**
     * The list of flagged apps and the cache size in bytes come only from these extras.
     */
    private ScanResultsActivity results(long cache, AppsListItem... apps) {
        Intent intent = new Intent(context, ScanResultsActivity.class)
                .putParcelableArrayListExtra(ScanActivity.EXTRA_BLACK_APPS_LIST, new ArrayList<>(Arrays.asList(apps)))
                .putExtra(ScanActivity.EXTRA_APPS_CACHE, cache);
        return Robolectric.buildActivity(ScanResultsActivity.class, intent).setup().get();
    }

    /**
     * EXTRA_REPLACING tells an update apart from a removal; idling delivers the broadcast.
     */
    private void broadcastRemoved(String pkg, boolean replacing) {
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRowLeavesOnceItsPackageIsGoneAndAnEmptyListIsOk() {
        prefs.setStatus("STATUS_ERROR");
        install("org.spyware.tracker", "Tracker", 0);
        // The second item's package is not installed, so only one row is shown.
        ScanResultsActivity results = results(0,
                new AppsListItem("org.spyware.tracker", "Tracker", 0, 0, "1", false, true),
                new AppsListItem("com.fakeinstaller.sms", "Gone already", 0, 0, "1", false, true));
        ListView list = results.findViewById(R.id.blackappsList);
        assertEquals(1, list.getAdapter().getCount());

        // getView with a null convertView builds a new row, whose uninstall button is clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_uninstall).performClick();
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.spyware.tracker", uninstall.getDataString());

        // A replacing removal keeps the row and the error status.
        broadcastRemoved("org.spyware.tracker", true);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("STATUS_ERROR", prefs.getStatus());

        // The package is really removed before the broadcast, since the row leaves only once its
        // package is gone.
        shadowOf(context.getPackageManager()).deletePackage("org.spyware.tracker");
        broadcastRemoved("org.spyware.tracker", false);
        assertEquals(0, list.getAdapter().getCount());
        // With the last row gone, the stored status becomes ok.
        assertEquals("STATUS_OK", prefs.getStatus());
    }

    @Test
    public void cleaningSpinsTheWheelThenSaysCleanedAndInfoOpensVulnerabilities() throws Exception {
        // An actual file in the cache directory, to show that cleaning deletes it.
        File junk = new File(context.getCacheDir(), "junk");
        assertTrue(junk.createNewFile());
        // 3 * MB bytes with no flagged apps, shown as 3 MB.
        ScanResultsActivity results = results(3 * MB);
        assertEquals("3 MB", text(results, R.id.tv_totalcache));
        View wheel = results.findViewById(R.id.progress_wheel);

        // The click hides the delete button and shows the wheel at once.
        results.findViewById(R.id.ll_deletecache).performClick();
        assertEquals(View.VISIBLE, wheel.getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.ll_deletecache).getVisibility());

        // Cleaning finishes in the background, so the test polls until the wheel is hidden.
        until(() -> wheel.getVisibility() == View.GONE);
        assertEquals(context.getString(R.string.cache_is_cleaned), text(results, R.id.tv_totalcache));
        assertFalse(junk.exists());

        results.findViewById(R.id.iv_vulnsinfo).performClick();
        // The vulnerabilities info icon starts VulnerabilitiesActivity, which next() checks.
        next(VulnerabilitiesActivity.class);
    }
}
