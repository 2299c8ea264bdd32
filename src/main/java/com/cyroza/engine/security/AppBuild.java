/*
 * Turns package-manager records into AppInfo objects. It works either from a PackageInfo the
 * caller already has or by looking up a package name through the Context's PackageManager. Both
 * paths fill the same fields: the system flag as 0 or 1, the source APK path, the label, the
 * version, and the install and update times. StartActivity opens ResultActivity from any Context.
 */
package com.cyroza.engine.security;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyroza.engine.ui.ResultActivity;

import java.io.File;

public class AppBuild
{

	public AppBuild()
	{
		
	}


	
	public static AppInfo BuildAppInfo(PackageInfo pi,PackageManager pm)
	{
	
		long installTime = 0;
		long lastUpdateTime=0;
		int isSystem;
		ApplicationInfo ai = pi.applicationInfo;
		// Gives 1 if the FLAG_SYSTEM bit is set and 0 otherwise.
		isSystem = (ai.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ? 1 : 0;
		String path = ai.sourceDir;
		String packageName = pi.packageName;
		String appName = ai.loadLabel(pm).toString();
		String versionName=pi.versionName;
		int versionCode=pi.versionCode;
		// firstInstallTime and lastUpdateTime were added to PackageInfo in Gingerbread. On older
		// releases the install time stays 0 and the update time is taken from the APK file's
		// modification time.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			File file =new File(path);
			lastUpdateTime=file.lastModified();
		}
		else
		{
			installTime=pi.firstInstallTime;
			lastUpdateTime=pi.lastUpdateTime;
		}
		
		AppInfo info = new AppInfo();
		info.setIsSystem(isSystem);
		info.setPackageName(packageName);
		info.setPath(path);
		info.setAppName(appName);
		info.setLastUpdateTime(lastUpdateTime);
		info.setInstallTime(installTime);
		info.setVersionCode(versionCode);
		info.setVersionName(versionName);
		return info;
	}
	
	public static AppInfo PKGnametoAppinfo(Context context,String PKGname)
	{
		int isSystem=0;
		long installTime=0;
		long lastUpdateTime=0;
		String path=null;
		String appName=null;
		String versionName=null;
		int versionCode=0;
		PackageManager pm=context.getPackageManager();
		ApplicationInfo ai=null;
		PackageInfo pi=null;
		try
		{
			// Both lookups use flags 0, which asks for only the basic fields used here.
			ai= pm.getApplicationInfo(PKGname, 0);
			pi=pm.getPackageInfo(PKGname, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// An unknown package is only logged: ai stays null and the method returns null.
			e.printStackTrace();
		}
		if(ai!=null)
		{
			isSystem = (ai.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ? 1 : 0;
			path=ai.sourceDir;
			appName = ai.loadLabel(pm).toString();
			versionName=pi.versionName;
			versionCode=pi.versionCode;
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)
			{
				File file =new File(path);
				lastUpdateTime=file.lastModified();
			}
			else
			{
				installTime=pi.firstInstallTime;
				lastUpdateTime=pi.lastUpdateTime;
			}
			
			AppInfo info = new AppInfo();
			info.setIsSystem(isSystem);
			// The package name comes from the argument, not from pi.
			info.setPackageName(PKGname);
			info.setPath(path);
			info.setAppName(appName);
			info.setLastUpdateTime(lastUpdateTime);
			info.setInstallTime(installTime);
			info.setVersionCode(versionCode);
			info.setVersionName(versionName);
			return info;
		}
		
		// A null return means the package name was not found.
		return null;
	}
	
	public static void StartActivity(Context context)
	{
		Intent intent=new Intent(context,ResultActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is what lets a Context that is not an Activity, such as a service
		// or receiver, start the activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
