/*
 * Opens ResultActivity's popup menu anchored just below the clicked title-bar button.
 */
package com.cyroza.engine.ui;

import android.view.View;

class MoreClickListener implements View.OnClickListener {
	final ResultActivity activity;

	MoreClickListener(ResultActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.popupMenu.showAsDropDown(view);
	}
}
