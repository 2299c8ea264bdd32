package com.cyroza.engine.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.security.ScanResult;
import com.cyroza.engine.util.ActionUtils;
import com.cyroza.engine.util.ImageUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Background scan: loads icons, skips white-listed packages and sorts the rest by danger level.
 */
class ScanTask implements Runnable {
	final ResultActivity activity;
	
	ScanTask(ResultActivity activity) {
		super();
		this.activity = activity;
	}
	

	@Override
	public void run() {
		// The white list is read once on its own handle, before the loop.
		ScanResult scanResult = new ScanResult(activity);
		List whiteList = scanResult.getWhiteList();
		scanResult.close();
		PackageManager packageManager = activity.getPackageManager();
		// Runs off the UI thread but fills the activity's lists directly; the UI reads them only
		// after MSG_SCAN_DONE.
		Iterator iterator = activity.appList.iterator();
		while(iterator.hasNext()){
			AppInfo appInfo = (AppInfo)iterator.next();
			ApplicationInfo applicationInfo;
			try {
				applicationInfo = packageManager.getApplicationInfo(appInfo.getPackageName(), 0);
				appInfo.setIcoByte(ImageUtils.toBytes(applicationInfo.loadIcon(packageManager)));
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			// White-listed apps still get an icon, but are neither listed nor counted.
			if(whiteList.contains(appInfo.getPackageName()))
				continue;
			// Danger level 1 and still installed means a listed row; anything else installed only
			// raises the count.
			if(appInfo.getDangerLevel() == 1){
				if(ActionUtils.isInstalled(appInfo.getPackageName(), packageManager))
					activity.blackApps.add(appInfo);
			}else{
				if(ActionUtils.isInstalled(appInfo.getPackageName(), packageManager))
					activity.riskCount ++;
			}
		}
		activity.handler.sendEmptyMessage(activity.MSG_SCAN_DONE);
	}	
}
