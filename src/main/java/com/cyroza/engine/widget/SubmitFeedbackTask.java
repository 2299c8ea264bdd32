/*
 * Sends a misinformation report off the UI thread. onPreExecute disables the confirm button, and
 * doInBackground posts the app path, checkbox selection and virus name through ReportClient.
 * onPostExecute then shows the outcome.
 */
package com.cyroza.engine.widget;

import android.os.AsyncTask;
import android.widget.Toast;

import com.cyroza.engine.net.ReportClient;
import com.cyroza.engine.ui.ResourceHelper;

class SubmitFeedbackTask extends AsyncTask<Integer, Integer, Integer> {
	final FeedbackDialog dialog;

	SubmitFeedbackTask(FeedbackDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * params[0] is the network type from SubmitClickListener; the return value of reportFile
	 * becomes the result code.
	 */
	protected Integer submit(Integer... params) {
		int networkType = params[0];

		ReportClient reportClient = new ReportClient();
		return reportClient
				.reportFile(dialog.appInfo.getPath(), dialog.collectSelection(), dialog.appInfo.getVirusName(), null, networkType);
	}

	protected void showResult(Integer result) {
		// 0 means success and closes the dialog. Any other code shows a failure toast, restores
		// the confirm button's label and clickability, and re-enables cancel.
		if (result == 0) {
			Toast.makeText(dialog.context, dialog.context.getString(ResourceHelper.getStringId(dialog.context, "avl_submit_ok")),
					Toast.LENGTH_LONG).show();
			dialog.dismiss();
		} else {
			Toast.makeText(dialog.context, dialog.context.getString(ResourceHelper.getStringId(dialog.context, "avl_submit_no")),
					Toast.LENGTH_LONG).show();
			dialog.confirmButton.setText(ResourceHelper.getStringId(dialog.context, "avl_misinformation"));
			dialog.confirmButton.setClickable(true);
			dialog.cancelButton.setClickable(true);
		}

	}

	@Override
	protected Integer doInBackground(Integer... params) {
		return submit(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		dialog.confirmButton.setText(ResourceHelper.getStringId(dialog.context, "avl_submission"));
		dialog.confirmButton.setClickable(false);
	}
}
