/*
 * Static helpers for an app scanner: launching an uninstall prompt and logging it, formatting
 * dates and the version name, turning a bracketed category code into a localized label, checking
 * for a package and coding the active network as an int. They share no state, and uninstallApp's
 * logging goes through EventLogger, which writes on a background thread.
 */
package com.cyroza.engine.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.ui.ResourceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActionUtils
{
	/**
	 * Requires context to be an Activity, or the cast throws; the result returns to that Activity
	 * under requestCode, and appInfo is returned unchanged.
	 */
	public static AppInfo uninstallApp(AppInfo appInfo, Context context, int requestCode)
	{
		Uri packageUri = Uri.parse("package:" + appInfo.getPackageName());

		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);

		((Activity)context).startActivityForResult(uninstallIntent, requestCode);

		// Action 2 is written as KillEvent by EventLogTask; it is logged when the prompt opens,
		// before the user confirms, with the path passed on for hashing.
		EventLogger.logEventWithData(context, 2, appInfo.getPath());

		return appInfo;
	}

	public static String formatDate(long mills)
	{
		Date date = new Date(mills);
		// Uses the device's default time zone and zero-pads month and day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

		return sdf.format(date);
	}

	/**
	 * Returns the version name when non-empty, null when it is null or empty, and the empty string
	 * when the package lookup throws.
	 */
	public static String getVersionName(Context context)
	{
		String versionName = "";
		try
		{
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

			if ((versionName != null) && (versionName.length() > 0)) {
				return versionName;
			}
			versionName = null;
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * Returns the text between the first and second dots, e.g. "a.b.c" gives "b"; with fewer than
	 * two dots the last indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public static String getSecondSegment(String secondSeg)
	{
		secondSeg = secondSeg.substring(secondSeg.indexOf(".") + 1);

		secondSeg = secondSeg.substring(0, secondSeg.indexOf("."));

		return secondSeg;
	}

	public static String getCategoryName(String secondSeg, Context context)
	{
		String categoryName = null;

		// The code runs from after the first "[" to the first comma if any, else to "]"; e.g.
		// "x[sys,y]" gives "sys".
		if (secondSeg.contains(",")) {
			categoryName = secondSeg.substring(1 + secondSeg.indexOf("["), secondSeg.indexOf(","));
		}
		else
		{
			categoryName = secondSeg.substring(1 + secondSeg.indexOf("["), secondSeg.indexOf("]"));
		}

		// Each known code maps to the string resource avl_ plus the code; any other falls back to
		// avl_avl_unknown.
		if (categoryName.equals("exp")) {
			categoryName = context.getString(ResourceHelper.getStringId(context, "avl_exp"));
		} else if (categoryName.equals("sys")) {
			categoryName = context.getString(ResourceHelper.getStringId(context, "avl_sys"));
		} else if (categoryName.equals("fra")) {
			categoryName = context.getString(ResourceHelper.getStringId(context, "avl_fra"));
		} else if (categoryName.equals("rog")) {
			categoryName = context.getString(ResourceHelper.getStringId(context, "avl_rog"));
		} else if (categoryName.equals("ads")) {
			categoryName = context.getString(ResourceHelper.getStringId(context, "avl_ads"));
		} else if (categoryName.equals("pack")) {
			categoryName = context.getString(ResourceHelper.getStringId(context, "avl_pack"));
		} else if (categoryName.equals("sms")) {
			categoryName = context.getString(ResourceHelper.getStringId(context, "avl_sms"));
		} else if (categoryName.equals("spy")) {
			categoryName = context.getString(ResourceHelper.getStringId(context, "avl_spy"));
		} else if (categoryName.equals("bkd")) {
			categoryName = context.getString(ResourceHelper.getStringId(context, "avl_bkd"));
		} else if (categoryName.equals("rtt")) {
			categoryName = context.getString(ResourceHelper.getStringId(context, "avl_rtt"));
		} else if (categoryName.equals("prv")) {
			categoryName = context.getString(ResourceHelper.getStringId(context, "avl_prv"));
		} else if (categoryName.equals("rmt")) {
			categoryName = context.getString(ResourceHelper.getStringId(context, "avl_rmt"));
		} else if (categoryName.equals("pay")) {
			categoryName = context.getString(ResourceHelper.getStringId(context, "avl_pay"));
		} else if (categoryName.equals("spr")) {
			categoryName = context.getString(ResourceHelper.getStringId(context, "avl_spr"));
		}
		else {
			categoryName = context.getString(ResourceHelper.getStringId(context, "avl_avl_unknown"));
		}

		return categoryName;
	}

	public static boolean isInstalled(String packageName, PackageManager packageManager)
	{
		boolean installed = false;
		if ((packageName == null) || ("".equals(packageName))) {
			return installed;
		}
		try
		{
			// Packages removed with their data kept also count as installed.
			packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static int getNetworkType(Context context)
	{
		// Results: -1 for no active network or a mobile network without extra info, 1 for Wi-Fi, 2
		// for mobile with one of the four listed names, 3 for other mobile, 4 for any other type.
		int type = 4;
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		if (netInfo == null) {
			type = -1;
		} else {
			int nType = netInfo.getType();
			// The APN name in the extra info is compared case-insensitively.
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = netInfo.getExtraInfo();
				if (extraInfo == null) return -1;
				extraInfo = extraInfo.toLowerCase();
				return (!extraInfo.equals("cmwap")) && (!extraInfo.equals("ctwap")) && (!extraInfo.equals("3gwap")) && (!extraInfo.equals("uniwap")) ? 3 : 2;
			}if (nType == ConnectivityManager.TYPE_WIFI) {
				type = 1;
			}
		}

		return type;
	}
}
