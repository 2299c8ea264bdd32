/*
 * Closes the feedback dialog without submitting anything when its cancel button is clicked.
 */
package com.cyroza.engine.widget;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final FeedbackDialog dialog;

	CancelClickListener(FeedbackDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
