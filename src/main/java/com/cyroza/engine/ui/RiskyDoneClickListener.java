/*
 * Finishes the risky-app screen with result code RESULT_RISKY_COUNT and RiskyNum set to the
 * adapter's remaining app count, or -1 when the adapter or its list is null.
 */
package com.cyroza.engine.ui;

import android.content.Intent;
import android.view.View;

/**
 * 点击返回按钮，退出页面
 *
 */
class RiskyDoneClickListener implements View.OnClickListener {
	final RiskyAppActivity activity;

	RiskyDoneClickListener(RiskyAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra(
				"RiskyNum",
				(activity.adapter != null && activity.adapter.getApps() != null) ? activity.adapter
						.getApps().size() : -1);
		activity.setResult(activity.RESULT_RISKY_COUNT, intent);
		activity.finish();
	}
}
