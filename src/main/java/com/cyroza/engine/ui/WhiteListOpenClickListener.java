/*
 * Opens WhiteListActivity for a result with request code 5, then dismisses the menu that
 * RiskyScanClickListener shows.
 */
package com.cyroza.engine.ui;

import android.content.Intent;
import android.view.View;

// 打开白名单事件
class WhiteListOpenClickListener implements View.OnClickListener {
	final RiskyAppActivity activity;

	WhiteListOpenClickListener(RiskyAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, WhiteListActivity.class);
		activity.startActivityForResult(intent, 5);
		activity.menu.dismiss();
	}
}
