/*
 * Handles the update button: outside state 10 it advances the dialog's state; during an update it
 * stops the engine and keeps the return code.
 */
package com.cyroza.engine.widget;

import android.view.View;

import com.cyroza.engine.AVLEngine;

class UpdateClickListener implements View.OnClickListener {
	final UpdateDialog dialog;

	UpdateClickListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(android.view.View v) {
		if (this.dialog.state != 10)
			this.dialog.refreshState();
		else {
			dialog.stopResult = AVLEngine.StopUpdate();
			System.out.println("flag == 10:"+dialog.stopResult);
		}
	}

}
