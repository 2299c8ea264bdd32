/*
 * Processes RiskyAppActivity's messages. Message 1 shows the loaded list, 2 takes one step through
 * tempList, and 4 restores the clear-all button and leaves confirm mode.
 */
package com.cyroza.engine.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.util.ActionUtils;

class RiskyHandler extends Handler {
	final RiskyAppActivity activity;

	RiskyHandler(RiskyAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.progressBar.setVisibility(View.GONE);
			// Drops the apps the load task set aside in pendingList before the adapter is built
			// over riskApps.
			activity.riskApps
			.removeAll(activity.pendingList);
			if (activity.riskApps.size() == 0) {
				activity.setDisposeVisible(false);
			} else {
				activity.setDisposeVisible(true);
			}
			activity.adapter = new RiskyAppAdapter(
					activity, activity.riskApps,
					activity);
			activity.riskyListView
			.setEmptyView(activity
					.findViewById(ResourceHelper
							.getViewId(activity,
									"avl_w_empty")));
			activity.riskyListView
			.setAdapter(activity.adapter);
			break;
		case 2:
			// Each step looks at tempList[handledCount]. An app under /system/app is skipped by
			// advancing the index and re-sending the message; any other app gets its uninstall
			// screen started, and handledCount is left unchanged here. With handledCount 3 and
			// size 3, nothing is done.
			if (activity.tempList != null && activity.handledCount < activity.tempList.size()) {

				AppInfo info = (AppInfo) activity.tempList
						.get(activity.handledCount);
				//去掉系统应用
				if(!info.getPath().startsWith("/system/app")){

					activity.startIntent(ActionUtils
							.uninstallApp(info,
									activity, activity.REQUEST_UNINSTALL));
				}else{
					activity.handledCount++;
					activity.handler
					.sendEmptyMessage(activity.MSG_NEXT_CHECK);
				}
			}
			break;
		case 4:
			activity.disposeButton
			.setText(ResourceHelper.getStringId(
					activity, "avl_clear_all"));
			activity.disposeButton
			.setBackgroundResource(ResourceHelper
					.getDrawableId(activity, "avl_btn_clear"));
			activity.confirmMode = false;
			break;
		default:
			break;
		}
	}
}
