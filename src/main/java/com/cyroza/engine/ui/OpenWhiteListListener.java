/*
 * Opens WhiteListActivity with request code 5 and then closes the popup.
 * ResultActivity.onActivityResult pairs that request code with result code 5 and rescans.
 */
package com.cyroza.engine.ui;

import android.content.Intent;
import android.view.View;

class OpenWhiteListListener implements View.OnClickListener {
	final ResultActivity activity;

	OpenWhiteListListener(ResultActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, WhiteListActivity.class);
		activity.startActivityForResult(intent, 5);
		activity.popupMenu.dismiss();
	}
}
