/*
 * Runs ResultActivity's two-step clear button through the shared confirmMode flag. A click in the
 * unconfirmed state only switches the button to its confirm text and background. A click in
 * confirm mode queues the adapter's apps in clearList and starts the uninstall chain with
 * MSG_CHECK_NEXT.
 */
package com.cyroza.engine.ui;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
	final ResultActivity activity;

	ClearClickListener(ResultActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// This is posted on every click. 3000 ms later ResetButtonTask sends MSG_RESET_BUTTON,
		// which restores the button and clears confirmMode, so the confirming click must come
		// within that time.
		activity.handler.postDelayed(activity.resetTask,
				3000L);
		// first click asks for confirmation, a second one starts uninstalling
		if (activity.confirmMode) {
			if (activity.clearList != null) {
				activity.clearList.clear();
			}
			activity.currentIndex = 0;
			if (activity.adapter != null) {
                // clearList is the activity's own list, so later removals from the adapter's list
                // do not shift the queue, which currentIndex walks from 0.
                activity.clearList.addAll(activity.adapter.getApps());
                activity.handler.sendEmptyMessage(activity.MSG_CHECK_NEXT);
            }
		} else {
			activity.confirmMode = true;
			activity.disposeButton.setText(ResourceHelper.getStringId(activity, "avl_confirm_clear"));
			activity.disposeButton.setBackgroundResource(ResourceHelper.getDrawableId(activity, "avl_btn_confim"));
		}
	}
}
