/*
 * Handles progress messages for an UpdateDialog, where msg.what carries a percentage, 100 marks
 * success and -1 or -2 failure. Each of these end codes shows a long toast, dismisses the owner
 * and calls clearInstance.
 */
package com.cyroza.engine.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroza.engine.ui.ResourceHelper;

class ProgressHandler extends Handler {
	final UpdateDialog owner;

	ProgressHandler(UpdateDialog owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// A fresh toast with a plain TextView is built for every message but shown only for the
		// end codes.
		Toast toast = new Toast(owner.context);
		TextView textView = new TextView(owner.context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(textView);
		// Negative codes only end the update and never touch the progress bar.
		if (msg.what >= 0) {
			owner.progressBar.setProgress(msg.what);
		}
		// 100 first fills the bar to 100, then the dialog closes.
		if (msg.what == 100) {
			// Finish successfully
			if (null != toast) {
				textView.setText(ResourceHelper.getStringId(owner.context, "avl_update_over"));
				toast.show();
			}
			owner.dismiss();
			owner.clearInstance();
		}

		if (msg.what == -1) {
			// Failed
			if (null != toast) {
				textView.setText(ResourceHelper.getStringId(owner.context, "avl_update_def"));
				toast.show();
			}
			owner.dismiss();
			owner.clearInstance();
		}

		if (msg.what == -2) {
			if (null != toast) {
				textView.setText(ResourceHelper.getStringId(owner.context, "avl_update_def"));
				toast.show();
			}
			owner.dismiss();
			owner.clearInstance();
		}
	}
}
