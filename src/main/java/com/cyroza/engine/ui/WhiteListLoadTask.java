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
		// Removing an uninstalled package may shrink activity.whiteList while the index loop is
		// still walking it.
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
					// A message is sent after each app, so the adapter is rebuilt once per loaded
					// app.
					activity.displayedItems.add(app);
					activity.handler.sendEmptyMessage(1);

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		//没有可显示的应用
		if (activity.displayedItems.size() == 0) {
			activity.handler.sendEmptyMessage(3);
		}
	}
}
