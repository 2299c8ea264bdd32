/*
 * Applies ResultActivity's UI changes on the handler's thread, in three cases. A finished scan
 * builds the adapter from blackApps and riskCount. A reset message returns the dispose button to
 * its unconfirmed state. A check message starts uninstalling the next app in clearList.
 */
package com.cyroza.engine.ui;

import android.os.Handler;
import android.os.Message;

import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.util.ActionUtils;

class ResultHandler extends Handler {
	final ResultActivity activity;

	ResultHandler(ResultActivity activity) {
		super();
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Sent by ScanTask after it has filled blackApps and riskCount.
		case 1:
			activity.progressBar.setVisibility(android.view.View.GONE);
			if (activity.blackApps.size() == 0)
				activity.setDisposeVisible(false);
			else {
				activity.setDisposeVisible(true);
			}
			activity.expandableList.setGroupIndicator(null);
			activity.expandableList.setEmptyView(activity
					.findViewById(ResourceHelper
							.getViewId(activity, "avl_w_empty")));
			activity.adapter = new ResultListAdapter(activity.blackApps,
					activity.riskCount, activity, activity);
			activity.expandableList.setAdapter(activity.adapter);
			// Every group is expanded so all flagged apps show without tapping.
			for (int i = 0; i < activity.adapter.getGroupCount(); i++) {
				activity.expandableList.expandGroup(i);
			}
			break;
		case 4:
			activity.disposeButton.setText(ResourceHelper.getStringId(
					activity, "avl_clear_all"));
			activity.disposeButton
					.setBackgroundResource(ResourceHelper.getDrawableId(
							activity, "avl_btn_clear"));
			activity.confirmMode = false;
			break;
		case 3:
			// uninstall the next queued app, skipping system apps
			if (activity.clearList != null) {
                // When currentIndex reaches the queue's size, nothing is started and the chain
                // ends.
                if(activity.currentIndex < activity.clearList.size() ){
                        AppInfo nextApp = (AppInfo)activity.clearList.get(activity.currentIndex);
                        // A system app gets no uninstall screen, so no result would advance the
                        // chain. Instead the index moves on and the message is resent at once.
                        if(!nextApp.getPath().startsWith("/system/app")){
                                AppInfo app = ActionUtils.uninstallApp(nextApp, activity, activity.REQUEST_UNINSTALL);
                                // onActivityResult checks this app once the uninstall screen
                                // closes.
                                activity.setSelectedApp(app);
                        }else{
                                activity.currentIndex ++;
                                activity.handler.sendEmptyMessage(activity.MSG_CHECK_NEXT);
                        }
                }
        }
			break;

		default:
			break;
		}
	}
}
