/*
 * Lists the stored vulnerability entries that are not yet marked fixed, each as a generated card
 * with a title, a description and a defend button, and shows a placeholder when none remain.
 * onCreate finds the two container layouts, builds the cards, then appends a back button so it
 * sits below them. Pressing a card's button records its title as fixed in AppPrefs, rechecks the
 * placeholder and opens a dialog that hides the card when closed. If the app has not been rated,
 * that dialog turns into a rate, share or decline prompt. Fixed state lives in AppPrefs, so
 * reopening the screen leaves fixed entries out.
 */
package com.taltezo.antivirus.free;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.widget.SweetAlertDialog;

import com.taltezo.antivirus.free.metrics.MetricsUtility;
import com.taltezo.antivirus.free.preferences.AppPrefs;
import com.taltezo.antivirus.free.utils.Utils;
import com.taltezo.antivirus.free.utils.Vulnerability;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

public class VulnerabilitiesActivity extends Activity {
	private LinearLayout mainLayout;
	/**
	 * Placeholder shown only while every stored entry is marked fixed; checkIfNoVulnerabilities
	 * sets its visibility.
	 */
	private LinearLayout novulnLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MetricsUtility.onCreateMetrics(this);
		
		setContentView(R.layout.activity_vulnerabilities_dynamic); 
		
		// The containers must be looked up before any card or the placeholder is touched; the back
		// button is added last so it follows the cards.
		initMainLayout();
		loadVulnerabilities();
		createBackButton();
	}
	
	private void loadVulnerabilities()
	{
		// The device's API level is passed along with the file name; the returned list is the one
		// iterated to build cards.
		List<Vulnerability> vulnerabilities = Utils.loadVulnerabilitiesFromInternalStorage(this, "vulnerabilities.xml", Build.VERSION.SDK_INT);
		
		initDynamicLayout(vulnerabilities);
	}
	
	private void initMainLayout()
	{
		mainLayout = (LinearLayout) findViewById(R.id.vulnerabilities_layout);
		
		novulnLayout = (LinearLayout) findViewById(R.id.ll_novulnerabilities);
	}
	
	private void initDynamicLayout(List<Vulnerability> vulnerabilities)
	{
		// Also sets the placeholder's visibility; when it returns true nothing more is built,
		// including for an empty list, where 0 fixed of 0 counts as all fixed.
		boolean novuln = checkIfNoVulnerabilities();
		
		if(!novuln)
		{
			// Base ids for the generated buttons and layouts
			int button_id_offset = 1001;
			int layout_id_offset = 2001;
			
			for(int i=0; i < vulnerabilities.size(); i++)
			{
					
				Vulnerability vuln = vulnerabilities.get(i);
					
				Log.d("PREFS","Vulnerability title: " + vuln.getTitle());
				
				if(AppPrefs.isVulnerabilityFixed(this, vuln.getTitle()))
					continue;
				
				// Only if the vulnerability is not fixed, add it on view
				final int llId = layout_id_offset + i;
				final int btnId = button_id_offset + i;
				
				mainLayout.addView(createVulnerabilityView(btnId, llId, vuln.getTitle(), vuln.getDescription()));

				// The lookup works only because the card was attached to mainLayout on the line
				// before.
				Button btn  = (Button)findViewById(btnId);
				final VulnerabilitiesActivity activity = this;
				
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						launchRateDialog(llId);
						// Saved before the dialog is answered, so the entry stays out of the list
						// on the next visit however the dialog ends.
						AppPrefs.saveFixedVulnerability(activity, vuln.getTitle());
						// Called for its side effect: after the last open entry is fixed it makes
						// the placeholder visible, while the card itself stays until the dialog
						// hides it.
						checkIfNoVulnerabilities();
					}
				});
			}
		}
	}
	
	private boolean checkIfNoVulnerabilities()
	{
		boolean novuln = false;
		
		// Reloads the list rather than reusing the caller's, so it reflects the preference just
		// saved by a button press.
		List<Vulnerability> vulnerabilities = Utils.loadVulnerabilitiesFromInternalStorage(this, "vulnerabilities.xml", Build.VERSION.SDK_INT);
		
		int vulnerabilitiesCount = 0;
		int vulnerabilitiesFixed = 0;
		
		for(int i=0; i < vulnerabilities.size(); i++)
		{
				
			Vulnerability vuln = vulnerabilities.get(i);
				
			vulnerabilitiesCount++;
			
			if(AppPrefs.isVulnerabilityFixed(this, vuln.getTitle()))
			{
				vulnerabilitiesFixed++;
			}
		}
		
		// An empty list gives 0 == 0 here, so the placeholder also shows when nothing was loaded.
		if(vulnerabilitiesCount == vulnerabilitiesFixed)
		{
			novulnLayout.setVisibility(View.VISIBLE);
			novuln = true;
		}
		else
		{
			novulnLayout.setVisibility(View.GONE);
		}
		
		return novuln;
	}
	
	private int dpToPx(int dp)
	{
	    // Converts density-independent pixels to pixels for this screen, dropping any fraction: 10
	    // dp at density 1.5 gives 15 px.
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * Builds one card: a vertical layout holding a centered row with an alert icon and the title,
	 * then the description text, then the full-width button. The card gets layout_id and the
	 * button gets button_id, the ids that initDynamicLayout and launchRateDialog later use to find
	 * them.
	 */
	private LinearLayout createVulnerabilityView(int button_id, int layout_id, String title, String desc)
	{
		LinearLayout ll_vulnerability1 = new LinearLayout(this);
    	ll_vulnerability1.setBackgroundResource(R.drawable.layout_bg_vulnerabilities);
    	ll_vulnerability1.setGravity(Gravity.BOTTOM);
    	ll_vulnerability1.setOrientation(LinearLayout.VERTICAL);
    	ll_vulnerability1.setId(layout_id);
    			
    	LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	
    	params1.leftMargin = dpToPx(10);
    	params1.rightMargin = dpToPx(10);
    	params1.topMargin = dpToPx(5);
    	params1.bottomMargin = dpToPx(10);
    	
    	ll_vulnerability1.setLayoutParams(params1);
    	
    	LinearLayout ll_vulnerability_title1 = new LinearLayout(this);
    	ll_vulnerability_title1.setGravity(Gravity.CENTER_HORIZONTAL);
    	ll_vulnerability_title1.setOrientation(LinearLayout.HORIZONTAL);
    	LinearLayout.LayoutParams titleparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	ll_vulnerability_title1.setLayoutParams(titleparams1);
    	
    	ImageView img_alert1 = new ImageView(this);
    	img_alert1.setId(R.id.img_alert1);
    	img_alert1.setImageResource(R.drawable.ic_dialog_alert_holo_dark);
    	// The icon is a fixed 32 dp square, matching the 32 dp height of the title beside it so
    	// both line up in the row.
    	LinearLayout.LayoutParams alertparams1 = new LinearLayout.LayoutParams(dpToPx(32),dpToPx(32));
    	alertparams1.gravity = Gravity.CENTER;
    	img_alert1.setLayoutParams(alertparams1);
    	ll_vulnerability_title1.addView(img_alert1);
    			
    	TextView tv_vulnerability_title1 = new TextView(this);
    	tv_vulnerability_title1.setId(R.id.tv_vulnerability_title1);
    	tv_vulnerability_title1.setGravity(Gravity.CENTER_VERTICAL);
    	tv_vulnerability_title1.setText(title);
    	tv_vulnerability_title1.setTextColor(getResources().getColor(R.color.textwhitecolor));
    	tv_vulnerability_title1.setTextSize(14);
    	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(32));
    	tv_vulnerability_title1.setLayoutParams(params2);
    	ll_vulnerability_title1.addView(tv_vulnerability_title1);
    			
    	ll_vulnerability1.addView(ll_vulnerability_title1);
    			
    	TextView tv_vulnerability_desc1 = new TextView(this);
    	tv_vulnerability_desc1.setId(R.id.tv_vulnerability_desc1);
    	tv_vulnerability_desc1.setText(desc);
    	tv_vulnerability_desc1.setTextColor(getResources().getColor(R.color.textwhitecolor));
    	tv_vulnerability_desc1.setTextSize(12);
    	LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	params3.leftMargin = dpToPx(20);
    	params3.rightMargin = dpToPx(20);
    	params3.topMargin = dpToPx(5);
    	params3.bottomMargin = dpToPx(5);	    	
    	tv_vulnerability_desc1.setLayoutParams(params3);
    	ll_vulnerability1.addView(tv_vulnerability_desc1);
    			
    	Button btn_vulnerability_fix1 = new Button(this);		
    	btn_vulnerability_fix1.setId(button_id);
    	btn_vulnerability_fix1.setBackgroundResource(R.drawable.btn_vulnfix_shape);
    	btn_vulnerability_fix1.setShadowLayer(5, 0, 0, Color.parseColor("#A8A8A8"));
    	btn_vulnerability_fix1.setText(getResources().getString(R.string.defend));
    	btn_vulnerability_fix1.setTextColor(Color.WHITE);
    	btn_vulnerability_fix1.setTextSize(24);
			
    	LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40));
    	params4.gravity = Gravity.BOTTOM;
    	params4.bottomMargin = dpToPx(5);
    	params4.leftMargin = dpToPx(10);
    	params4.rightMargin = dpToPx(10);
    	params4.topMargin = dpToPx(8);
			
    	btn_vulnerability_fix1.setLayoutParams(params4);
    	ll_vulnerability1.addView(btn_vulnerability_fix1);
    	
    	return ll_vulnerability1;
	}
	
	/**
	 * Builds a full-width button styled like the card buttons, inside its own wrapper layout
	 * appended to the end of mainLayout.
	 */
	private void createBackButton()
	{
		LinearLayout ll_backbutton = new LinearLayout(this);
    	ll_backbutton.setGravity(Gravity.BOTTOM);
    	ll_backbutton.setOrientation(LinearLayout.VERTICAL);
    			
    	LinearLayout.LayoutParams paramsbutton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	
    	paramsbutton.leftMargin = dpToPx(10);
    	paramsbutton.rightMargin = dpToPx(10);
    	paramsbutton.topMargin = dpToPx(10);
    	paramsbutton.bottomMargin = dpToPx(10);
    	
    	ll_backbutton.setLayoutParams(paramsbutton);
		
		Button btn_back = new Button(this);
    	btn_back.setBackgroundResource(R.drawable.btn_vulnfix_shape);
    	btn_back.setShadowLayer(5, 0, 0, Color.parseColor("#A8A8A8"));
    	btn_back.setText(getResources().getString(R.string.back));
    	btn_back.setTextColor(Color.WHITE);
    	btn_back.setTextSize(24);
    	
    	btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records the jump with MetricsUtility before leaving, as the splash screen does
				// when it opens the main screen.
				MetricsUtility.setActivityJump(true, VulnerabilitiesActivity.this);
				onBackPressed();
			}
		});
			
    	LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(40));
    	params1.gravity = Gravity.BOTTOM;
    	params1.bottomMargin = dpToPx(5);
    	params1.leftMargin = dpToPx(10);
    	params1.rightMargin = dpToPx(10);
    	params1.topMargin = dpToPx(8);
			
    	btn_back.setLayoutParams(params1);
    	ll_backbutton.addView(btn_back);
    	
    	mainLayout.addView(ll_backbutton);
	}
	
	/**
	 * Finds the card by its generated id up front, so every closing path of the dialog can hide
	 * that same card.
	 */
	private void launchRateDialog(final int ll_id)
	{
		final LinearLayout ll = (LinearLayout) findViewById(ll_id);
		
		final VulnerabilitiesActivity activity = this;
		
		new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
		.setTitleText(getString(R.string.success))
				.setContentText(getString(R.string.app_short_name) + " " + getString(R.string.successfully_fixed))
				.setConfirmText(getString(R.string.ok))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						
						// Once the app is recorded as rated, pressing OK just closes the dialog;
						// otherwise the open dialog is reworked in place into the rating prompt
						// rather than a new one being shown.
						boolean rated = AppPrefs.getRatedApp(activity);
						
						if(!rated)
						{
							sDialog.setTitleText(activity.getString(R.string.rate_us))
							.setContentText(activity.getString(R.string.rate_us_message))
							.setConfirmText(activity.getString(R.string.rate))
							.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
									
									try {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
									} catch (ActivityNotFoundException e) {
										// No app store: the dialog stays, for share or no thanks.
										return;
									}
									
									sDialog.cancel();
									
									// Saved only after the store opened, so a failed launch asks
									// again on the next fix.
									AppPrefs.saveRatedApp(activity, true);
									
									ll.setVisibility(View.GONE);
								}
							})
							.setNeutralText(activity.getString(R.string.share))
							.showNeutralButton(true)
							.setNeutralClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@SuppressWarnings("deprecation")
									@Override
									public void onClick(SweetAlertDialog sDialog) {
									
									ShareLinkContent content = new ShareLinkContent.Builder()
									.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()))
									.build();
									
									// Shares a Play Store link for this package through Facebook;
									// choosing share counts as rated, the same as rating.
									ShareDialog.show(VulnerabilitiesActivity.this, content);
									
									sDialog.cancel();
									
									AppPrefs.saveRatedApp(activity, true);
									
									ll.setVisibility(View.GONE);
									}
							})
							.setCancelText(activity.getString(R.string.no_thanks))
							.showCancelButton(true)
							.setCancelClickListener(
									new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sDialog) {
									
										// Declining hides the card without saving the rated flag,
										// so the next fix asks again.
										sDialog.cancel();
										
										ll.setVisibility(View.GONE);								
										}
							})
							.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
						}
						else
						{
							sDialog.cancel();
							
							// remove item from layout
							ll.setVisibility(View.GONE);
						}
					}
		}).show();
	}
}
