/*
 * Handles the confirm button of a FeedbackDialog according to its mode. Mode 1 writes the app's
 * package to the white list and notifies the callback; any other mode checks the checkbox choice
 * and the network before starting SubmitFeedbackTask.
 */
package com.cyroza.engine.widget;

import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.cyroza.engine.security.ScanResult;
import com.cyroza.engine.ui.ResourceHelper;
import com.cyroza.engine.util.ActionUtils;

class SubmitClickListener implements View.OnClickListener {
	final FeedbackDialog dialog;

	SubmitClickListener(FeedbackDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		if (dialog.mode == 1) {
			ScanResult scanResult = new ScanResult(dialog.context);
			scanResult.InsertWhiteList(dialog.appInfo.getPackageName());
			scanResult.close();

			// The message goes to the callback with the AppInfo as obj; what is 2 for danger level
			// 1 and 4 otherwise.
			Message message = dialog.callback.obtainMessage();
			if (dialog.appInfo.getDangerLevel() == 1) {
				message.what = 2;
			} else {
				message.what = 4;
			}
			message.obj = dialog.appInfo;
			dialog.callback.sendMessage(message);
			Toast.makeText(dialog.context,
					dialog.context.getString(ResourceHelper.getStringId(dialog.context, "avl_ingore_info_toast")), Toast.LENGTH_LONG)
					.show();
			dialog.dismiss();
		} else {
			// Called for its side effect of updating nothingSelected; the background task rebuilds
			// the returned string.
			dialog.collectSelection();
			if (dialog.nothingSelected) {
				Toast.makeText(dialog.context, dialog.context.getString(ResourceHelper.getStringId(dialog.context, "avl_no_select")),
						Toast.LENGTH_LONG).show();
			} else {
				int netWorkType = ActionUtils.getNetworkType(dialog.getContext());
				// When getNetworkType returns -1, nothing is submitted and a no-network toast
				// appears; any other value is passed on to the task.
				if (netWorkType != -1) {
					SubmitFeedbackTask task = new SubmitFeedbackTask(dialog);
					task.execute(netWorkType);
				} else {
					Toast.makeText(dialog.context,
							dialog.context.getString(ResourceHelper.getStringId(dialog.context, "avl_no_network")), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}
}
