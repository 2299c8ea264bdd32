/*
 * Runs two AsyncTasks on one shared instance: a scan that reads each installed package's cache
 * size, checks its name against ApkScan's blacklist and publishes running totals, and a clean that
 * asks the system to free storage and empties this app's cache directory. Both report to a single
 * listener, which every callback checks for null.
 */
package com.taltezo.antivirus.free.helper;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Process;
import android.os.storage.StorageManager;

import com.taltezo.antivirus.free.adapter.AppsListItem;
import com.taltezo.antivirus.free.utils.ApkScan;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Walks the installed apps in the background: each one's cache size is summed and its package checked against
 * blacklist_apps.xml, with progress reported to the listener. Also cleans the apps' caches.
 */
public class AppsScanManager {

	private static AppsScanManager instance;
	private PackageManager packageManager;
	private Context context;
	private OnActionListener mOnActionListener = null;
	private AsyncTask mTaskScan = null;
	private AsyncTask mTaskClean = null;

	/** Like FilesScanManager, one instance whose package manager and context follow the latest caller. */
	public static AppsScanManager getInstance(PackageManager pm, Context ctx) {
		if (instance == null)
			instance = new AppsScanManager();
		instance.packageManager = pm;
		// Storing the application context keeps a screen's context out of the long-lived instance.
		instance.context = ctx.getApplicationContext();
		return instance;
	}

	private AppsScanManager() {
	}

	public void setOnActionListener(OnActionListener listener) {
		mOnActionListener = listener;
	}

	public void scanApps() {
		// Each call starts a new task and overwrites the reference, so killThreads can cancel only
		// the latest scan.
		mTaskScan = new ScanTask().execute();
	}

	public void cleanCache(long cacheSize) {
		mTaskClean = new CleanTask(cacheSize).execute();
	}

	/** The listener is cleared before cancelling, so the cancelled tasks report to no one. */
	public void killThreads() {
		mOnActionListener = null;
		if (mTaskScan != null)
			mTaskScan.cancel(true);
		if (mTaskClean != null)
			mTaskClean.cancel(true);
	}

	/**
	 * Interface definition for the callbacks of a scan and of a cache clean.
	 */
	public interface OnActionListener {
		public void onScanStarted(int appsCount);
		public void onScanProgressUpdated(int current, int max, String currentPackageName, long cacheCount, int detectedThreats);
		public void onScanCompleted(ArrayList<AppsListItem> apps, long cacheCount, int detectedThreats);
		public void onCleanStarted();
		public void onCleanCompleted(long cacheSize);
	}

	private long getCacheSize(String packageName) {
		try {
			StorageStatsManager stats = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
			// Any failure, such as a missing usage-access permission or an unknown package, is
			// swallowed and counts as 0 bytes, so one app never stops the scan.
			StorageStats st = stats.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle());
			return st.getCacheBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * A snapshot of the totals per package, so each progress update carries its own values while
	 * the task's fields keep changing.
	 */
	private static class ScanProgress {
		int current;
		int max;
		String packageName;
		long cacheCount;
		int threats;
	}

	private class ScanTask extends AsyncTask<Void, ScanProgress, ArrayList<AppsListItem>> {
		private List<PackageInfo> packages;
		private long cacheCount = 0;
		private int threats = 0;

		@Override
		protected void onPreExecute() {
			// Read on the main thread before the background work, so its size can go to
			// onScanStarted and the loop walks a fixed list.
			packages = packageManager.getInstalledPackages(0);
			if (mOnActionListener != null) mOnActionListener.onScanStarted(packages.size());
		}

		@Override
		protected ArrayList<AppsListItem> doInBackground(Void... params) {
			ArrayList<AppsListItem> apps = new ArrayList<AppsListItem>();
			Set<String> blacklist = ApkScan.blacklist(context);
			// Checking isCancelled lets killThreads stop the loop between packages; a cancelled
			// AsyncTask skips onPostExecute.
			for (int i = 0; i < packages.size() && !isCancelled(); i++) {
				PackageInfo pkg = packages.get(i);
				ApplicationInfo info = pkg.applicationInfo;
				long cache = getCacheSize(pkg.packageName);
				boolean blackListed = blacklist.contains(pkg.packageName);
				cacheCount += cache;
				if (blackListed) threats++;
				// With no applicationInfo, the package name serves as the label, the size is 0 and
				// the app is not counted as a system app.
				String label = info != null ? packageManager.getApplicationLabel(info).toString() : pkg.packageName;
				long appSize = info != null && info.sourceDir != null ? new File(info.sourceDir).length() : 0;
				boolean system = info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				apps.add(new AppsListItem(pkg.packageName, label, cache, appSize, pkg.versionName, system, blackListed));

				ScanProgress progress = new ScanProgress();
				// Counted from 1, so with 40 packages the last update reads 40 of 40.
				progress.current = i + 1;
				progress.max = packages.size();
				progress.packageName = pkg.packageName;
				progress.cacheCount = cacheCount;
				progress.threats = threats;
				publishProgress(progress);
			}
			return apps;
		}

		@Override
		protected void onProgressUpdate(ScanProgress... progress) {
			ScanProgress p = progress[0];
			if (mOnActionListener != null)
				mOnActionListener.onScanProgressUpdated(p.current, p.max, p.packageName, p.cacheCount, p.threats);
		}

		@Override
		protected void onPostExecute(ArrayList<AppsListItem> apps) {
			// For three packages with 100, 0 and 50 cache bytes, one of them blacklisted, this
			// reports 150 and 1.
			if (mOnActionListener != null) mOnActionListener.onScanCompleted(apps, cacheCount, threats);
		}
	}

	private class CleanTask extends AsyncTask<Void, Void, Long> {
		private final long cacheSize;

		CleanTask(long cacheSize) {
			this.cacheSize = cacheSize;
		}

		@Override
		protected void onPreExecute() {
			if (mOnActionListener != null) mOnActionListener.onCleanStarted();
		}

		/**
		 * Asks the system to free as much storage as it can, which empties every app's cache (this needs the
		 * CLEAR_APP_CACHE permission), and empties this app's own cache, which needs none.
		 */
		@Override
		protected Long doInBackground(Void... params) {
			try {
				Class<?> observer = Class.forName("android.content.pm.IPackageDataObserver");
				Method free = packageManager.getClass().getMethod("freeStorageAndNotify", long.class, observer);
				// Long.MAX_VALUE asks for more space than any device has, so the system clears all
				// the cache it can; with a null observer nothing waits for it to finish.
				free.invoke(packageManager, Long.MAX_VALUE, null);
			} catch (Throwable e) {
				// Not granted on this device: only this app's own cache is emptied.
			}
			deleteContents(context.getCacheDir());
			// The result is the size the caller passed in, not a measure of what was freed.
			return cacheSize;
		}

		private void deleteContents(File dir) {
			File[] files = dir == null ? null : dir.listFiles();
			if (files == null) return;
			for (File f : files) {
				// A directory's contents are deleted first, since File.delete fails on a non-empty
				// directory; failed deletes are ignored.
				deleteContents(f);
				f.delete();
			}
		}

		@Override
		protected void onPostExecute(Long cleaned) {
			if (mOnActionListener != null) mOnActionListener.onCleanCompleted(cleaned);
		}
	}
}
