package com.cyroza.engine.widget;

import android.view.View;

import com.cyroza.engine.security.AppInfo;

/**
 * Receives the clicks on a ScanResultView's row and on its resolve button.
 */
public abstract interface ScanResultListener {

	public abstract void onRowClick(AppInfo appInfo, String riskState, View view);

	public abstract void onResolveClick(AppInfo appInfo, String riskState);

}
