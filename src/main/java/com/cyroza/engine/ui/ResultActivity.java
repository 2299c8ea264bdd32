/*
 * Shows the result of a scan and lets the user uninstall the flagged apps. A ScanTask thread sorts
 * the stored app records into blackApps and riskCount, then ResultHandler builds the expandable
 * list. The dispose button fills clearList, and each uninstall result advances currentIndex and
 * asks the handler for the next app. Results from the white-list and risky-app screens rebuild the
 * list or update its count.
 */
package com.cyroza.engine.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.security.ScanResult;
import com.cyroza.engine.util.ActionUtils;
import com.cyroza.engine.util.WindowUtils;
import com.cyroza.engine.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class ResultActivity extends Activity{
	/**
	 * Every stored app record. ScanTask iterates it, and it is reloaded from ScanResult before a
	 * rescan.
	 */
	List appList;
	List blackApps;
	AppInfo selectedApp;
	/**
	 * Installed, non-white-listed apps with a danger level other than 1. ScanTask only increments
	 * it, so a rescan first sets it back to 0.
	 */
	int riskCount;
	ResultListAdapter adapter;
	ScanResult scanResult;
	PackageManager packageManager;
	ExpandableListView expandableList;
	Button disposeButton;
	ProgressBar progressBar;
	PopupMenu popupMenu;
	/**
	 * Request code passed to ActionUtils.uninstallApp and matched in onActivityResult to continue
	 * the chain.
	 */
	public final int REQUEST_UNINSTALL = 2;
	/**
	 * ResultHandler matches these values with literal case labels, so a change here needs the same
	 * change there.
	 */
	public final int MSG_CHECK_NEXT = 3;
	public final int MSG_SCAN_DONE = 1;
	public final int MSG_RESET_BUTTON = 4;
	Runnable resetTask;
	Handler handler;
	
	public ResultActivity(){
		this.resetTask = new ResetButtonTask(this);
		// The handler is built without a Looper argument, so it binds to the thread constructing
		// the activity. Background tasks hand their results back through it.
		this.handler = new ResultHandler(this);
		this.selectedApp = null;
	}
	
	public void startScan(){
		new Thread(new ScanTask(this)).start();
	}
	
	
	public void setSelectedApp(final AppInfo app){
		this.selectedApp = app;
	}
	
	/**
	 * Takes the app whose uninstall screen was just started, so its result can be checked.
	 */
	public void startIntent(final AppInfo app){
		setSelectedApp(app);
	}
	
	public void setDisposeVisible(final boolean visible){
		if(!visible){
			disposeButton.setVisibility(View.GONE);
		}else{
			disposeButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Index in clearList of the app being handled. ClearClickListener resets it to 0, and it
	 * advances after each uninstall result or skipped system app.
	 */
	int currentIndex;
	List clearList;
	// true after the first click on the dispose button, until the reset task runs
	boolean confirmMode;
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null adapter means no scan has finished since start or since the last rescan, so
		// results arriving then are ignored.
		if(adapter == null) return;
		if(requestCode == REQUEST_UNINSTALL){
			if(selectedApp == null) return;
			boolean installed = ActionUtils.isInstalled(selectedApp.getPackageName(), packageManager);
			// The row is removed only if the package is really gone. A cancelled uninstall keeps
			// the row, but the chain still advances.
			if(!installed){
				adapter.getApps().remove(selectedApp);
				adapter.notifyDataSetChanged();
				if(adapter.getApps().size() == 0)
					setDisposeVisible(false);
			}
			// Worked through: with three queued apps, the third result sets currentIndex to 3,
			// which equals the size, so the handler starts nothing more.
			currentIndex ++;
			handler.sendEmptyMessage(MSG_CHECK_NEXT);
		}
		// Result code 4 with RiskyNum is what RiskyAppActivity sets on back. It sends -1 when it
		// had no list, and that value leaves the count alone.
		if(requestCode == 4 && resultCode == 4 ){
			if(data != null && data.getExtras() != null){
				int riskyNum = data.getExtras().getInt("RiskyNum");
				if(riskyNum != -1){
					adapter.setRiskyCount(riskyNum);
					adapter.notifyDataSetChanged();
				}
			}
		}
		// back from the white list: reload and scan again
		if(requestCode == 5 && resultCode == 5){
			progressBar.setVisibility(View.VISIBLE);
			setDisposeVisible(false);
			// Clearing the empty view keeps the "nothing found" view hidden while the new scan
			// runs.
			expandableList.setEmptyView(null);
			riskCount = 0;
			blackApps.clear();
			adapter.setRiskyCount(0);
			adapter.notifyDataSetChanged();
			// With the adapter gone, onActivityResult ignores results until ResultHandler builds a
			// new adapter.
			adapter = null;
			appList = scanResult.getAllAppInfos();
			startScan();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getLayoutId(this, "avl_scan_result"));
		WindowUtils.init(this, WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		scanResult = new ScanResult(this);
		appList = scanResult.getAllAppInfos();
		blackApps = new ArrayList();
		clearList = new ArrayList();
		packageManager = getPackageManager();
		
		expandableList = (ExpandableListView)findViewById(ResourceHelper.getViewId(this, "black_list"));
		disposeButton = (Button)findViewById(ResourceHelper.getViewId(this, "dispose_btn"));
		TextView title = (TextView)findViewById(ResourceHelper.getViewId(this, "titlr_txt"));
		title.setText(ResourceHelper.getStringId(this, "avl_scan_result"));
		ImageView btnBack = (ImageView)findViewById(ResourceHelper.getViewId(this, "titlr_img"));
		btnBack.setBackgroundResource(ResourceHelper.getDrawableId(this, "avl_btn_back"));
		progressBar = (ProgressBar)findViewById(ResourceHelper.getViewId(this, "loading"));
		btnBack.setOnClickListener(new FinishClickListener(this));
		
		final Button btnMore = (Button)findViewById(ResourceHelper.getViewId(this, "titlr_btn"));
		btnMore.setVisibility(View.VISIBLE);
		btnMore.setBackgroundResource(ResourceHelper.getDrawableId(this, "avl_btn_more"));
		popupMenu = new PopupMenu(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupMenu.addItem(getString(ResourceHelper.getStringId(this, "avl_scan_white")));
		popupMenu.setItemListener(new OpenWhiteListListener(this));
		popupMenu.setFocusable(true);
		popupMenu.addUpgradeItem(getString(ResourceHelper.getStringId(this, "avl_upgrade")));
		popupMenu.setUpgradeListener(new UpdateClickListener(this));
		btnMore.setOnClickListener(new MoreClickListener(this));
		disposeButton.setOnClickListener(new ClearClickListener(this));
		// Stays hidden until the scan ends; ResultHandler then shows it only if blackApps is
		// non-empty.
		setDisposeVisible(false);
		
		// Started last, after appList, blackApps and the views exist, because the scan thread and
		// the handler use them.
		startScan();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		scanResult.close();
		// Drops pending posts and messages, including a waiting resetTask and any queued
		// MSG_CHECK_NEXT.
		handler.removeCallbacksAndMessages(null);
	}
	
	
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	
	
}
