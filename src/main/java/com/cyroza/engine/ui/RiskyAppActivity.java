/*
 * Lists risky apps and lets the user uninstall them, using the same pattern as ResultActivity.
 * onCreate finds the views, creates the popup menu and binds the listeners, then startScan loads
 * data on a RiskyLoadTask thread. Each uninstall result is checked against the package manager,
 * counted in handledCount and followed by MSG_NEXT_CHECK to the handler. On back, the number of
 * apps still listed goes to the caller as RiskyNum.
 */
package com.cyroza.engine.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.security.ScanResult;
import com.cyroza.engine.util.ActionUtils;
import com.cyroza.engine.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class RiskyAppActivity extends Activity {
    List riskApps;
    List pendingList;
    List tempList;
    RiskyAppAdapter adapter;
    ScanResult scanResult;
    PackageManager packageManager;
    boolean confirmMode;
    int handledCount;
    PopupMenu menu;
    
    Button moreButton;
    Button disposeButton;
    ImageView backButton;
    ListView riskyListView;
    ProgressBar progressBar;
    
    final int MSG_SHOW_LIST = 1;
    AppInfo selectedApp;
    /**
     * onActivityResult treats request code 3 as an uninstall result here, unlike code 2 in
     * ResultActivity.
     */
    final int REQUEST_UNINSTALL = 3;
    final int MSG_NEXT_CHECK = 2;
    /**
     * ResultActivity reads RiskyNum only when both the request code and this result code are 4.
     */
    final int RESULT_RISKY_COUNT = 4;
    /**
     * Static, so one value is shared by every instance and outlives each activity.
     */
    public static boolean legitimateAppFound;
    Runnable delayedTask;
    Handler handler;

    public RiskyAppActivity() {
        super();
        selectedApp = null;
        delayedTask = new RiskyResetRunnable(this);
        // Built without a Looper argument, so it binds to the thread constructing the activity.
        handler = new RiskyHandler(this);
    }

    public void initViews() {
		final TextView title = (TextView) findViewById(ResourceHelper.getViewId(
				this, "titlr_txt"));
		title.setText(ResourceHelper.getStringId(this, "avl_riskyapp"));
		backButton = (ImageView) findViewById(ResourceHelper.getViewId(
				this, "titlr_img"));
		backButton.setBackgroundResource(ResourceHelper.getDrawableId(this,
				"avl_btn_back"));
		moreButton = (Button) findViewById(ResourceHelper.getViewId(
				this, "titlr_btn"));
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setBackgroundResource(ResourceHelper.getDrawableId(this,
				"avl_btn_more"));
		disposeButton = (Button) findViewById(ResourceHelper.getViewId(
				this, "dispose_btn"));
		riskyListView = (ListView) findViewById(ResourceHelper.getViewId(
				this, "risky_list"));
		progressBar = (ProgressBar) findViewById(ResourceHelper.getViewId(
				this, "loading"));
		// Depends on disposeButton having been found just above.
		setDisposeVisible(false);
	}

	public void setSelectedApp(final AppInfo app) {
		selectedApp = app;
	}

	/**
	 * Takes the app whose uninstall screen was just started, so its result can be checked.
	 */
	public void startIntent(final AppInfo app) {
		setSelectedApp(app);
	}

	public void setDisposeVisible(final boolean visible) {
		if (!visible) {
			disposeButton.setVisibility(View.GONE);
		} else {
			disposeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * initViews must have found the buttons, and onCreate must have created menu, before this
	 * runs.
	 */
	public void bindListeners() {
		backButton.setOnClickListener(new RiskyDoneClickListener(this));
		moreButton.setOnClickListener(new RiskyScanClickListener(this));
		disposeButton.setOnClickListener(new ClearAllClickListener(this));
		menu.setItemListener(new WhiteListOpenClickListener(this));
	}

	public void startScan() {
		new Thread(new RiskyLoadTask(this)).start();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an adapter no list has been built yet, so results are dropped.
        if(adapter == null) return;
        if(requestCode == REQUEST_UNINSTALL){
                if(selectedApp == null) return;
                boolean installed = ActionUtils.isInstalled(selectedApp.getPackageName(), packageManager);
                // A removed package loses its row, and the dispose button hides once the list is
                // empty.
                if(!installed){
                        adapter.getAppList().remove(selectedApp);
                        adapter.notifyDataSetChanged();
                        if(adapter.getAppList().size() == 0)
                           setDisposeVisible(false);
                }
                // Counted whether or not the app was removed, so a cancelled uninstall still moves
                // on to the next check.
                handledCount ++;
                handler.sendEmptyMessage(MSG_NEXT_CHECK);
        }
        // back from the white list: reload and scan again
        if(requestCode == 5 && resultCode == 5){
                setDisposeVisible(false);
                progressBar.setVisibility(View.VISIBLE);
                riskyListView.setEmptyView(null);
                riskApps.clear();
                adapter.notifyDataSetChanged();
                // With the adapter null, the check at the top ignores results until the reload
                // builds a new one.
                adapter = null;
                riskApps = scanResult.getAllAppInfos();
                startScan();
        }
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this, "avl_riskyapp_result"));
        scanResult = new ScanResult(this);
        pendingList = new ArrayList();
		tempList = new ArrayList();
        // Views come before bindListeners. The menu is created between the two because
        // bindListeners also sets the menu's item listener.
        initViews();
        packageManager = getPackageManager();
        menu = new PopupMenu(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menu.addItem(getString(ResourceHelper.getStringId(this, "avl_scan_white")));
        menu.setFocusable(false);
        bindListeners();
        startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanResult.close();
        // Removes pending messages and posted runnables, such as delayedTask, so none runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            // Three apps left gives RiskyNum 3, which ResultActivity passes to setRiskyCount. A
            // missing adapter or list gives -1, which ResultActivity ignores.
            intent.putExtra("RiskyNum", adapter == null || adapter.getApps() == null ? -1 : adapter.getApps().size());
            setResult(RESULT_RISKY_COUNT, intent);
            finish();
        }
        // The key still goes to the default handling after finish.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

}
