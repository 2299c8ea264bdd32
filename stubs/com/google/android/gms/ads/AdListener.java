package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener (the ad network can't be had here): the stand-in ads never load, so
 * none of these is ever called by them.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
