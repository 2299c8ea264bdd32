/*
 * Shows the white-listed apps and lets the user remove them. onCreate and onRestart read the white
 * list from ScanResult and start a WhiteListLoadTask thread for it. Removing every shown item runs
 * on a WhiteListRemoveTask thread, and WhiteListHandler receives the handler messages. Leaving
 * with the back key returns result code 5, which makes a calling screen that matches it rescan.
 */
package com.cyroza.engine.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyroza.engine.security.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class WhiteListActivity extends Activity {
	boolean confirmMode;
	Button disposeButton;
	WhiteListAdapter adapter;
	ListView whiteListView;
	ScanResult scanResult;
	/**
	 * removeDisplayedItems starts no thread while this is null or empty; onRestart clears it.
	 */
	List displayedItems;
	Runnable task;
	Handler handler;
	ProgressBar progressBar;
	List whiteList;
	
	public WhiteListActivity() {
		super();
		displayedItems = new ArrayList();
		task = new WhiteListResetRunnable(this);
		handler = new WhiteListHandler(this);
	}
	
	public void removeDisplayedItems() {
		if(displayedItems == null || displayedItems.size() == 0)
			return;
		new Thread(new WhiteListRemoveTask(this)).start();
	}
	
	
	 public void loadWhiteList(PackageManager packageManager) {
			// Each call starts a new thread.
			new Thread(new WhiteListLoadTask(this, packageManager)).start();
		}
	
	public void hideDisposeButton() {
		disposeButton.setVisibility(View.GONE);
	}

	/**
	 * Removes every shown app from the white list in the background; the handler then empties the
	 * list.
	 */
	public void clearWhiteList() {
		hideDisposeButton();
		removeDisplayedItems();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getLayoutId(this, "avl_whitelist_list"));
		whiteListView = (ListView) findViewById(ResourceHelper.getViewId(this, "avl_white_list"));
		scanResult = new ScanResult(this);
		TextView title = ((TextView) findViewById(ResourceHelper.getViewId(this, "titlr_txt")));
		title.setText(ResourceHelper.getStringId(this, "avl_scan_white"));
		// Read before loadWhiteList starts its thread below.
		whiteList = scanResult.getWhiteList();
		disposeButton = ((Button) findViewById(ResourceHelper.getViewId(this, "dispose_btn")));
		progressBar = ((ProgressBar) findViewById(ResourceHelper.getViewId(this, "loading")));
		progressBar.setVisibility(View.VISIBLE);
		disposeButton.setOnClickListener(new WhiteListRemoveClickListener(this));
		loadWhiteList(getPackageManager());
		ImageView backButton = (ImageView) findViewById(ResourceHelper.getViewId(this, "titlr_img"));
		backButton.setBackgroundResource(ResourceHelper.getDrawableId(this, "avl_btn_back"));
		backButton.setOnClickListener(new WhiteListDoneClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		scanResult.close();
		// Drops pending handler messages and the posted reset task so none runs after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			final Intent intent = new Intent();
			// Result 5 with an empty intent. Callers pair it with request code 5 and rescan,
			// because entries may have been removed.
			setResult(5, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen reloads from the database. The old rows are cleared and the
		// adapter dropped before a fresh white list is read and a new load thread starts.
		progressBar.setVisibility(View.VISIBLE);
		whiteListView.setEmptyView(null);
		displayedItems.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		adapter = null;
		if (whiteList != null) {
			whiteList = null;
		}
		whiteList = scanResult.getWhiteList();
		loadWhiteList(getPackageManager());
	}
}
