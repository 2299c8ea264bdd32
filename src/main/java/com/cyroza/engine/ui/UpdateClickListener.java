package com.cyroza.engine.ui;

import android.view.View;

import com.cyroza.engine.AVLEngine;

/**
 * Starts an engine update from the menu, then closes the menu.
 */
class UpdateClickListener implements View.OnClickListener {
	final ResultActivity activity;

	UpdateClickListener(ResultActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		AVLEngine.Update(activity, null);
		activity.popupMenu.dismiss();
	}
}
