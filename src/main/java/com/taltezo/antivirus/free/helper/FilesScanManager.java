/*
 * Runs one background scan of the external storage directory and reports each blacklisted file to
 * a single registered listener. scanFiles starts a FileScanTask, whose worker walks the tree with
 * a DirectoryWalker subclass; each visited file is checked, counted in the shared progress object,
 * and a copy is published to the UI thread. The listener gets onScanStarted, then per-file
 * progress updates, then onScanCompleted with a Result. killThreads detaches the listener and
 * cancels the task, which stops the walk, and onScanCompleted is not delivered.
 */
package com.taltezo.antivirus.free.helper;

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

public class FilesScanManager {
	
	private static FilesScanManager instance; 
	/**
	 * Static and replaced on every getInstance call, so the blacklist check uses the most recently
	 * passed context, even for a scan already running.
	 */
	private static Context context;
	private boolean mIsScanning = false;
    private AsyncTask mTaskScan = null;
	private OnActionListener mOnActionListener = null;
	/**
	 * Written by the worker thread during a scan; doInBackground zeroes both counters at the start
	 * of each scan, but fileName keeps the last file of the previous scan.
	 */
	private ScanFProgress progress = new ScanFProgress("", 0, 0);
	
	
	public static FilesScanManager getInstance(Context ctx) {
		FilesScanManager.context = ctx;
		
		if (instance == null)
			instance = new FilesScanManager();
		
		return instance;
	}
	
	
	/**
	 * Each call starts a new task and overwrites mTaskScan, so killThreads can only cancel the
	 * latest one.
	 */
	public void scanFiles() {
		mIsScanning = true;
		// mIsScanning stays true until onPostExecute or onCancelled runs.
		mTaskScan = new FileScanTask().execute(null, null);
	}
	
	
	
	public void setOnActionListener(OnActionListener listener) {
		this.mOnActionListener = listener;
	}
	
	/**
	 * Clearing the listener first means progress updates already queued on the UI thread are
	 * dropped instead of delivered.
	 */
	public void killThreads() {
		mOnActionListener = null;
		if (mTaskScan != null)
		    mTaskScan.cancel(true);
	}
	
	public boolean isScanning() {
		return mIsScanning;
	}
	
	
	/**
	 * Interface definition for a callback to be invoked when a scanning progress is updated.
	 */
	public interface OnActionListener {
		public void onScanStarted();
		public void onScanCompleted(Result result);
		public void onScanProgressUpdated(ScanFProgress progress);
	}
	
	public static class Result {
		public final boolean success;
		public final String message;
		public final List<File> files;
		/**
		 * Counts every visited file, not only matches; files is null when storage was unmounted or
		 * the scan threw.
		 */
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
		
		public ScanFProgress(String fName, int filesC, int threats) {
			this.fileName = fName;
			this.filesCount = filesC;
			this.threatsFound = threats;
		}
	}
	
	private FilesScanManager() {
	}
	
	
	//////////////////////
	// BACKGROUND TASKS //
	//////////////////////
	
	private class FileScanTask extends AsyncTask<String, ScanFProgress, Result> {
		
		private FileScaner fScanner = null;
		@Override
		protected void onCancelled() {
			super.onCancelled();
			mIsScanning = false;
		}
		
		protected void onPreExecute() {
			if (mOnActionListener != null) mOnActionListener.onScanStarted();
		};

		@Override
		protected Result doInBackground(String ...files) {
			boolean success = false;
			String message = "";
			List<File> matches = null;
			progress.filesCount = 0;
			progress.threatsFound = 0;
			
			// Without mounted storage no walk happens, and the Result has success false, null
			// files and a count of 0.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				message = "External storage not available";
				
			} else {
				message = "Scan error";
				// An exception escaping the walk leaves message as "Scan error" with null matches;
				// IOExceptions inside the walk are caught by getBlacklisted and still count as
				// success.
				try {
					fScanner = new FileScaner();
					matches = fScanner.getBlacklisted(Environment.getExternalStorageDirectory());

					success = true;
					message = "ok";
				} catch (Exception e) {
					success = false;
				}
				
			}
			
			return new Result(success, message, matches, progress.filesCount);
		}
		
		protected void onProgressUpdate(ScanFProgress ... progress) {
			if (mOnActionListener != null) mOnActionListener.onScanProgressUpdated(progress[0]);
		};
		
		/**
		 * Runs only for a task that was not cancelled; a cancelled task goes to onCancelled, which
		 * clears the flag without notifying the listener.
		 */
		protected void onPostExecute(Result result) {
			if (mOnActionListener != null) mOnActionListener.onScanCompleted(result);
			mIsScanning = false;
		}
		

		
		public class FileScaner extends DirectoryWalker<File> {
			
			public List<File> getBlacklisted(File startDirectory) {
					List<File> results = new ArrayList<File>();
			        try {
						walk(startDirectory, results);
			        } catch (IOException e) {
			        	e.printStackTrace();
			        }
			        return results;
			}
			@Override
			protected void handleFile(File file, int depth, Collection<File> results) throws IOException {
				
				// Throwing CancelException is how DirectoryWalker aborts a walk; the empty
				// handleCancelled below makes walk return normally instead of propagating it.
				if (isCancelled()) throw new CancelException(file, depth);
				boolean blackListed = FileScan.isBlackListed(context, file); 
				if (blackListed) {
					results.add(file);
					progress.threatsFound++;
				}
				
				try {
					// Pauses 3 ms per file, so 1000 files add at least 3 seconds; an interrupt
					// from cancel(true) is swallowed here, and the next file's isCancelled check
					// ends the walk.
					Thread.sleep(3);
				} catch (InterruptedException e1) {}
				
				progress.filesCount++;
				progress.fileName = file.toString();
				// A copy is published, so listeners see the values of this file only.
				FileScanTask.this.publishProgress(new ScanFProgress(progress.fileName, progress.filesCount, progress.threatsFound));
				
			}
			
			protected void handleCancelled(File filePath, Collection results, CancelException cancel) {
				// Cancellation is ignored; results collected so far are kept
			};
		}
		
	}
	
	

	
	
}
