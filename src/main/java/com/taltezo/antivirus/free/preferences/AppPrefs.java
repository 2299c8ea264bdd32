package com.taltezo.antivirus.free.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored state: first run, scan status ("STATUS_OK", "STATUS_WARNING" or "STATUS_ERROR"), last scan
 * time, virus database version, rated flag, fixed vulnerabilities and the time of the last scan reminder.
 */
public class AppPrefs {
    private static final String PREFS_NAME = "AppPrefs";
    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_STATUS = "status";
    private static final String KEY_SCAN_TIME = "scan_time";
    private static final String KEY_VIRUS_DB_VERSION = "virus_db_version";
    private static final String KEY_RATED = "rated_app";
    private static final String KEY_FIXED_PREFIX = "fixed_vulnerability_";
    private static final String KEY_LAST_NOTIFICATION = "last_notification_time";
    /** Version of the virus database shipped in the assets. */
    private static final String DEFAULT_VIRUS_DB_VERSION = "1";
    /** A scan older than this, or none at all, counts as a long time ago. */
    private static final long LONG_TIME_SINCE_SCAN_MS = 7L * 24 * 60 * 60 * 1000;

    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = prefs(context);
    }

    /**
     * Each call builds a new instance, but every instance reads and writes the same preferences
     * file.
     */
    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    /**
     * The application context gives every caller, static or instance, the same file whatever
     * context it passes.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getFirstRun() {
        // With nothing stored, every run counts as the first until setFirstRun(false) is saved.
        return prefs.getBoolean(KEY_FIRST_RUN, true);
    }

    public void setFirstRun(boolean firstRun) {
        prefs.edit().putBoolean(KEY_FIRST_RUN, firstRun).apply();
    }

    public String getStatus() {
        // With nothing stored, for example before any scan, the status reads as a warning.
        return prefs.getString(KEY_STATUS, "STATUS_WARNING");
    }

    public void setStatus(String status) {
        prefs.edit().putString(KEY_STATUS, status).apply();
    }

    public long getScanTime() {
        // 0 means no scan was ever recorded.
        return prefs.getLong(KEY_SCAN_TIME, 0);
    }

    public void setScanTime(long time) {
        prefs.edit().putLong(KEY_SCAN_TIME, time).apply();
    }

    public boolean getLongTimeSinceScan() {
        // With no scan, now minus 0 always exceeds seven days (604,800,000 ms). A clock set behind
        // the stored time gives a negative difference, and so false.
        return System.currentTimeMillis() - getScanTime() > LONG_TIME_SINCE_SCAN_MS;
    }

    public static String getVirusDBVersion(Context context) {
        return prefs(context).getString(KEY_VIRUS_DB_VERSION, DEFAULT_VIRUS_DB_VERSION);
    }

    public static void saveVirusDBVersion(Context context, String version) {
        prefs(context).edit().putString(KEY_VIRUS_DB_VERSION, version).apply();
    }

    public static boolean getRatedApp(Context context) {
        return prefs(context).getBoolean(KEY_RATED, false);
    }

    public static void saveRatedApp(Context context, boolean rated) {
        prefs(context).edit().putBoolean(KEY_RATED, rated).apply();
    }

    public static boolean isVulnerabilityFixed(Context context, String title) {
        // The key is the prefix plus the exact title. A title never saved reads as not fixed.
        return prefs(context).getBoolean(KEY_FIXED_PREFIX + title, false);
    }

    public static void saveFixedVulnerability(Context context, String title) {
        prefs(context).edit().putBoolean(KEY_FIXED_PREFIX + title, true).apply();
    }

    /**
     * True, and the reminder time restarts, when at least intervalSeconds have passed since the last reminder
     * (or none was shown yet).
     */
    public static boolean isTimeToShowNotification(float intervalSeconds, Context context) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        // The interval is truncated to whole milliseconds, so 0.5 s gives 500 ms. With no reminder
        // stored, the whole time since the epoch is compared.
        if (now - prefs.getLong(KEY_LAST_NOTIFICATION, 0) < (long) (intervalSeconds * 1000)) {
            return false;
        }
        // apply() updates the in-memory value at once, so a second call right after returns false.
        prefs.edit().putLong(KEY_LAST_NOTIFICATION, now).apply();
        return true;
    }
}
