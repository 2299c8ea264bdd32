/*
 * Sends message 4, the case where WhiteListHandler restores the remove-all button and clears
 * confirmMode.
 */
package com.cyroza.engine.ui;

// 完成操作后还原按钮状态
class WhiteListResetRunnable implements Runnable {
	final WhiteListActivity activity;

	WhiteListResetRunnable(WhiteListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(4);
	}
}
