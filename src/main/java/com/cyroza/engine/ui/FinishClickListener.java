/*
 * Closes ResultActivity from the title bar's back image without setting any result for the caller.
 */
package com.cyroza.engine.ui;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final ResultActivity activity;

	FinishClickListener(ResultActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
