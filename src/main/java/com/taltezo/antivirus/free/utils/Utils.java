package com.taltezo.antivirus.free.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.taltezo.antivirus.free.helper.XmlParserVulnerabilities;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Utils {
    private static final String TAG = "UTILS";
    /** The scan data files shipped in the assets, copied into internal storage. */
    private static final String[] SCAN_FILES = {"blacklist_apps.xml", "blacklist_files.xml", "vulnerabilities.xml"};

    /** Copies the scan data files from the assets into internal storage, replacing the copies there. */
    public static void copyAssets(Context context) {
        // Each file is copied on its own. A failure is logged and the remaining files are still
        // copied.
        for (String name : SCAN_FILES) {
            try {
                InputStream in = context.getAssets().open(name);
                // MODE_PRIVATE overwrites any earlier copy rather than appending to it.
                OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
                IOUtils.copy(in, out);
                in.close();
                out.close();
            } catch (Exception e) {
                Log.e(TAG, "Could not copy " + name, e);
            }
        }
    }

    /** The vulnerabilities of fileName in internal storage that apply to api; none when it can't be read. */
    public static List<Vulnerability> loadVulnerabilitiesFromInternalStorage(Context context, String fileName, int api) {
        try {
            // The api level goes to the parser. Any failure gives an empty list, never null.
            return new XmlParserVulnerabilities().parse(context.openFileInput(fileName), api);
        } catch (Exception e) {
            Log.e(TAG, "Could not load " + fileName, e);
            return new ArrayList<Vulnerability>();
        }
    }

    /** The texts of every item of fileName (a blacklist) in internal storage; none when it can't be read. */
    public static Set<String> loadItemsFromInternalStorage(Context context, String fileName) {
        // Duplicate items collapse into one entry.
        Set<String> items = new HashSet<String>();
        try {
            InputStream in = context.openFileInput(fileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                // A null encoding lets the parser take the encoding from the document.
                parser.setInput(in, null);
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    // Only elements named item count, at any depth. All other elements are
                    // skipped.
                    if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                        // Trimmed, so whitespace around an entry still matches.
                        items.add(parser.nextText().trim());
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not load " + fileName, e);
        }
        // On a read or parse failure, the items read up to that point are returned.
        return items;
    }
}
