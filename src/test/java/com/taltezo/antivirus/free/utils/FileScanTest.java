package com.taltezo.antivirus.free.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileScanTest {
    private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = context.getExternalFilesDir(null);

    private File file(String name, String content) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("US-ASCII"));
        out.close();
        return file;
    }

    @Test
    public void aFileMatchesOnlyWhenTheMd5OfItsWholeContentIsListed() throws Exception {
        Utils.copyAssets(context);

        assertTrue(FileScan.isBlackListed(context, file("eicar.com", EICAR)));
        assertFalse(FileScan.isBlackListed(context, file("eicar-newline.com", EICAR + "\n")));
        assertFalse(FileScan.isBlackListed(context, file("hello.txt", "hello")));
        assertFalse(FileScan.isBlackListed(context, new File(dir, "missing")));
        assertFalse(FileScan.isBlackListed(context, dir));
    }

    @Test
    public void theListInInternalStorageDecidesAndIsReadAgainOnceItChanges() throws Exception {
        File hello = file("hello.txt", "hello");
        assertFalse(FileScan.isBlackListed(context, hello));

        FileOutputStream out = context.openFileOutput("blacklist_files.xml", Context.MODE_PRIVATE);
        out.write(("<resources><string-array name=\"blacklist_files\">"
                + "<item> 5d41402abc4b2a76b9719d911017c592 </item></string-array></resources>").getBytes("UTF-8"));
        out.close();

        assertTrue(FileScan.isBlackListed(context, hello));
        assertFalse(FileScan.isBlackListed(context, file("eicar.com", EICAR)));
    }
}
