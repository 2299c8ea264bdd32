/*
 * Dismisses the new-install dialog when its close button is clicked.
 */
package com.cyroza.engine.widget;

import android.view.View;

class DismissClickListener implements android.view.View.OnClickListener {

	NewInstallDialog dialog;

	DismissClickListener(NewInstallDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
