/*
 * Builds the risky list from scanResult. Each app whose danger level isn't 1, that is still
 * installed, and that isn't white-listed gets icon bytes and a RiskEvaluator tag; every other app
 * is queued in pendingList. It then sends MSG_SHOW_LIST to the activity's handler.
 */
package com.cyroza.engine.ui;

import android.content.pm.PackageManager;

import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.security.RiskEvaluator;
import com.cyroza.engine.util.ActionUtils;
import com.cyroza.engine.util.ImageUtils;

import java.util.List;

// 加载风险应用
class RiskyLoadTask implements Runnable {
	final RiskyAppActivity activity;

	RiskyLoadTask(RiskyAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 风险应用列表
		activity.riskApps = activity.scanResult
				.getAllAppInfos();
		List whiteList = activity.scanResult
				.getWhiteList();
		// 已被卸载的应用和白名单应用将不显示在列表中
		for (AppInfo info : (List<AppInfo>) activity.riskApps) {
			if (info.getDangerLevel() != 1
					&& ActionUtils.isInstalled(
							info.getPackageName(),
							activity.packageManager)
							&& !whiteList.contains(info
									.getPackageName())) {
				try {
					info.setIcoByte(ImageUtils
							.toBytes(activity.packageManager
									.getApplicationInfo(
											info.getPackageName(),
											0)
											.loadIcon(
													activity.packageManager)));
					int tag = RiskEvaluator
							.evaluate(info);
					info.setIsWhite(tag);
					if (tag == 1) {
						// The flag is static, so once any app evaluates to 1 it stays set at class
						// level.
						RiskyAppActivity.legitimateAppFound = true;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// Removal is deferred, because removing from riskApps inside this for-each would
				// throw ConcurrentModificationException on standard lists.
				activity.pendingList.add(info);
			}
		}
		activity.handler.sendEmptyMessage(activity.MSG_SHOW_LIST);
	}
}
