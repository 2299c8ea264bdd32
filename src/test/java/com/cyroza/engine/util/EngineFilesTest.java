/*
 * Builds an APK in memory and points a host context at it, so LibraryInstaller reads the test's
 * entries and not the app's own. Build.CPU_ABI decides which copy of each library ends up under
 * its plain name, and the test sets it by reflection to cover the other CPU. The assets are
 * extracted again only when the recorded version code changes. EventLogger is checked through the
 * lines it appends to a log file, which appear only after a short wait.
 */
package com.cyroza.engine.util;

import static com.taltezo.antivirus.free.Waits.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EngineFilesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The entries come in name and content pairs, so an odd count throws. ISO-8859-1 maps each
     * char to one byte, which lets a nested zip travel as a String and be written back byte for
     * byte.
     */
    private static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry(entries[i]));
            zip.write(entries[i + 1].getBytes("ISO-8859-1"));
        }
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * The lib/ entries give each CPU its own libavlm.so. The nested avla.zip holds libavla.so for
     * arm and libavla_x86.so for x86, next to the engine.conf asset.
     */
    private Context host() throws Exception { // a package with both CPUs' copies
        final File apk = new File(app.getCacheDir(), "host.apk");
        Files.write(apk.toPath(), zip("lib/armeabi-v7a/libavlm.so", "arm", "lib/x86/libavlm.so", "x86",
                "assets/avl/conf/engine.conf", "conf",
                "assets/avla.zip", new String(zip("libavla.so", "arm", "libavla_x86.so", "x86"), "ISO-8859-1")));
        final AssetManager assets = AssetManager.class.newInstance();
        // addAssetPath is called by reflection to build an AssetManager over the fake APK.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Only the code path and the assets are overridden. Package name, package manager and
        // preferences still come from app, which is why the version bump below is made on app's
        // package.
        return new ContextWrapper(app) {
            public String getPackageCodePath() { return apk.getPath(); }
            public AssetManager getAssets() { return assets; }
        };
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    private static File start(Context host, String dirName) {
        File dir = new File(host.getFilesDir(), dirName);
        // Both installers get the directory as a string ending in "/".
        assertTrue(LibraryInstaller.unzipAvlaAssets(host, "avla.zip", dir.getPath() + "/"));
        LibraryInstaller.unpackAvlLibs(host, dir.getPath() + "/");
        return dir;
    }

    @Test
    public void startKeepsTheCpusCopiesRecordsTheVersionAndExtractsAssetsAgainOnlyOnAnUpdate() throws Exception {
        Context host = host();
        File dir = start(host, "engine");
        // Any ABI other than "x86" expects the arm copies.
        String cpu = "x86".equals(Build.CPU_ABI) ? "x86" : "arm";
        // On arm the expected text is "armarmconf": both libraries come from the arm copy, next to
        // the extracted conf.
        assertEquals(cpu + cpu + "conf", read(dir, "libavlm.so") + read(dir, "libavla.so") + read(dir, "avl/conf/engine.conf"));
        // The x86 copy is not kept under its _x86 name.
        assertFalse(new File(dir, "libavlm_x86.so").exists() || new File(dir, "libavla_x86.so").exists());
        assertFalse(new File(dir, "avl/conf/liscense.conf").exists());
        // The version code seen for the app, 1 here, is stored under "VersionCode" in "avl_conf".
        assertEquals(1, app.getSharedPreferences("avl_conf", 0).getInt("VersionCode", 0));

        // With the version unchanged, a second run leaves the overwritten file as "kept", so
        // nothing is extracted again.
        Files.write(new File(dir, "libavla.so").toPath(), "kept".getBytes());
        assertTrue(LibraryInstaller.unzipAvlaAssets(host, "avla.zip", dir.getPath() + "/"));
        assertEquals("kept", read(dir, "libavla.so"));
        // Raising the version code to 2 makes the next run extract again, which puts the CPU's
        // copy back over "kept".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertTrue(LibraryInstaller.unzipAvlaAssets(host, "avla.zip", dir.getPath() + "/"));
        assertEquals(cpu, read(dir, "libavla.so"));

        String other = cpu.equals("x86") ? "arm" : "x86";
        // "arm64-v8a" stands for the non-x86 case. A fresh directory keeps the first run's files
        // from being read back.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", other.equals("x86") ? "x86" : "arm64-v8a");
        dir = start(host, "other");
        // For x86 the expected text is "x86x86".
        assertEquals(other + other, read(dir, "libavlm.so") + read(dir, "libavla.so"));
    }

    @Test
    public void twoEventsGiveTwoLinesInOrderTheSecondWithTheFilesMd5() throws Exception {
        byte[] data = "not really an app".getBytes();
        File apk = new File(app.getCacheDir(), "found.apk");
        Files.write(apk.toPath(), data);
        // The time is taken in seconds before logging, which gives a lower bound for the logged
        // timestamp.
        long start = System.currentTimeMillis() / 1000;

        EventLogger.logEvent(app, 3);
        // The lines keep call order: code 3 gives the ResultEvent line and code 1 with a path
        // gives the IgnoreEvent line.
        EventLogger.logEventWithData(app, 1, apk.getPath());

        File log = new File(app.getDir("avl", 0), "temp_log");
        // The lines are written after the calls return, so the test waits until two lines exist.
        until(() -> log.exists() && Files.readAllLines(log.toPath()).size() >= 2);
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(2, lines.size());
        // The expected MD5 is 32 uppercase hex digits, zero-padded. Signum 1 makes BigInteger read
        // the digest as a positive number.
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        // The second field is the time in seconds in hex, for example "1a" for 26, and it must
        // fall between the start and now.
        long time = Long.parseLong(lines.get(0).split(";")[1], 16);
        assertTrue(time >= start && time <= System.currentTimeMillis() / 1000);
        assertTrue(lines.get(0), lines.get(0).matches("#ACTION;[0-9a-f]+;ResultEvent"));
        assertTrue(lines.get(1), lines.get(1).matches("#ACTION;[0-9a-f]+;IgnoreEvent;" + md5));
    }
}
