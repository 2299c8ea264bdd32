/*
 * Removes each displayed app's package from scanResult's white list, then sends message 2 so the
 * handler clears the shown list and refreshes the adapter.
 */
package com.cyroza.engine.ui;

import com.cyroza.engine.security.AppInfo;

import java.util.List;

//清除白名单
class WhiteListRemoveTask implements Runnable {
	final WhiteListActivity activity;

	WhiteListRemoveTask(WhiteListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		for (AppInfo info : (List<AppInfo>) activity.displayedItems) {
			activity.scanResult.removeFromWhiteList(info.getPackageName());
		}
		activity.handler.sendEmptyMessage(2);
	}
}
