package com.cyroza.engine.widget;

import com.cyroza.engine.AVLEngine;

/**
 * Polls the engine every 200 ms and forwards in-progress values to the dialog's handler until the
 * owner's updateFinished flag becomes true.
 */
class ProgressPoller implements Runnable {
	final UpdateDialog owner;

	ProgressPoller(UpdateDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		while (!owner.updateFinished) {
			try {
				Thread.sleep(200);
				int progress = AVLEngine.GetUpdateProgress();
				// The values 100 and -1 are never forwarded, so the handler's finish and failure
				// branches are not reached from this loop.
				if (progress != -1 && progress != 100) {
					owner.messageHandler.sendEmptyMessage(progress);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
