package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/** Stand-in for Facebook's app events (its servers can't be had): activation is only logged. */
public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.d("AppEvents", "activate " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.d("AppEvents", "deactivate " + context.getPackageName());
    }
}
