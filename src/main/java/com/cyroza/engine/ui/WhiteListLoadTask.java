/*
 * Loads the white list for display. Each listed package that is no longer installed is removed
 * from scanResult's white list. Each installed one becomes an AppInfo with icon bytes, label and
 * version name, handed to the handler as one message. If no app was sent, message 3 shows the
 * empty state instead.
 */
package com.cyroza.engine.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.util.ActionUtils;
import com.cyroza.engine.util.ImageUtils;

/**
 * 加载白名单
 *
 */
class WhiteListLoadTask implements Runnable {
	final WhiteListActivity activity;
	final PackageManager packageManager;

	WhiteListLoadTask(WhiteListActivity activity, PackageManager packageManager) {
		this.activity = activity;
		this.packageManager = packageManager;
	}

	@Override
	public void run() {
		// Counts only apps actually sent. A package skipped by NameNotFoundException, for example
		// one removed after the install check, does not count.
		int shown = 0;
		for (int i = 0; i < activity.whiteList.size(); i++) {
			String pkgName = (String) activity.whiteList.get(i);
			//已经卸载的应用从白名单中删除
			if (!ActionUtils.isInstalled(pkgName, this.packageManager)) {
				activity.scanResult.removeFromWhiteList(pkgName);
			} else {
				try {
					ApplicationInfo applicationInfo = this.packageManager
							.getApplicationInfo(pkgName, 0);
					AppInfo app = new AppInfo();
					app.setIcoByte(ImageUtils.toBytes(applicationInfo
							.loadIcon(this.packageManager)));
					app.setPackageName(pkgName);
					app.setVersionName(this.packageManager.getPackageInfo(
							pkgName, 0).versionName);
					app.setAppName(applicationInfo
							.loadLabel(this.packageManager).toString());
					// A message hands each app to the main thread, which adds it to the shown list
					// (the adapter's) and rebuilds the adapter once per loaded app.
					activity.handler.obtainMessage(1, app).sendToTarget();
					shown++;

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		//没有可显示的应用
		if (shown == 0) {
			activity.handler.sendEmptyMessage(3);
		}
	}
}
