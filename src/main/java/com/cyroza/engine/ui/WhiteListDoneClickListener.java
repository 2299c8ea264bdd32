/*
 * Finishes the white-list screen with result code 5 and an empty intent. The value 5 is also the
 * request code WhiteListOpenClickListener uses to open this screen.
 */
package com.cyroza.engine.ui;

import android.content.Intent;
import android.view.View;

/**
 *【完成】按钮事件
 *
 */
class WhiteListDoneClickListener implements View.OnClickListener {
	final WhiteListActivity activity;

	WhiteListDoneClickListener(WhiteListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		activity.setResult(5, intent);
		activity.finish();
	}
}
