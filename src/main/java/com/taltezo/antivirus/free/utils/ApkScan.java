package com.taltezo.antivirus.free.utils;

import android.content.Context;

/** Checks an app's package name against the blacklisted packages of blacklist_apps.xml. */
public class ApkScan {
    public static boolean isBlackListed(Context context, String packageName) {
        return Utils.loadItemsFromInternalStorage(context, "blacklist_apps.xml").contains(packageName);
    }
}
