package com.taltezo.antivirus.free.metrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Records the screen and ad events its callers hand it: a count per event (and per screen) in the "metrics"
 * preferences, the session start, the last user interaction and whether the app was left or a screen jumped
 * to another of its own screens.
 */
public class MetricsUtility {
    private static final String TAG = "METRICS";
    private static final String PREFS_NAME = "metrics";
    /** Set before a screen opens another of the app's screens, so its pause is not counted as leaving the app. */
    private static boolean activityJump = false;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void record(Context context, String event) {
        SharedPreferences prefs = prefs(context);
        // A new key starts at 0, so its first event stores 1.
        prefs.edit().putInt(event, prefs.getInt(event, 0) + 1).apply();
        Log.d(TAG, event);
    }

    private static String screen(Context context) {
        // Keys use the runtime class's simple name. For example, a MainActivity context gives
        // "resume_MainActivity".
        return context.getClass().getSimpleName();
    }

    public static void createMetrics(Context context) {
        prefs(context).edit().putLong("session_start", System.currentTimeMillis()).apply();
        record(context, "app_start");
    }

    public static void onCreateMetrics(Context context) {
        // Creating or resuming clears the flag, so the next pause counts as leaving the app unless
        // the screen sets it again first.
        activityJump = false;
        record(context, "create_" + screen(context));
    }

    public static void onResumeMetrics(Context context) {
        activityJump = false;
        record(context, "resume_" + screen(context));
    }

    public static void onPauseMetrics(Context context, long userInteractionTime) {
        // 0 means no interaction time was given, and the previously stored time is kept.
        if (userInteractionTime != 0) {
            prefs(context).edit().putLong("last_interaction", userInteractionTime).apply();
        }
        record(context, (activityJump ? "jump_from_" : "app_left_from_") + screen(context));
    }

    public static void onBackPressedMetrics(Context context) {
        record(context, "back_" + screen(context));
    }

    public static void setActivityJump(boolean jump, Context context) {
        // context is not read. The flag holds until the next create or resume clears it.
        activityJump = jump;
    }

    public static void onLoadInterstitialAd(Context context) {
        record(context, "interstitial_load_" + screen(context));
    }

    public static void onShowInterstitialAd(long time, Context context) {
        prefs(context).edit().putLong("interstitial_shown", time).apply();
        record(context, "interstitial_show_" + screen(context));
    }

    public static void onCloseInterstitialAd(Context context) {
        record(context, "interstitial_close_" + screen(context));
    }

    public static void onLeftApplicationInterstitialAd(Context context) {
        record(context, "interstitial_left_app_" + screen(context));
    }

    public static void onLeftApplicationBannerAd(Context context) {
        record(context, "banner_left_app_" + screen(context));
    }
}
