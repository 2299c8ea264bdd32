/*
 * Shows the device's protection state on the home screen and lets the user start a scan or open
 * the other screens. The state comes from the status string kept in AppPrefs. "STATUS_OK" is drawn
 * as normal, "STATUS_WARNING" as a warning, and any other value as threats found. onCreate first
 * makes sure the scan data files exist, then works out and paints the status, then wires the
 * buttons, sends an analytics view and schedules the hourly update broadcast. layoutStatus records
 * what is currently painted, so onResume repaints only when another screen, such as ScanActivity,
 * has stored a different status.
 */
package com.taltezo.antivirus.free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltezo.antivirus.free.av.receivers.UpdateNotificationReceiver;
import com.taltezo.antivirus.free.metrics.MetricsUtility;
import com.taltezo.antivirus.free.preferences.AppPrefs;
import com.taltezo.antivirus.free.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity {

    private ImageView ivStatus;
    private TextView tvStatus;
    private TextView tvStatusDesc;
    private TextView tvLastScan;
    private TextView tvVirusDB;

    private ImageView ivMenu, ivScanBtn, ivButtonStatus;
    private Animation zoomInOut;

    private LinearLayout mainLayout;
    private AppPrefs preferences;
    /**
     * The status string last painted. refreshStatusLayout compares the stored status against it to
     * decide whether the background, icons and texts must be redrawn.
     */
    private String layoutStatus;
    /**
     * Set on the first tap of the check button and cleared in onResume, so further taps made
     * before this screen leaves cannot start several ScanActivity instances.
     */
    private boolean isScanClicked;
    
    /**
     * Stays 0 until the first touch. onPause hands the latest value to MetricsUtility.
     */
    long userInteractionTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MetricsUtility.onCreateMetrics(MainActivity.this);

        setContentView(R.layout.activity_main);

        preferences = AppPrefs.getInstance(MainActivity.this);
        // Only a starting value: changeStatusLayout, called from initLayout, overwrites it with
        // the branch it actually paints.
        layoutStatus = "STATUS_OK";
        isScanClicked = false;

        // Runs before initLayout, so the data files are copied into internal storage before
        // anything else on this screen is set up.
        checkScanFiles();
        initLayout();
        initButtons();
        
        configureAnalytics();
        //Update notifications
        startRepeatingNotification();
    }
    
    @Override
    public void onUserInteraction()
    {
    	userInteractionTime = System.currentTimeMillis();
    	super.onUserInteraction();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	MetricsUtility.onPauseMetrics(MainActivity.this, userInteractionTime);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	// Clearing the flag here re-enables the check button when the user comes back, for example
    	// from ScanActivity.
    	isScanClicked = false;
    	
    	MetricsUtility.onResumeMetrics(MainActivity.this);
    	
    	//Refresh icons, text and view
    	refreshStatusLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_scansdcard:
            	// Every navigation path calls setActivityJump(true, ...) before starting its
            	// screen; a new menu entry should do the same.
            	MetricsUtility.setActivityJump(true, MainActivity.this);
                Intent nextScreen = new Intent(MainActivity.this, ScanFilesActivity.class);
                startActivity(nextScreen);
                return true;

            case R.id.menu_rateus:
            	MetricsUtility.setActivityJump(true, MainActivity.this);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                    AppPrefs.saveRatedApp(this, true);
                } catch (ActivityNotFoundException e) {
                    // No app store: nothing opens and the app stays unrated.
                }
                return true;

            case R.id.menu_settings:
            	MetricsUtility.setActivityJump(true, MainActivity.this);
                // nextScreen reuses the variable declared in the first case, because all cases of
                // a switch share one scope.
                nextScreen = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(nextScreen);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initLayout()
    {
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);

        ivStatus = (ImageView) findViewById(R.id.iv_status);
        tvStatus = (TextView) findViewById(R.id.tv_status_title);
        tvStatusDesc = (TextView) findViewById(R.id.tv_status_desc);
        ivButtonStatus = (ImageView) findViewById(R.id.img_check);
        tvLastScan = (TextView) findViewById(R.id.tv_lastscan);
        tvVirusDB = (TextView) findViewById(R.id.tv_virusdb);
        tvLastScan.setText("");
        // The text is the localized label, one space, then the stored database version.
        tvVirusDB.setText(MainActivity.this.getResources().getString(R.string.virus_database) + " " + AppPrefs.getVirusDBVersion(MainActivity.this));

        // Read once into a local, because the preference is cleared at the end of this method
        // while changeStatusLayout still needs the first-run text.
        final boolean firstRun = preferences.getFirstRun();
        if (firstRun)
        {
            preferences.setStatus("STATUS_WARNING");
        }

        // A long gap since the last scan raises the status to warning, but an error status is
        // never downgraded here.
        if (preferences.getLongTimeSinceScan() && !"STATUS_ERROR".equals(preferences.getStatus()))
        {
            preferences.setStatus("STATUS_WARNING");
        }

        // A scan time of 0 means no scan has been recorded, so the label keeps the empty text set
        // above.
        if (preferences.getScanTime() != 0)
        {
            final Resources res = MainActivity.this.getResources();
            // The pattern gives day, month and four-digit year, with two-digit day and month
            // joined by dashes.
            final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date date = new Date(preferences.getScanTime());
            tvLastScan.setText(res.getString(R.string.last_scanned_on) + " " + sdf.format(date));
        }

        changeStatusLayout();
        // Cleared only after the layout has shown the first-run text.
        if (firstRun)
        {
            preferences.setFirstRun(false);
        }
    }

    /**
     * If any of the three files is missing, the FileNotFoundException skips the remaining checks
     * and all assets are copied again.
     */
    private void checkScanFiles()
    {
        try
        {
            // Each file is opened in the app's internal storage and closed at once, so only its
            // presence is checked. A missing file raises FileNotFoundException, which the
            // IOException catch covers.
            openFileInput("blacklist_apps.xml").close();
            openFileInput("blacklist_files.xml").close();
            openFileInput("vulnerabilities.xml").close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.d("tag", "File not found");
            Utils.copyAssets(MainActivity.this);
        }
    }

    @SuppressWarnings("deprecation")
    private void changeStatusLayout()
    {
        // Only exact "STATUS_OK" and "STATUS_WARNING" have their own branches; every other string
        // falls through to the threat look.
        final String st = preferences.getStatus();
        // The background colour is cleared before each branch sets its drawable.
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        final Resources res = MainActivity.this.getResources();

        if (st.equals("STATUS_OK"))
        {
            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
            ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_ok));
            ivButtonStatus.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector));
            tvStatus.setText(res.getString(R.string.status_ok));
            tvStatusDesc.setText(res.getString(R.string.no_threats_found));
            layoutStatus = "STATUS_OK";
        }
        else if (st.equals("STATUS_WARNING"))
        {
            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_warning));
            ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_warning));
            ivButtonStatus.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector_warning));
            tvStatus.setText(res.getString(R.string.status_warning));

            // If neither first run nor a long gap applies, the description keeps whatever text it
            // already had.
            if (preferences.getFirstRun())
            {
                tvStatusDesc.setText(res.getString(R.string.never_scanned));
            }
            else if (preferences.getLongTimeSinceScan())
            {
                tvStatusDesc.setText(res.getString(R.string.long_time_since_last_scan));
            }

            layoutStatus = "STATUS_WARNING";
        }
        else
        {
            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_error));
            ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_threat));
            ivButtonStatus.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector_error));
            tvStatus.setText(res.getString(R.string.status_threat));
            tvStatusDesc.setText(res.getString(R.string.status_threats_found));
            // Records "STATUS_ERROR" whatever string actually led into this branch.
            layoutStatus = "STATUS_ERROR";
        }
    }
    
    /**
     * The database version and last-scan date are refreshed on every call. The status visuals are
     * redrawn only when the stored status differs from layoutStatus. Unlike changeStatusLayout,
     * this method stores the raw status string, so an unknown value is kept as-is for the next
     * comparison.
     */
    @SuppressWarnings("deprecation")
	private void refreshStatusLayout() {
    	tvVirusDB.setText(MainActivity.this.getResources().getString(R.string.virus_database) + " " + AppPrefs.getVirusDBVersion(MainActivity.this));
        // With no recorded scan, the last-scan label keeps its previous text.
        if (preferences.getScanTime() != 0)
        {
            tvLastScan.setText(getResources().getString(R.string.last_scanned_on) + " " + new SimpleDateFormat("dd-MM-yyyy").format(new Date(preferences.getScanTime())));
        }
        final String st = preferences.getStatus();
        // Example: the screen painted "STATUS_WARNING", then a scan stored "STATUS_OK". On resume
        // the strings differ, so the screen is repainted with the normal background and the
        // no-threats text.
        if(!layoutStatus.equals(st)) {
            layoutStatus = st;
	        mainLayout.setBackgroundColor(Color.TRANSPARENT);
	        final Resources res = MainActivity.this.getResources();
	        if (st.equals("STATUS_OK"))
	        {
	            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_normal));
	            ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_ok));
	            ivButtonStatus.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector));
	            tvStatus.setText(res.getString(R.string.status_ok));
	            tvStatusDesc.setText(res.getString(R.string.no_threats_found));
	        }
	        else if (st.equals("STATUS_WARNING"))
	        {
	            mainLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_warning));
	            ivStatus.setImageDrawable(res.getDrawable(R.drawable.ic_status_warning));
	            ivButtonStatus.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector_warning));
	            tvStatus.setText(res.getString(R.string.status_warning));
	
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
	            ivButtonStatus.setImageDrawable(res.getDrawable(R.drawable.btn_check_hw_selector_error));
	            tvStatus.setText(res.getString(R.string.status_threat));
	            tvStatusDesc.setText(res.getString(R.string.status_threats_found));
	        }
        }
    }

    private void initButtons() {
		LinearLayout btnCheckDevice = (LinearLayout) findViewById(R.id.btn_check_device);
        btnCheckDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
            	if (!isScanClicked)
            	{
            		isScanClicked = true;
            		MetricsUtility.setActivityJump(true, MainActivity.this);
                    Intent nextScreen = new Intent(MainActivity.this, ScanActivity.class);
                    startActivity(nextScreen);
            	}
            }
        });
        
        // This is the same view as ivButtonStatus from initLayout. The scale animation from
        // scale_up_down is started once, when the buttons are wired.
        ivScanBtn = (ImageView) findViewById(R.id.img_check);
        zoomInOut = AnimationUtils.loadAnimation(this, R.anim.scale_up_down);
        ivScanBtn.startAnimation(zoomInOut);

        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        // The menu icon opens the options menu inflated in onCreateOptionsMenu.
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });
    }
    
    /**
     * A new tracker is built on every onCreate, and one app-view hit for the main screen is sent
     * each time.
     */
    private void configureAnalytics() {
    	GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
    	Tracker t = analytics.newTracker(getResources().getString(R.string.analytics_tracking_id));
    	t.setScreenName("Main screen");
    	t.send(new HitBuilders.AppViewBuilder().build());
    }
    
    /**
     * The alarm is created on every onCreate. AlarmManager cancels an earlier alarm for the same
     * PendingIntent, so repeated launches keep a single schedule. The first broadcast is due now,
     * then about once an hour; RTC alarms do not wake a sleeping device.
     */
    private void startRepeatingNotification() {
    	Intent myIntent = new Intent(MainActivity.this , UpdateNotificationReceiver.class);
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, myIntent, 0);
    	AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
    	long notifyTimeInterval = AlarmManager.INTERVAL_HOUR;
    	alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), notifyTimeInterval, pendingIntent);
    }
}
