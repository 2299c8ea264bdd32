package com.cyroza.engine.widget;

import android.view.View;

import com.cyroza.engine.security.AppInfo;

/**
 * Receives the action and detail clicks from a ScanResultView.
 */
public abstract interface ScanResultListener {

	public abstract void onActionClick(AppInfo appInfo, String virusName, View view);

	public abstract void onDetailClick(AppInfo appInfo, String virusName);

}
