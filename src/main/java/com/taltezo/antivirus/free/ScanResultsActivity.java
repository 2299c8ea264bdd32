/*
 * Shows the results of an app scan: the flagged apps, with a list for uninstalling them, and the
 * total cache size, with a control to clean it. onCreate reads the app list and the cache byte
 * count from intent extras keyed by ScanActivity constants, keeps only apps whose icon can be
 * resolved, and builds the layout. Cache cleaning goes through the AppsScanManager from
 * getInstance, which reports back through onCleanStarted and onCleanCompleted. The background
 * follows the stored status, and the status becomes STATUS_OK once the list is or becomes empty.
 */
package com.taltezo.antivirus.free;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltezo.antivirus.free.adapter.AppsListItem;
import com.taltezo.antivirus.free.adapter.AppsUninstallListAdapter;
import com.taltezo.antivirus.free.helper.AppsScanManager;
import com.taltezo.antivirus.free.helper.ProgressWheel;
import com.taltezo.antivirus.free.metrics.MetricsUtility;
import com.taltezo.antivirus.free.preferences.AppPrefs;
import com.taltezo.antivirus.free.utils.Utils;
import com.taltezo.antivirus.free.utils.Vulnerability;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ScanResultsActivity extends Activity implements AppsScanManager.OnActionListener {

	private LinearLayout mainLayout, llScanResultsVulns, llDeleteCache;
	private ListView mListView;
	private TextView tvNoThreats, tvTotalcache;
	private ImageView ivDeleteCache, ivInfoVulns;
	private ProgressWheel pWheel;
	private AppPrefs preferences;
	private AppsUninstallListAdapter mAppsUninstallListAdapter = null;
	private AppsScanManager cacheManager;
	/**
	 * Set by onCleanStarted and cleared by onCleanCompleted. While it is set, taps on the clean
	 * control are ignored.
	 */
	private boolean isCleaning;
	/**
	 * Cache size in bytes from the intent, or 0 if the extra is absent. It is both shown in MB and
	 * passed to cleanCache.
	 */
	private long totalCache;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MetricsUtility.onCreateMetrics(this);
        setContentView(R.layout.activity_sresults);
        
        preferences = AppPrefs.getInstance(this); 

        /*
         * Reading the list of black apps to show in the results screen
         */
        ArrayList<AppsListItem> scannedBlackApps = getIntent().getParcelableArrayListExtra(ScanActivity.EXTRA_BLACK_APPS_LIST);
        totalCache = getIntent().getLongExtra(ScanActivity.EXTRA_APPS_CACHE, 0);
        
        ArrayList<AppsListItem> blackAppsList = new ArrayList<AppsListItem>();
        // scannedBlackApps must be present in the intent, otherwise size() fails on null. Apps whose
        // package cannot be resolved, for example ones already uninstalled, are dropped because
        // the icon lookup throws.
        for(int i = 0; i < scannedBlackApps.size(); i++) {
        	AppsListItem app = scannedBlackApps.get(i);
        	try {
				Drawable icon = getPackageManager().getApplicationIcon(app.getPackageName());
				app.setApplicationIcon(icon);
				blackAppsList.add(app);
			} catch (PackageManager.NameNotFoundException e) {
				//Do nothing
			}
        } 
        
        initBannerAds();
        initLayout(blackAppsList);
        // Runs before createBackButton. It is run again on every resume, so the vulnerabilities
        // section stays hidden after returning from another screen.
        checkIfNoVulnerabilities();
        createBackButton();
    }
    
    @Override
    protected void onResume(){
    	checkIfNoVulnerabilities();
    	// Takes the shared manager's callbacks back from any screen that used it meanwhile.
    	cacheManager.setOnActionListener(this);
    	super.onResume();
    }

    @Override
    protected void onDestroy() {
    	// The shared manager outlives this screen, so it lets go of it here.
    	cacheManager.setOnActionListener(null);
    	super.onDestroy();
    }
    
    
    private void initLayout(ArrayList<AppsListItem> blackApps) {
        mainLayout = (LinearLayout) this.findViewById(R.id.vulnerabilities_layout);
        // mainLayout must be bound first, because changeStatusLayout sets its background.
        changeStatusLayout();
        mListView = (ListView) findViewById(R.id.blackappsList);
        tvNoThreats = (TextView) findViewById(R.id.tv_nothreats);
        tvTotalcache = (TextView) findViewById(R.id.tv_totalcache);
        ivDeleteCache = (ImageView) findViewById(R.id.iv_deletecache);
        ivInfoVulns = (ImageView) findViewById(R.id.iv_vulnsinfo);
        llScanResultsVulns = (LinearLayout) findViewById(R.id.ll_scanresultsvulns);
        llScanResultsVulns.setVisibility(View.GONE);

        // The manager is created here, inside onCreate, so the click listener below and onResume
        // both find it set.
        initCacheManager();
        llDeleteCache = (LinearLayout) findViewById(R.id.ll_deletecache);
        llDeleteCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isCleaning) {
					cacheManager.cleanCache(totalCache);
				}
			}
        });
        
        llScanResultsVulns.setVisibility(View.GONE);
        
        // Integer division rounds down. For example, 5,767,168 bytes gives 5 MB, and anything
        // under 1 MB shows as 0 MB.
        int cacheUsedInMb = (int) (totalCache / FileUtils.ONE_MB);
        tvTotalcache.setText(Integer.toString(cacheUsedInMb)+ " MB");       
        
        ivInfoVulns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MetricsUtility.setActivityJump(true, ScanResultsActivity.this);
        	    Intent nextScreen = new Intent(ScanResultsActivity.this, VulnerabilitiesActivity.class);
                startActivity(nextScreen);
			}
        });

        if(blackApps.size()==0){
        	mListView.setVisibility(View.GONE);
        	tvNoThreats.setVisibility(View.VISIBLE);
        	// Flagged apps uninstalled before this screen opened leave no threat behind.
        	preferences.setStatus("STATUS_OK");
        	changeStatusLayout();
        } else {
        	tvNoThreats.setVisibility(View.GONE);
        	mListView.setVisibility(View.VISIBLE);
        	mAppsUninstallListAdapter = new AppsUninstallListAdapter(this);
        	// Whenever the adapter reports a change, the background is redrawn from the stored
        	// status. Once the count reaches 0, the status is set to STATUS_OK and the background
        	// is redrawn again.
        	mAppsUninstallListAdapter.registerDataSetObserver(new DataSetObserver() {
	            @Override
	            public void onChanged() {
	                super.onChanged();
	                changeStatusLayout();
	                if(mAppsUninstallListAdapter.getCount() == 0) {
	                   	preferences.setStatus("STATUS_OK");
	                	changeStatusLayout();
	                } 
	            }
	        });
	        mListView.setAdapter(mAppsUninstallListAdapter);
	        fillSuspiciousAppsList(blackApps);
	        changeStatusLayout();
        }
        // Bound last. Only the clean callbacks use it, and they follow a tap on the clean control
        // after onCreate has finished.
        pWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
    }
    
    
	/**
	 * Initialize Banner Ads structure
	 */
	private void initBannerAds() {
		AdView mAdView = (AdView) findViewById(R.id.scanresults_adView);
        AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	        .addTestDevice("BF1AAC523B45F7616AE099865B369F85")
	    	.build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
        	@Override
        	public void onAdLeftApplication() {
        		MetricsUtility.onLeftApplicationBannerAd(ScanResultsActivity.this);
        	}
        });
        
	}    
    
    private void initCacheManager() {
    	cacheManager = AppsScanManager.getInstance(getPackageManager(), this);
    	cacheManager.setOnActionListener(this);
    }
    
    private void fillSuspiciousAppsList(ArrayList<AppsListItem> apps) {        
        // Sorts the list in place by package name, ignoring case. For example, "com.zeta" comes
        // before "org.alpha", and "Com.b" comes before "com.c".
        Collections.sort(apps, new AppNameComparator());
        mAppsUninstallListAdapter.setItems(apps);
    }
    
    private void changeStatusLayout() {
		// Only the background changes here: STATUS_OK and STATUS_WARNING have their own drawables,
		// and any other value uses the error one.
		String st = preferences.getStatus();
		mainLayout.setBackgroundColor(Color.TRANSPARENT);
        Resources res = getResources();
		if(st.equals("STATUS_OK")) {
		    mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
		} else if(st.equals("STATUS_WARNING")) {
			mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_warning));
		} else {
		    mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_error));
		}
    }
    
    /**
     * These scan callbacks do nothing, because this screen only reacts to cleaning.
     */
    @Override
	public void onScanStarted(int appsCount) {}

	@Override
	public void onScanProgressUpdated(int current, int max, String currentPckName,
			long cacheCount, int detectedThreats) {}

	@Override
	public void onScanCompleted(ArrayList<AppsListItem> apps, long cacheSize, int detectedThreats) {}

	@Override
	public void onCleanStarted() {
		isCleaning = true;
		llDeleteCache.setVisibility(View.GONE);
		pWheel.setVisibility(View.VISIBLE);
		pWheel.spin();
	}

	@Override
	public void onCleanCompleted(long cacheSize) {
		// Swaps the wheel back for the clean control, hides its icon, and replaces the MB figure
		// with the cleaned message at 16 sp.
		pWheel.setVisibility(View.GONE);
		llDeleteCache.setVisibility(View.VISIBLE);
		ivDeleteCache.setVisibility(View.GONE);
		tvTotalcache.setTextSize(16);
		tvTotalcache.setText(getResources().getString(R.string.cache_is_cleaned));		
		pWheel.stopSpinning();
		isCleaning = false;
	}	
    
	/**
	 * Loads the vulnerability list for the device's API level from internal storage and counts how
	 * many AppPrefs marks as fixed. In every case it then hides the vulnerabilities section and
	 * returns true.
	 */
	private boolean checkIfNoVulnerabilities() {
		List<Vulnerability> vulnerabilities = Utils.loadVulnerabilitiesFromInternalStorage(this, "vulnerabilities.xml", Build.VERSION.SDK_INT);
		
		int vulnsDetected = 0;
		int vulnsFixed = 0;

		for(int i = 0; i < vulnerabilities.size();i++) {
			Vulnerability vuln = vulnerabilities.get(i);
			vulnsDetected++;
			if(AppPrefs.isVulnerabilityFixed(this, vuln.getTitle())) {
				vulnsFixed++;
			}
		}
		
		llScanResultsVulns.setVisibility(View.GONE);
		return true;
	}	
    
    private void createBackButton() {
    	mainLayout = (LinearLayout) this.findViewById(R.id.vulnerabilities_layout);
        Button btn_back = (Button) findViewById(R.id.btn_back);
        // Adds a grey shadow with a radius of 5 and no offset to the button text.
        btn_back.setShadowLayer(5, 0, 0, Color.parseColor("#A8A8A8"));
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Marks the move as an in-app jump for metrics and then takes the normal back
            	// path.
            	MetricsUtility.setActivityJump(true, ScanResultsActivity.this);
            	ScanResultsActivity.this.onBackPressed();
             }
        });

    }
    
    /**
     * Orders apps by package name rather than label, case-insensitively.
     */
    private class AppNameComparator implements Comparator<AppsListItem> {
    	@Override
    	public int compare(AppsListItem lhs, AppsListItem rhs) {
    		return lhs.getPackageName().compareToIgnoreCase(rhs.getPackageName());
    	}
    }
}
