/*
 * Opens ResultActivity from the dialog's context and then dismisses the dialog; the new-task flag
 * lets a context that is not an Activity start it.
 */
package com.cyroza.engine.widget;

import android.content.Intent;
import android.view.View;

import com.cyroza.engine.ui.ResultActivity;

class ResultClickListener implements android.view.View.OnClickListener {
	NewInstallDialog dialog;
	ResultClickListener(NewInstallDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		Intent intent = new Intent(dialog.context, ResultActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialog.context.startActivity(intent);
		dialog.dismiss();
	}
}
