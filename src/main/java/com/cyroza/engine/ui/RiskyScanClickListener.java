/*
 * Shows activity.menu for the clicked view; WhiteListOpenClickListener later dismisses that same
 * menu.
 */
package com.cyroza.engine.ui;

import android.view.View;

/**
 * 点击后弹出菜单
 *
 */
class RiskyScanClickListener implements View.OnClickListener {
	final RiskyAppActivity activity;

	RiskyScanClickListener(RiskyAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.menu.show(v);
	}
}
