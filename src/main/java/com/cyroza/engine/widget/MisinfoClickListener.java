/*
 * Opens the misinformation report form: a new FeedbackDialog in mode 2 gets the detail dialog's
 * callback and current app, is shown, and the popup closes.
 */
package com.cyroza.engine.widget;

import android.view.View;

class MisinfoClickListener implements View.OnClickListener {
	final DetailDialog dialog;

	MisinfoClickListener(DetailDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.feedbackDialog = new FeedbackDialog(dialog.context);
		dialog.feedbackDialog.setCallback(dialog.callback);
		dialog.feedbackDialog.bindAppInfo(dialog.appInfo, 2);
		dialog.feedbackDialog.show();
		dialog.popup.dismiss();
	}
}
