package com.taltezo.antivirus.free.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Set;

/** Checks a file against blacklist_files.xml, which lists the MD5 sums (hex) of known malicious files. */
public class FileScan {
    private static Set<String> blacklist;
    private static String blacklistVersion;

    public static boolean isBlackListed(Context context, File file) {
        String md5 = md5(file);
        return md5 != null && blacklist(context).contains(md5);
    }

    /** The list is read again only when the file in internal storage has changed. */
    private static synchronized Set<String> blacklist(Context context) {
        File list = context.getFileStreamPath("blacklist_files.xml");
        String version = list.getPath() + ":" + list.lastModified() + ":" + list.length();
        if (!version.equals(blacklistVersion)) {
            blacklist = Utils.loadItemsFromInternalStorage(context, "blacklist_files.xml");
            blacklistVersion = version;
        }
        return blacklist;
    }

    private static String md5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
