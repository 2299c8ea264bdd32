/*
 * ResultActivity posts this runnable with a delay. It only sends a message, so the button reset
 * itself runs in ResultHandler's MSG_RESET_BUTTON case.
 */
package com.cyroza.engine.ui;

class ResetButtonTask implements Runnable {
	final ResultActivity activity;

	ResetButtonTask(ResultActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler
				.sendEmptyMessage(activity.MSG_RESET_BUTTON);
	}
}
