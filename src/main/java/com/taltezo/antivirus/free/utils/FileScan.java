package com.taltezo.antivirus.free.utils;

import android.content.Context;

import com.cyroza.engine.security.AVLA;

import java.io.File;
import java.util.Set;

/** Checks a file against blacklist_files.xml, which lists the MD5 sums (hex) of known malicious files. */
public class FileScan {
    private static Set<String> blacklist;
    private static String blacklistVersion;

    public static boolean isBlackListed(Context context, File file) {
        // An empty digest never counts as a match, even if the list holds an empty item.
        String md5 = new AVLA().GetFileMD5(file.getPath(), 32);
        return !md5.isEmpty() && blacklist(context).contains(md5);
    }

    /** The list is read again only when the file in internal storage has changed. */
    private static synchronized Set<String> blacklist(Context context) {
        File list = context.getFileStreamPath("blacklist_files.xml");
        // Path, modification time and length stand for the file's version. A missing file gives
        // 0:0 and an empty set.
        String version = list.getPath() + ":" + list.lastModified() + ":" + list.length();
        if (!version.equals(blacklistVersion)) {
            blacklist = Utils.loadItemsFromInternalStorage(context, "blacklist_files.xml");
            blacklistVersion = version;
        }
        return blacklist;
    }
}
