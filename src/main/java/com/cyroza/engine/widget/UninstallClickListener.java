/*
 * Starts the uninstall of the detail dialog's app unless bind marked it as a system app, in which
 * case only a toast appears.
 */
package com.cyroza.engine.widget;

import android.view.View;
import android.widget.Toast;

import com.cyroza.engine.ui.ResourceHelper;
import com.cyroza.engine.util.ActionUtils;

class UninstallClickListener implements View.OnClickListener {
	final DetailDialog dialog;

	UninstallClickListener(DetailDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The last argument to uninstallApp is 2 for danger level 1 and 3 otherwise; the dialog
		// closes after either call.
		if (!dialog.isSystemApp) {
			if (dialog.appInfo.getDangerLevel() == 1) {
				ActionUtils.uninstallApp(dialog.appInfo, dialog.context,2);
			} else {
				ActionUtils.uninstallApp(dialog.appInfo, dialog.context,3);
			}
			dialog.dismiss();
		} else {
			Toast.makeText(dialog.context, dialog.context.getResources().getString(ResourceHelper.getStringId(dialog.context, "avl_sysapp")), Toast.LENGTH_LONG).show();
		}
	}
}
