/*
 * Shows the detail dialog's options popup anchored to the clicked button, with top-right gravity
 * and 0 and 70 as the offset arguments.
 */
package com.cyroza.engine.widget;

import android.view.Gravity;
import android.view.View;

class MoreClickListener implements View.OnClickListener {
	final DetailDialog dialog;

	MoreClickListener(DetailDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.popup.show(v, Gravity.TOP | Gravity.RIGHT, 0, 70);
	}
}
