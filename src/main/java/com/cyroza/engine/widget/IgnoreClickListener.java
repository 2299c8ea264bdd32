/*
 * Opens the ignore confirmation from the detail dialog's popup. A new FeedbackDialog in mode 1
 * gets the dialog's callback and app, an event is logged with the app's path, and the popup
 * closes.
 */
package com.cyroza.engine.widget;

import android.view.View;

import com.cyroza.engine.util.EventLogger;

class IgnoreClickListener implements View.OnClickListener {
	final DetailDialog dialog;

	IgnoreClickListener(DetailDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.feedbackDialog = new FeedbackDialog(dialog.context);
		dialog.feedbackDialog.setCallback(dialog.callback);
		dialog.feedbackDialog.bindAppInfo(dialog.appInfo, 1);
		EventLogger.logEventWithData(dialog.context, 1, dialog.appInfo.getPath());
		dialog.feedbackDialog.show();
		dialog.popup.dismiss();
	}
}
