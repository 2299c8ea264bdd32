/*
 * Closes the detail dialog when its close button is clicked; nothing else happens on that click.
 */
package com.cyroza.engine.widget;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final DetailDialog dialog;

	CloseClickListener(DetailDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
