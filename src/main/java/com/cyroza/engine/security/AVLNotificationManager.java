/*
 * Builds one custom-layout status-bar notification and reuses it to report first scan progress and
 * then a scan verdict for an app. The constructor loads the title and then calls init, which
 * creates the Notification and RemoteViews objects. showNotification and showResult later change
 * those same objects and repost them under one ID, so each post replaces the one before it.
 * showResult also saves results whose level is not 0 into the ScanResult database and makes a tap
 * open ResultActivity.
 */
package com.cyroza.engine.security;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.cyroza.engine.ui.ResourceHelper;
import com.cyroza.engine.ui.ResultActivity;

public class AVLNotificationManager
{
	Context context;
	CharSequence title; 
	Notification notification;
	RemoteViews remoteViews;
	NotificationManager notificationManager;
	PendingIntent pendingIntent;
	/**
	 * Fixed at 1, so every notify call in this class replaces the same notification;
	 * cancelNotification uses its own argument instead.
	 */
	public final int ID=1;
	
	public AVLNotificationManager(Context context)
	{
		this.context = context;
		this.title=context.getString(ResourceHelper.getStringId(context, "avl_scaning_t"));
		// The title must be set before init runs, because init copies it into the layout and the
		// ticker.
		init(context);
	}
	

	public void cancelNotification(int ID)
	{
		notificationManager.cancel(ID);
	}
	
	@SuppressWarnings("deprecation")
	public void init(Context context)
	{
		 notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		remoteViews = new RemoteViews(context.getPackageName(),
				ResourceHelper.getLayoutId(context, "avl_notification"));
		remoteViews.setTextViewText(ResourceHelper.getViewId(context, "tv_notifi_title"), this.title);
		remoteViews.setTextViewText(ResourceHelper.getViewId(context, "tv_notifi_content"), "");
		notification.contentView = remoteViews;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL ;
		notification.icon= ResourceHelper.getDrawableId(context, "avl_ic_launcher");
		notification.tickerText=this.title;
	}
	
	public int showNotification(String appName)
	{
		// The app name is added straight after the localized prefix, with nothing between them.
		String text= context.getString(ResourceHelper.getStringId(context, "avl_scaning"))+appName;
		notification.tickerText=text;
		remoteViews.setTextViewText(ResourceHelper.getViewId(context, "tv_notifi_content"), text);
		notificationManager.notify(ID, notification);
		return ID;
	}
	
	@SuppressWarnings("deprecation")
	public void showResult(AppInfo info)
	{
		int dangerLevel = info.getDangerLevel();
		// This default covers any level other than 1 or 2, so such levels show the same text as
		// level 0.
		String text= context.getString(ResourceHelper.getStringId(context, "avl_scan_is_safe"));
		if (dangerLevel == 0)
			 text=context.getString(ResourceHelper.getStringId(context, "avl_scan_is_safe"));
		if (dangerLevel == 2)
			 text=context.getString(ResourceHelper.getStringId(context, "avl_scan_is_risky"));
		if (dangerLevel == 1)
			 text=context.getString(ResourceHelper.getStringId(context, "avl_scan_is_black"));
		
		Intent intent;
		// Only levels other than 0 are saved. Insert first deletes any row with the same package
		// name, so scanning an app again replaces its old verdict.
		if(dangerLevel != 0)
		{
			ScanResult result=new ScanResult(context);
			result.Insert(info);
			result.close();
			intent=new Intent(context,ResultActivity.class);
		}
		else
		{
			// For level 0 the intent names no target activity.
			intent=new Intent();
		}
			// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0, so the
			// intent built here is the one that fires.
			pendingIntent=PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent=pendingIntent;
		notification.tickerText=info.getAppName()+text;
		remoteViews.setTextViewText(ResourceHelper.getViewId(context, "tv_notifi_content"), info.getAppName()+text);
		notificationManager.notify(ID, notification);
	}
}
