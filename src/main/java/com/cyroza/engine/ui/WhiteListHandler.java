/*
 * Applies the white-list screen's updates. Message 1 adds one loaded app and rebuilds the adapter,
 * 2 clears the shown list after removal, 3 shows the empty state when nothing loaded, and 4 resets
 * the remove-all button and confirm mode.
 */
package com.cyroza.engine.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 主线程Handler
 *
 */
class WhiteListHandler extends Handler {
	final WhiteListActivity activity;

	WhiteListHandler(WhiteListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.displayedItems.add(msg.obj);
			activity.progressBar.setVisibility(View.GONE);
			activity.adapter = new WhiteListAdapter(activity,
					activity.displayedItems, activity);
			activity.whiteListView.setEmptyView(activity
					.findViewById(ResourceHelper.getViewId(activity,
							"avl_w_empty")));
			activity.whiteListView.setAdapter(activity.adapter);
			break;
		case 2:
			activity.progressBar.setVisibility(View.GONE);
			activity.displayedItems.clear();
			// The adapter is only built in case 1 here, so it is null if no app was ever loaded.
			if (activity.adapter != null) {
				activity.adapter.notifyDataSetChanged();
			}
			break;
		case 3:
			activity.progressBar.setVisibility(View.GONE);
			activity.whiteListView.setEmptyView(activity
					.findViewById(ResourceHelper.getViewId(activity,
							"avl_w_empty")));
			activity.removeDisplayedItems();
			break;
		case 4:
			activity.disposeButton
			.setText(ResourceHelper.getStringId(activity, "avl_remove_all"));
			activity.disposeButton
			.setBackgroundResource(ResourceHelper.getDrawableId(
					activity, "avl_btn_clear"));
			activity.confirmMode = false;
			break;
		default:
			break;
		}
	}
}
