package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for the analytics SDK (its servers can't be had): hands out trackers that keep their hits. */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
