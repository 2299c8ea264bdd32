/*
 * Handles the clear-all button with a two-click confirmation. The first click sets confirmMode and
 * swaps the button's text and background. A click while confirmMode is still set resets
 * handledCount, copies the adapter's app list into tempList, and sends MSG_NEXT_CHECK to start
 * working through it.
 */
package com.cyroza.engine.ui;

import android.view.View;

/**
 *【一键处理】按钮事件
 *
 */
class ClearAllClickListener implements View.OnClickListener {
	final RiskyAppActivity activity;

	ClearAllClickListener(RiskyAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		//3秒还原按钮状态
		activity.handler.postDelayed(activity.delayedTask, 3000);
		if (activity.confirmMode) {
			activity.handledCount = 0;
			if (activity.tempList != null) {
				activity.tempList.clear();
			}
			if (activity.adapter != null) {
				activity.tempList.addAll(activity.adapter
						.getAppList());
				activity.handler
				.sendEmptyMessage(activity.MSG_NEXT_CHECK);
			}
		} else {
			activity.confirmMode = true;
			activity.disposeButton
			.setText(ResourceHelper.getStringId(
					activity, "avl_confirm_clear"));
			activity.disposeButton
			.setBackgroundResource(ResourceHelper
					.getDrawableId(activity, "avl_btn_confim"));
		}
	}
}
