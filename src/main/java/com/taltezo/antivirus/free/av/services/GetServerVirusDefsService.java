package com.taltezo.antivirus.free.av.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.taltezo.antivirus.free.preferences.AppPrefs;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

/**
 * As an IntentService, onHandleIntent runs on a worker thread, and queued start requests are
 * handled one at a time.
 */
public class GetServerVirusDefsService extends IntentService{

    private static String TAG = "DB_DOWNLOAD";

    // The database server; the "antivirus.virusdb.url" setting points it elsewhere (at the stand-in in stubs/).
    // Read at each check, so a setting made after the class is loaded still counts.
    private static String dbUrl() {
        return System.getProperty("antivirus.virusdb.url", "https://virusdb.example/antivirus/virusdb/");
    }
    private static final String DB_VERSION_FILENAME = "version.html";   // file used to check db version


    public GetServerVirusDefsService() {
        super(GetServerVirusDefsService.class.getName());
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        CheckVersion();
    }

    /**
     * Checks for the new Version on the web server and  download the new database (if any)
     *
     */
    private void CheckVersion() {

        URL url = null;
        try{

            url = new URL(dbUrl() + DB_VERSION_FILENAME);

            URLConnection uconn = url.openConnection();

            // Two-second connect and read limits; a slow or unreachable server ends in the
            // IOException branch with no update.
            uconn.setReadTimeout(2000);
            uconn.setConnectTimeout(2000);

            InputStream is = uconn.getInputStream();
            String dbVersion;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(is))) {
                // Only the first line is the version. Any difference from the stored string
                // triggers a download, including an older number. An empty response gives null and
                // skips the download.
                dbVersion = in.readLine();
            }

            Log.d(TAG, "Version in server: " + dbVersion);

            String currentVersion = AppPrefs.getVirusDBVersion(getApplicationContext());
            if (dbVersion != null && !dbVersion.equals(currentVersion)) {
                DownloadDatabase(dbVersion);
            }

        } catch (MalformedURLException e) {
            Log.d(TAG, "Malformed URL: " + url);
        } catch (IOException e) {
            Log.d(TAG, "Error connecting: " + url);
        }
    }

    /**
     * Downloads the new database and store it to local file system
     *
     * @param version new db version
     */
    private void DownloadDatabase(String version) {
        URL url;
        FileOutputStream fos;
        String FILENAME;
        HttpURLConnection urlConnection;
        InputStream in;

        //download apps db
        try {
            url = new URL(dbUrl() + "blacklist_apps.xml");
            FILENAME = "blacklist_apps.xml";

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setReadTimeout(2000);
            urlConnection.setConnectTimeout(2000);

            urlConnection.setRequestMethod("GET");

            urlConnection.connect();                        // Connect to the server

            // The list is opened on the server before the local copy is overwritten, so a list the
            // server lacks (404) leaves the local copy as it was.
            in = urlConnection.getInputStream();
            // MODE_PRIVATE truncates the existing file on open. An error during the copy leaves a
            // partial file, and the version is not saved.
            fos = openFileOutput(FILENAME, MODE_PRIVATE);
            try {
                IOUtils.copy(in, fos);
            } finally {
                fos.close();
                urlConnection.disconnect();
            }

            Log.d(TAG, "Apps file saved: " + FILENAME);

            //download files db
            url = new URL(dbUrl() + "blacklist_files.xml");
            FILENAME = "blacklist_files.xml";

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setReadTimeout(2000);
            urlConnection.setConnectTimeout(2000);

            urlConnection.setRequestMethod("GET");

            urlConnection.connect();                        // Connect to the server

            in = urlConnection.getInputStream();
            fos = openFileOutput(FILENAME, MODE_PRIVATE);
            try {
                IOUtils.copy(in, fos);
            } finally {
                fos.close();
                urlConnection.disconnect();
            }


            Log.d(TAG, "Files file saved: " + FILENAME);

            //update preferences with the db version
            AppPrefs.saveVirusDBVersion(getApplicationContext(), version);

        }
        catch (IOException e){
            Log.d(TAG, "Error:" + e);
        }

    }
}
