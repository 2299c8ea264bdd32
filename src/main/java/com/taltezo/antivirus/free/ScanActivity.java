/*
 * Runs one scan of the installed apps and shows its progress, then hands the result to the results
 * screen. The shared AppsScanManager reports back through the OnActionListener callbacks:
 * onScanStarted, onScanProgressUpdated and onScanCompleted. On completion the new status and scan
 * time are stored in AppPrefs. If an interstitial ad has loaded, the results screen opens only
 * after the ad is closed; otherwise it opens at once. scanIsRunning decides whether tapping the
 * meter starts a new scan and whether progress is drawn.
 */
package com.taltezo.antivirus.free;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltezo.antivirus.free.adapter.AppsListItem;
import com.taltezo.antivirus.free.helper.AppsScanManager;
import com.taltezo.antivirus.free.metrics.MetricsUtility;
import com.taltezo.antivirus.free.preferences.AppPrefs;
import com.db.circularcounter.CircularCounter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

@SuppressWarnings("deprecation")
public class ScanActivity extends Activity implements AppsScanManager.OnActionListener {

    /**
     * Extra keys for the intent sent to ScanResultsActivity: the blacklisted apps and the cache
     * byte count.
     */
    public static String EXTRA_BLACK_APPS_LIST = "AV_BLACK_APPS_LIST";
    public static String EXTRA_APPS_CACHE = "AV_APPS_CACHE";
    public static String EXTRA_ORIGIN = "ORIGIN";
    public static String ORIGIN_SCAN_NOTIF = "SCAN_NOTIF";
    public static String ORIGIN_APP_INSTALLED_NOTIF = "APP_INSTALLED_NOTIF";

    /**
     * Stays null until initAppsScan runs, which onCreate always does.
     */
    private AppsScanManager appsScanManager = null;

    /**
     * Empty until onScanCompleted replaces it with the scanned apps; jumpToResultsActivity filters
     * it.
     */
    private ArrayList<AppsListItem> appsList = new ArrayList<AppsListItem>();
    /**
     * Set true only by onScanStarted and false on completion or when back is pressed.
     */
    private boolean scanIsRunning = false;

    private InterstitialAd interstitialAds;
    private CircularCounter meter;
    private String[] colors;
    private LinearLayout mainLayout;
    private TextView tvStatus;
    private TextView tvStatusDesc;
    private ImageView ivStatus;

    private TextView tvScanElement;
    private TextView tvScannedOf;
    private TextView tvCacheTotal;
    private TextView tvThreats;

    private AppPrefs preferences;
    /**
     * Cache byte count from the last completed scan, kept so onAdClosed can still pass it to the
     * results screen.
     */
    private long mCacheCount;
    
    long userInteractionTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        MetricsUtility.onCreateMetrics(ScanActivity.this);

        setContentView(R.layout.activity_scan);
        preferences = AppPrefs.getInstance(ScanActivity.this);
        
        initBannerAds();

        initInterstitialAds();

        initLayout();

        // The field is always false on a new instance, so every creation of this screen starts a
        // scan.
        if (!scanIsRunning)
        {
            initAppsScan();
        }
    }
    
    @Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
		userInteractionTime = System.currentTimeMillis();
	}
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	MetricsUtility.onPauseMetrics(ScanActivity.this, userInteractionTime);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	MetricsUtility.onResumeMetrics(ScanActivity.this);
    }
    
    @Override
    public void onBackPressed()
    {
    	super.onBackPressed();
        // The scan threads are stopped after the back press has been handled.
        scanIsRunning = false;
        appsScanManager.killThreads();
        MetricsUtility.onBackPressedMetrics(ScanActivity.this);
    }
    
    private void initBannerAds ()
    {
    	AdView adView = (AdView) this.findViewById(R.id.scan_adView);
    	AdRequest adRequest = new AdRequest.Builder()
    	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice("BF1AAC523B45F7616AE099865B369F85")
        .build();
    	adView.loadAd(adRequest);
    	// The listener is attached after loadAd has been called.
    	adView.setAdListener(new AdListener() {
    		@Override
    		public void onAdLeftApplication()
    		{
    			MetricsUtility.onLeftApplicationBannerAd(ScanActivity.this);
    		}
    	});
    	
    }

    private void initLayout()
    {
        mainLayout = (LinearLayout) findViewById(R.id.scan_layout);
        ivStatus = (ImageView) findViewById(R.id.iv_status);
        tvStatus = (TextView) findViewById(R.id.tv_status_title);
        tvStatusDesc = (TextView) findViewById(R.id.tv_status_desc);

        // Same rule as the home screen: a long gap since the last scan raises the status to
        // warning unless it is already an error.
        if (preferences.getLongTimeSinceScan() && !"STATUS_ERROR".equals(preferences.getStatus()))
        {
            preferences.setStatus("STATUS_WARNING");
        }

        changeStatusLayout();

        // The colors array must hold at least four entries: indices 0 to 2 colour the rings and 3
        // the background. Color.parseColor throws IllegalArgumentException on a string it cannot
        // parse.
        colors = ScanActivity.this.getResources().getStringArray(R.array.colors);
        meter = (CircularCounter)findViewById(R.id.meter);

        meter.setFirstWidth(this.getResources().getDimension(R.dimen.first)).setFirstColor(Color.parseColor(colors[0]))
                .setSecondWidth(this.getResources().getDimension(R.dimen.second)).setSecondColor(Color.parseColor(colors[1]))
                .setThirdWidth(this.getResources().getDimension(R.dimen.third)).setThirdColor(Color.parseColor(colors[2]))
                .setBackgroundColor(Color.parseColor(colors[3]));
        
        // A tap starts a new scan only when none is running.
        meter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (!scanIsRunning)
                    initAppsScan();
            }
        });

        tvScanElement = (TextView) findViewById(R.id.tv_scanelement);
        tvScannedOf = (TextView) findViewById(R.id.tv_appsscannedof);
        tvCacheTotal = (TextView) findViewById(R.id.tv_appscachetotal);
        tvThreats = (TextView) findViewById(R.id.tv_threats);

        // Placeholder texts, shown until the first progress update arrives.
        tvScanElement.setText("");
        tvScannedOf.setText("-- / --");
        tvCacheTotal.setText("--");
        tvThreats.setText("");
    }

    private void initAppsScan()
    {
        // The listener is set before scanApps, so the scan's callbacks reach this instance.
        appsScanManager = AppsScanManager.getInstance(ScanActivity.this.getPackageManager(), this);
        appsScanManager.setOnActionListener(this);
        appsScanManager.scanApps();
    }

    private void resetProgressWheel()
    {
        if (meter != null)
        {
            meter.setValues(0, 0, 0);
        }
    }

    private void updateProgressWheel(int currentProgress, int total)
    {
        // Float division; for example 45 of 60 gives 0.75, so 75 percent, and the rings get 75,
        // 150 and 225. With 0 of 0 the ratio is NaN, and Math.round(NaN) returns 0.
        final float perc = ((float) currentProgress / total);
        final int progressInPercent = Math.round(perc * 100);

        // Values that arrive before onScanStarted has set scanIsRunning are not drawn.
        if (meter != null && scanIsRunning)
        {
            meter.setValues(progressInPercent, progressInPercent * 2, progressInPercent * 3);
        }
    }

    @SuppressWarnings("deprecation")
    private void changeStatusLayout()
    {
        // Same status rules as the home screen, but without the check-button icon.
        final String st = preferences.getStatus();
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        final Resources res = ScanActivity.this.getResources();

        if (st.equals("STATUS_OK"))
        {
            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
            ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_ok));
            tvStatus.setText(res.getString(R.string.status_ok));
            tvStatusDesc.setText(res.getString(R.string.no_threats_found));
        }
        else if (st.equals("STATUS_WARNING"))
        {
            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_warning));
            ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_warning));
            tvStatus.setText(res.getString(R.string.status_warning));

            // A warning with neither first run nor a long gap leaves the description text
            // unchanged.
            if (preferences.getFirstRun())
            {
                tvStatusDesc.setText(res.getString(R.string.never_scanned));
            }
            else if (preferences.getLongTimeSinceScan())
            {
                tvStatusDesc.setText(res.getString(R.string.long_time_since_last_scan));
            }
        }
        else
        {
            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_error));
            ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_threat));
            tvStatus.setText(res.getString(R.string.status_threat));
            tvStatusDesc.setText(res.getString(R.string.status_threats_found));
        }
    }

    /**
     * Only apps flagged as blacklisted are sent on, as a parcelable list. finish() removes this
     * screen, so back from the results does not return to the scan.
     */
    private void jumpToResultsActivity(long cacheCount)
    {
    	MetricsUtility.setActivityJump(true, ScanActivity.this);
        final Intent intent = new Intent().setClass(getBaseContext(), ScanResultsActivity.class);

        final ArrayList<AppsListItem> blackApps = new ArrayList<AppsListItem>();

        for (int i = 0; i < appsList.size(); i++)
        {
            final AppsListItem app = appsList.get(i);
            if (app.getIsBlackListedApp())
            {
                blackApps.add(app);
            }
        }

        intent.putParcelableArrayListExtra(EXTRA_BLACK_APPS_LIST, blackApps);
        intent.putExtra(EXTRA_APPS_CACHE, cacheCount);

        startActivity(intent);
        finish();
    }

    private void initInterstitialAds()
    {
        interstitialAds = new InterstitialAd(this);
        interstitialAds.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Test devices receive test ads.
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adRequestBuilder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");

        AdRequest adr = adRequestBuilder.build();
        // The load is counted before the request is sent, whether or not an ad arrives.
        MetricsUtility.onLoadInterstitialAd(ScanActivity.this);
        interstitialAds.loadAd(adr);

        interstitialAds.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }

            // When an ad was shown, this is the only path to the results screen; it uses the cache
            // count saved in onScanCompleted.
            @Override
            public void onAdClosed()
            {
            	MetricsUtility.onCloseInterstitialAd(ScanActivity.this);
                jumpToResultsActivity(mCacheCount);
            }
            
            @Override
            public void onAdLeftApplication()
            {
            	MetricsUtility.onLeftApplicationInterstitialAd(ScanActivity.this);
            }
        });
    }

    @Override
    public void onScanStarted(int appsCount)
    {
        scanIsRunning = true;
    }

    @Override
    public void onScanProgressUpdated(int current, int max, String currentPackageName, long cacheCount, int detectedThreats)
    {
        updateProgressWheel(current, max);
        tvScanElement.setText(currentPackageName);
        tvScannedOf.setText(Integer.toString(current) + " / " + Integer.toString(max));
        // Integer division truncates toward zero; for example 15,728,639 bytes divided by
        // 1,048,576 gives 14 MB.
        final int cacheUsedInMb = (int) (cacheCount / FileUtils.ONE_MB);
        tvCacheTotal.setText(Integer.toString(cacheUsedInMb) + " MB");
        tvThreats.setText(Integer.toString(detectedThreats));

        // Above 10 MB the text turns orange. Nothing resets the colour while this screen lives, so
        // it stays orange.
        if (cacheUsedInMb > 10)
        {
            tvCacheTotal.setTextColor(getResources().getColor(R.color.textorangecolor));
        }

        // The threat count turns light red once any threat is reported and stays red.
        if (detectedThreats > 0)
        {
            tvThreats.setTextColor(getResources().getColor(R.color.textlightredcolor));
        }
    }

    @Override
    public void onScanCompleted(ArrayList<AppsListItem> apps, long cacheCount, int detectedThreats)
    {
        appsList = apps;
        tvScanElement.setText("");
        mCacheCount = cacheCount;
        
        // The stored status now comes only from the threat count, which replaces any earlier
        // warning.
        if (detectedThreats > 0)
        {
            preferences.setStatus("STATUS_ERROR");
        }
        else
        {
            preferences.setStatus("STATUS_OK");
        }

        scanIsRunning = false;

        // If the ad is ready it is shown, and the jump happens later in onAdClosed. If it is not
        // ready, the results screen opens at once.
        if (interstitialAds.isLoaded())
        {
            interstitialAds.show();
            MetricsUtility.onShowInterstitialAd(System.currentTimeMillis(), ScanActivity.this);
        }
        else
        {
            jumpToResultsActivity(mCacheCount);
        }

        // finish() inside jumpToResultsActivity does not end this method, so the scan time is
        // still stored on both paths.
        preferences.setScanTime(System.currentTimeMillis());
    }

    @Override
    public void onCleanStarted()
    {
    }

    @Override
    public void onCleanCompleted(long cacheSize)
    {
        // The toast shows the freed cache size, formatted by the platform as a short
        // human-readable file size.
        Toast.makeText(this, getString(R.string.cache_cleaned) + " (" + Formatter.formatShortFileSize(this, cacheSize) + ")",
                Toast.LENGTH_LONG).show();
    }
}
