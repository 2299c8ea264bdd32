/*
 * Dismisses the update dialog when its cancel button is clicked, without touching its state.
 */
package com.cyroza.engine.widget;

import android.view.View;

class CancelClickListener2 implements View.OnClickListener {
	final UpdateDialog dialog;

	CancelClickListener2(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
