/*
 * Runs a file scan through the FilesScanManager instance from getInstance and shows its progress
 * and outcome. onCreate loads the banner and interstitial ads, binds the views, draws the status
 * header from stored preferences, and then starts the scan with this activity as the listener. The
 * manager reports back through onScanStarted, onScanProgressUpdated and onScanCompleted. On
 * completion, a loaded interstitial is shown and its close handler reveals the results; if no ad
 * is loaded, the results appear at once. Lifecycle hooks report to MetricsUtility, and onPause
 * passes along the time of the last user interaction.
 */
package com.taltezo.antivirus.free;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltezo.antivirus.free.helper.FilesScanManager;
import com.taltezo.antivirus.free.helper.ProgressWheel;
import com.taltezo.antivirus.free.metrics.MetricsUtility;
import com.taltezo.antivirus.free.preferences.AppPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.List;

public class ScanFilesActivity extends Activity implements FilesScanManager.OnActionListener {	
	
		public static String EXTRA_BLACK_APPS_LIST = "AV_BLACK_APPS_LIST";
		public static String EXTRA_APPS_CACHE = "AV_APPS_CACHE";
		private LinearLayout mainLayout, llProgressWheel, llResults;
		private ImageView iv_status, iv_btnback;
		private TextView tvStatus, tvScanElement, tvScannedOf, tvThreats, tvStatusDesc;
		private ProgressWheel progressWheel;
		private AppPrefs preferences;
		private InterstitialAd interstitialAds;
		/**
		 * Set true by onScanStarted and false by onScanCompleted or the back key.
		 */
		private boolean scanIsRunning = false;
		private FilesScanManager filesScanManager = null;	
		/**
		 * Wall-clock milliseconds of the last touch or key event. It stays 0 until the user
		 * interacts, and onPause hands it to the metrics.
		 */
		long userInteractionTime = 0;
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			MetricsUtility.onCreateMetrics(this);
			setContentView(R.layout.activity_scanfiles);
			preferences = AppPrefs.getInstance(this);
			initBannerAds();
			initInterstitialAds();
			initLayout();
			if(!scanIsRunning) {
				initFilesScan();
			}
		}
		

		@Override
		public void onUserInteraction() {
		    userInteractionTime = System.currentTimeMillis();
		    super.onUserInteraction();
		}
		
		
		@Override
		public void onPause() {
			super.onPause();
			MetricsUtility.onPauseMetrics(this, userInteractionTime);
		}	
		
		
		@Override
		public void onResume() {
        	super.onResume();
        	MetricsUtility.onResumeMetrics(this);
		}	

		
	    @Override
	    public void onBackPressed() {
	    	super.onBackPressed();
	    	scanIsRunning = false;
	    	// Asks the scan manager to stop its threads when the user leaves by the back key.
	    	// filesScanManager is only assigned in initFilesScan.
	    	filesScanManager.killThreads();
	        MetricsUtility.onBackPressedMetrics(this);
	    }		
		
	    
	    /**
	     * Initialize Banner Ads structure
	     */
		private void initBannerAds() {
			AdView mAdView = (AdView) findViewById(R.id.scan_adView);
	        AdRequest adRequest = new AdRequest.Builder()
	            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	            .addTestDevice("BF1AAC523B45F7616AE099865B369F85")
	        	.build();
	        mAdView.loadAd(adRequest);
	        mAdView.setAdListener(new AdListener() {
	        	@Override
	        	public void onAdLeftApplication() {
	        		MetricsUtility.onLeftApplicationBannerAd(ScanFilesActivity.this);
	        	}
	        });
	        
		}				
		

		/**
		 * Method that Initialize the layout elements
		 */
		private void initLayout() {
			mainLayout = (LinearLayout) this.findViewById(R.id.scan_layout);
			iv_status = (ImageView) this.findViewById(R.id.iv_status);
			tvStatus = (TextView) this.findViewById(R.id.tv_status_title);
			tvStatusDesc = (TextView) this.findViewById(R.id.tv_status_desc);
			llProgressWheel = (LinearLayout) this.findViewById(R.id.ll_progresswheel);
			llResults = (LinearLayout) this.findViewById(R.id.ll_results);
			
			iv_btnback = (ImageView) this.findViewById(R.id.iv_btnback);
			iv_btnback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks the move as an in-app jump for metrics before MainActivity starts.
					// This screen then finishes, so back does not return to it, and the shared
					// manager lets go of it.
					MetricsUtility.setActivityJump(true, ScanFilesActivity.this);
					filesScanManager.killThreads();
            		Intent nextScreen = new Intent(ScanFilesActivity.this, MainActivity.class);
                    ScanFilesActivity.this.startActivity(nextScreen);
                    ScanFilesActivity.this.finish();
				}			
			});

			// A scan that is too old downgrades the status to a warning, but an error status is
			// kept so found threats stay visible. This must run before changeStatusLayout, which
			// reads the stored status.
			if(preferences.getLongTimeSinceScan() && !"STATUS_ERROR".equals(preferences.getStatus())) {
				preferences.setStatus("STATUS_WARNING");
			}
			changeStatusLayout();
			progressWheel = (ProgressWheel) this.findViewById(R.id.pw_spinner);
			// The empty listener makes the wheel clickable, so taps on it are consumed and do
			// nothing.
			progressWheel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {}
			});
			tvScanElement = (TextView) this.findViewById(R.id.tv_scanelement); 
			tvScannedOf = (TextView) this.findViewById(R.id.tv_appsscannedof);
			tvThreats = (TextView) this.findViewById(R.id.tv_threats);
			// The three labels start blank and are filled by the first progress callback.
			tvScanElement.setText("");
			tvScannedOf.setText("");
			tvThreats.setText("");

		}
		
		
		/**
		 * Method that initializes the files scan
		 */
		private void initFilesScan() {
			filesScanManager = FilesScanManager.getInstance(this);
			// The listener is set before scanFiles so that callbacks fired as soon as the scan
			// starts already reach this screen.
			filesScanManager.setOnActionListener(this);
			filesScanManager.scanFiles();
		}		
		
		
		/**
		 * Method that hides the ProgressWheel and shows the results
		 */
		private void showResults() {
			// Reached either from the interstitial's onAdClosed or directly from onScanCompleted
			// when no ad is loaded.
			llProgressWheel.setVisibility(View.GONE);
			llResults.setVisibility(View.VISIBLE);
			iv_btnback.setVisibility(View.VISIBLE);
		}		
		
		
		/**
		 * Method that changes the layout according to the security status
		 */
		private void changeStatusLayout() {
			// Any status other than STATUS_OK or STATUS_WARNING, including STATUS_ERROR, gets the
			// threat look. The stored status must not be null, since equals is called on it.
			String st = preferences.getStatus();
			mainLayout.setBackgroundColor(Color.TRANSPARENT);
			Resources res = getResources();
			if(st.equals("STATUS_OK")) {
			    mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
				iv_status.setImageDrawable(res.getDrawable(R.drawable.ic_status_ok));
				tvStatus.setText(res.getString(R.string.status_ok));
				tvStatusDesc.setText(res.getString(R.string.no_threats_found));
			} else if(st.equals("STATUS_WARNING")) {
				mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_warning));
				iv_status.setImageDrawable(res.getDrawable(R.drawable.ic_status_warning));
				tvStatus.setText(res.getString(R.string.status_warning));
				// If neither first run nor a long gap applies, the description keeps whatever text
				// it already had.
				if(preferences.getFirstRun()) {
					tvStatusDesc.setText(res.getString(R.string.never_scanned));
				} else if(preferences.getLongTimeSinceScan()) {
					tvStatusDesc.setText(res.getString(R.string.long_time_since_last_scan));
				}
				
			} else {
				mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_error));
				iv_status.setImageDrawable(res.getDrawable(R.drawable.ic_status_threat));
				tvStatus.setText(res.getString(R.string.status_threat));
				tvStatusDesc.setText(res.getString(R.string.status_threats_found));
			}
		}		

		
		/**
		 * Method that initialize Interstitial Ads
		 */
		private void initInterstitialAds() {
			interstitialAds = new InterstitialAd(this);
			interstitialAds.setAdUnitId(this.getString(R.string.admob_interstitial_id));
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adRequestBuilder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");
			AdRequest adr = adRequestBuilder.build();
			// The load is reported to metrics before the request goes out.
			MetricsUtility.onLoadInterstitialAd(this);
			interstitialAds.loadAd(adr);
			interstitialAds.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {}

				@Override
				public void onAdClosed() {
		        	MetricsUtility.onCloseInterstitialAd(ScanFilesActivity.this);
					showResults();
				}

	            
	            @Override
	            public void onAdLeftApplication() {
                    MetricsUtility.onLeftApplicationInterstitialAd(ScanFilesActivity.this);
	            	
	            }				
			});
			
		}	

		
	    /**
	     * FilesScanManager.OnActionListener Callback.
	     * Method called when a files scan is started, displays the ProgressWheel and hides the results
	     */
		@Override
		public void onScanStarted() {
			// Hides the results and back button while the wheel spins, so the user cannot leave
			// through the back button mid-scan.
			scanIsRunning = true;
			iv_btnback.setVisibility(View.GONE);
			llResults.setVisibility(View.GONE);
			llProgressWheel.setVisibility(View.VISIBLE);
			progressWheel.spin();	
		}

		
		/**
		 * FilesScanManager.OnActionListener Callback.
		 * Updates the scanned file name and the counters
		 */
		@Override
		public void onScanProgressUpdated(FilesScanManager.ScanFProgress progress) {
			// The file name is only refreshed when the count is a multiple of 16, for example at
			// 0, 16 and 32, while the counters update on every call.
			if(progress.filesCount%16==0)
				tvScanElement.setText(progress.fileName);
			String filesScanned = Integer.toString(progress.filesCount);
			String threatsFound = Integer.toString(progress.threatsFound);
			tvScannedOf.setText(filesScanned);
			tvThreats.setText(threatsFound);
		}

		
		/**
		 * FilesScanManager.OnActionListener Callback.
		 * Method called when the files scan has finished, updates the layout accordingly
		 */
		@Override
		public void onScanCompleted(FilesScanManager.Result result) {	
			scanIsRunning = false;
            // On failure the screen still shows the file count and the results panel, and the
            // error is shown in a toast.
            if (result.success) {
            	// A successful scan only logs its file list here; the screen shows counts, not
            	// names.
            	List<File> files = result.files;
            	Log.d("FILESCAN", "file: " + files.toString());
            } else {
            	String error = result.message;
            	Log.d("FILESCAN", "ERROR SCANNING "+error);
            	Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }	
			String filesScanned = Integer.toString(result.filesCount);
			tvScannedOf.setText(filesScanned);
			tvScanElement.setText("");
			progressWheel.stopSpinning();
			// When the ad is ready, showing the results waits for onAdClosed. Otherwise they are
			// shown now.
			if(interstitialAds.isLoaded()) {
				interstitialAds.show();
				MetricsUtility.onShowInterstitialAd(System.currentTimeMillis(), this);
			} else {
				showResults();
			}
			
		}	
		
}
