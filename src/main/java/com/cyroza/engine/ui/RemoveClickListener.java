/*
 * Takes one app off the white list when its row button is clicked. It deletes the package name
 * through a short-lived ScanResult, then drops the row from the adapter's items.
 */
package com.cyroza.engine.ui;

import android.view.View;

import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.security.ScanResult;

class RemoveClickListener implements View.OnClickListener {
	final WhiteListAdapter adapter;
	final AppInfo app;

	RemoveClickListener(WhiteListAdapter adapter,
			AppInfo app) {
		super();
		this.adapter = adapter;
		this.app = app;
	}

	@Override
	public void onClick(View view) {
		ScanResult scanResult = new ScanResult(adapter.context);
		scanResult.removeFromWhiteList(app.getPackageName());
		scanResult.close();
		// List.remove(Object) matches by equals. Once no items are left, the activity hides its
		// dispose button.
		adapter.items.remove(app);
		adapter.notifyDataSetChanged();
		if (adapter.items.size() == 0) {
			adapter.activity.hideDisposeButton();
		}
	}
}
