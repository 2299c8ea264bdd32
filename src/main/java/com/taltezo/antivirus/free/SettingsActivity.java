/*
 * Settings screen built from R.xml.preferences that keeps the summaries of the notification toggle
 * and the notification interval matched to their stored values. onCreate sets the first summaries
 * from the default shared preferences, and onSharedPreferenceChanged updates them after each edit
 * once it has been registered. It also sends a screen-view hit to Google Analytics and reports
 * lifecycle events to MetricsUtility, passing the last interaction time on pause.
 */
package com.taltezo.antivirus.free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.taltezo.antivirus.free.metrics.MetricsUtility;
import com.taltezo.antivirus.free.preferences.AppPrefs;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingsActivity extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * These keys must match those in R.xml.preferences, because the summary code looks preferences
	 * up by them and calls setSummary on the result without a check.
	 */
	public static final String KEY_PREF_INSTALL_CHECK = "pref_installCheck";
	public static final String KEY_PREF_NOTIFS = "pref_notification";
	public static final String KEY_PREF_NOTIFS_INTERVAL = "pref_notificationInterval";
    long userInteractionTime = 0;

	@Override
    public void onCreate(Bundle savedInstanceState) {         
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        //get the preferences file
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        MetricsUtility.onCreateMetrics(this);
        configureAnalytics();
        
        //a listener to be notified when a preference changed
        SharedPreferences.OnSharedPreferenceChangeListener sharedPreferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key) {
            }
        };
            sharedPref.registerOnSharedPreferenceChangeListener(sharedPreferencesListener);
            
            Preference notificationsPref = findPreference(KEY_PREF_NOTIFS);
            // Defaults to true when nothing is stored yet, so on first launch the summary reads as
            // enabled.
            if(sharedPref.getBoolean(KEY_PREF_NOTIFS, true)) {
            	notificationsPref.setSummary(getString(R.string.pref_notif_summ_enabled));
            } else {
            	notificationsPref.setSummary(getString(R.string.pref_notif_summ_disabled));
            }
            
            Preference notificationsIntervalPref = findPreference(KEY_PREF_NOTIFS_INTERVAL);
            // The interval summary shows the stored string as it is, and is empty when no value
            // has been saved.
            notificationsIntervalPref.setSummary(sharedPref.getString(KEY_PREF_NOTIFS_INTERVAL, ""));            

    }
	
	@Override
	public void onUserInteraction() {
	    // Records the time before the framework's handling runs.
	    userInteractionTime = System.currentTimeMillis();
	    super.onUserInteraction();
	}

	
	@Override
	public void onPause() {
		super.onPause();
		MetricsUtility.onPauseMetrics(this, userInteractionTime);
    	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}	
	
	
	@Override
	public void onResume() {
    	super.onResume();
    	MetricsUtility.onResumeMetrics(this);
    	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}		
	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the notification toggle and interval keys update a summary; any other key, such as
		// the install check, is ignored.
		if(key.equals(KEY_PREF_NOTIFS)) {
			Preference notificationsPref = findPreference(key);
			if(sharedPreferences.getBoolean(key, true)) {
				notificationsPref.setSummary(getString(R.string.pref_notif_summ_enabled));
			} else {
				notificationsPref.setSummary(getString(R.string.pref_notif_summ_disabled));
			}
		} else if (key.equals(KEY_PREF_NOTIFS_INTERVAL)) {
			Preference notificationsPref = findPreference(key);
			notificationsPref.setSummary(sharedPreferences.getString(key, ""));
		}
	}	
    
	private void configureAnalytics() {
        AppPrefs.getInstance(this);
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // The tracker id comes from resources, and the screen name set below labels the single hit
        // sent for each creation of this screen.
        Tracker t = analytics.newTracker(getResources().getString(R.string.analytics_tracking_id));
        String path = "SettingsActivity screen";
        t.setScreenName(path);
        t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	
}
