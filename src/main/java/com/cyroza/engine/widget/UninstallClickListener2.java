/*
 * Asks the system to uninstall the dialog's app through an ACTION_DELETE intent on a package URI,
 * then dismisses the dialog.
 */
package com.cyroza.engine.widget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class UninstallClickListener2 implements View.OnClickListener {

	NewInstallDialog dialog;

	UninstallClickListener2(NewInstallDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		// dialog.appInfo is set only by showAppInfo, so the dialog must have been shown with an
		// app first.
		Uri uri = Uri.parse("package:" + dialog.appInfo.getPackageName());
		Intent localIntent = new Intent(Intent.ACTION_DELETE, uri);
		// A new task, because the context may not be an Activity.
		localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialog.context.startActivity(localIntent);
		dialog.dismiss();
	}
	
}
