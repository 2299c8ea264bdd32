/*
 * Shows a branded splash screen and then opens MainActivity, either when a full-screen ad is
 * closed or after a five-second timer. onCreate starts the ad request and the timer together, and
 * whichever path runs first decides the hand-off. The ad listener shows the ad as soon as it loads
 * and marks adShown. The timer checks that flag so it does not open the main screen underneath a
 * visible ad. Closing the ad cancels the pending timer before jumping, so the main screen is
 * opened once.
 */
package com.taltezo.antivirus.free;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.taltezo.antivirus.free.metrics.MetricsUtility;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashScreenActivity extends FragmentActivity {
    private TextView tv_titletop, tv_titlebottom, tv_descriptionbottom;
    private Handler handler;
    /**
     * Set once an ad is actually displayed; the timer reads it so it stands aside while the ad is
     * on screen.
     */
    private boolean adShown = false;
	
	// ADS
	private InterstitialAd fullScreenAd;
	private AdRequest fullScreenRequest;
	
	public void initInterstitial()
	{
		fullScreenAd = new InterstitialAd(this);
		fullScreenAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
		
		fullScreenRequest = new AdRequest.Builder().build();
		fullScreenAd.loadAd(fullScreenRequest);
		
		fullScreenAd.setAdListener(new AdListener() {
			public void onAdLoaded(){
				showInterstitial();
			}
			
			public void onAdClosed() {
				// handler is null only if the ad closes before goNext has created it.
				if(handler != null)
				{
					handler.removeCallbacksAndMessages(null);
				}
				
		    	 jump();
			}
		});
	}
	
	public void showInterstitial() {
		// An ad that loads after the timer has already opened the main screen is not shown.
		if(fullScreenAd.isLoaded() && !isFinishing())
		{
			fullScreenAd.show();
			adShown = true;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_splash); 
	    
	    initInterstitial();
	    
	    tv_titletop = (TextView) findViewById(R.id.tv_app_title_top);
	    tv_titlebottom = (TextView) findViewById(R.id.tv_app_title_bottom);
	    tv_descriptionbottom = (TextView) findViewById(R.id.tv_splash_description);
	    
	    Typeface rwbFont = Typeface.createFromAsset(getAssets(), "fonts/rockwell_bold.ttf");
		tv_titletop.setTypeface(rwbFont, Typeface.BOLD);
		tv_titlebottom.setTypeface(rwbFont, Typeface.NORMAL);
		
		Typeface rwFontRegular = Typeface.createFromAsset(getAssets(), "fonts/rockwell_regular.ttf");
		tv_descriptionbottom.setTypeface(rwFontRegular, Typeface.NORMAL);
	    
	    MetricsUtility.createMetrics(this);
	    
	    goNext();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash screen left before its timer ran opens nothing later.
		handler.removeCallbacksAndMessages(null);
	}
	
	private void jump() {
		MetricsUtility.setActivityJump(true,this);
	    Intent myIntent = new Intent(SplashScreenActivity.this,MainActivity.class);
	    // finish() below removes the splash from the back stack, so Back from the main screen does
	    // not return here.
	    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(myIntent);
	    
		// Slide animation
        overridePendingTransition(R.anim.slide_in_left, R.anim.push_left_out);
        
	    finish();
	}
	
	private void goNext() {
		handler = new Handler(); 
		
	    handler.postDelayed(new Runnable() { 	
	         @Override 
	         public void run() {
	        	 // Jumps only when no ad is waiting or on screen; if an ad loaded, its close
	        	 // callback performs the jump instead.
	        	 if(!fullScreenAd.isLoaded() && !adShown)
	        	 {
		        	 jump();
	        	 }
	         } 
	    }, 5000);
		
	}
}
