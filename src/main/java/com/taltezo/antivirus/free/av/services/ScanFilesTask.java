/*
 * Scans external storage in the background: when storage is mounted, FileScaner walks every file
 * under its root, asks FileScan whether each is blacklisted, collects the matches and publishes
 * progress after each file. One ScanFProgress object is shared and changed for every update, and
 * its file count goes into the Result with the success flag, message and matched files. If storage
 * is not mounted, or the walk throws anything other than an IOException, the Result has success
 * false and a null file list.
 */
package com.taltezo.antivirus.free.av.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.taltezo.antivirus.free.utils.FileScan;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.DirectoryWalker;

public class ScanFilesTask extends AsyncTask<String, ScanFilesTask.ScanFProgress, ScanFilesTask.Result> {

    private final Context mContext;
    /**
     * Passed to every publishProgress call; whoever receives it sees the same object, whose fields
     * keep changing while the walk goes on.
     */
    private ScanFProgress progress;
    /**
     * @param context The application's environment.
     */
    public ScanFilesTask(Context context) {
        mContext = context;
        progress = new ScanFProgress("", 0,0);
    }

    @Override
    protected Result doInBackground(String... params) {

        boolean ok = false;
        String message = "";
        List<File> files = null;
        // Counts are reset so each run starts at zero.
        progress.filesCount = 0;
        progress.threatsFound = 0;



        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Preset so that if the walk throws, the Result carries this message with success
            // false.
            message = "Scan error";
            try {
                FileScaner fs = new FileScaner();
                files = fs.getBlacklisted(Environment.getExternalStorageDirectory());
                ok = true;
                message = "ok";
            }
            catch (Exception ex) {
                ok = false;

            }
        } else {
            ok = false;
            message = "External storage not available";
        }

        return new Result(ok, message, files, progress.filesCount);
    }

    @Override
    protected void onProgressUpdate(ScanFProgress... progress) {

    }

    protected void onPostExecute(Long result) {

    }

    public static class Result {
        public final boolean success;
        public final String message;
        public final List<File> files;
        public final int filesCount;

        public Result(boolean success, String message, List<File> files, int filesCount) {
            this.success = success;
            this.message = message;
            this.files = files;
            this.filesCount = filesCount;
        }
    }

    public static class ScanFProgress {
        public String fileName;
        public int filesCount;
        public int threatsFound;

        public ScanFProgress(String fileName, int filesCount, int threatsFound) {
            this.fileName = fileName;
            this.filesCount = filesCount;
            this.threatsFound = threatsFound;
        }
    }

    public class FileScaner extends DirectoryWalker<File> {
        public List<File> getBlacklisted(File startDirectory) {
            List<File> results = new ArrayList<File>();

            try {
                // An IOException from the walk is printed and the matches found so far are still
                // returned.
                walk(startDirectory, results);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return results;
        }

        @Override
        protected void handleFile(File file, int depth, Collection<File> results) {


            if (FileScan.isBlackListed(mContext, file)) {

                results.add(file);
                progress.threatsFound++;

            }
            try {
                // Each file waits 15 ms, so 1,000 files add at least 15 seconds to the scan.
                Thread.sleep(15);
            } catch (InterruptedException e) {

            }

            // Counted after the blacklist check, for every file whether it matched or not.
            progress.filesCount++;
            progress.fileName = file.toString();
            publishProgress(progress);
        }
    }

}
