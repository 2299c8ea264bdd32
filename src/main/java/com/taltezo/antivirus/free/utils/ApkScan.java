package com.taltezo.antivirus.free.utils;

import android.content.Context;

import java.util.Set;

/** Checks an app's package name against the blacklisted packages of blacklist_apps.xml. */
public class ApkScan {
    /**
     * Reads the whole file on every call. For many apps, take blacklist() once and test against
     * that set.
     */
    public static boolean isBlackListed(Context context, String packageName) {
        return blacklist(context).contains(packageName);
    }

    /** The blacklisted packages, read once for a scan of many apps. */
    public static Set<String> blacklist(Context context) {
        return Utils.loadItemsFromInternalStorage(context, "blacklist_apps.xml");
    }
}
