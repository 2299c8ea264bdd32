/*
 * Handles remove-all with a two-click confirmation. The first click sets confirmMode and swaps the
 * button's text and background. A click while confirmMode is still set calls clearWhiteList, and
 * each click schedules activity.task.
 */
package com.cyroza.engine.ui;

import android.view.View;

/**
 *【清空白名单】按钮事件
 *
 */
class WhiteListRemoveClickListener implements View.OnClickListener {
	final WhiteListActivity activity;

	WhiteListRemoveClickListener(WhiteListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		//3秒还原按钮状态
		activity.handler.postDelayed(activity.task, 3000);
		if (activity.confirmMode) {
			activity.clearWhiteList();
		} else {
			activity.confirmMode = true;
			activity.disposeButton
			.setText(ResourceHelper.getStringId(
					activity, "avl_confirm_remove"));
			activity.disposeButton
			.setBackgroundResource(ResourceHelper
					.getDrawableId(activity, "avl_btn_confim"));
		}
	}
}
