/*
 * Sends message 4, the case where RiskyHandler restores the button and clears confirmMode.
 */
package com.cyroza.engine.ui;

//完成操作后还原按钮状态
class RiskyResetRunnable implements Runnable {
	final RiskyAppActivity activity;

	RiskyResetRunnable(RiskyAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(4);
	}
}
