/*
 * Feeds RiskyAppActivity's flat list, binding a recycled ScanResultView to the app at each
 * position with the black tag. A row click opens the detail dialog and records the app and view as
 * selected. The dialog's actions go through AppActionHelper back to onResolveClick, which starts
 * an uninstall intent via the activity when getIsSystem() isn't 1.
 */
package com.cyroza.engine.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.cyroza.engine.security.AppActionHelper;
import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.util.ActionUtils;
import com.cyroza.engine.widget.DetailDialog;
import com.cyroza.engine.widget.ScanResultListener;
import com.cyroza.engine.widget.ScanResultView;

import java.util.List;

public class RiskyAppAdapter extends BaseAdapter implements
ScanResultListener {
	Context context;
	List apps;
	public ScanResultView selectedView;
	RiskyAppActivity activity;
	AppActionHelper actionHelper;
	DetailDialog detailDialog;

	public RiskyAppAdapter(Context context, List apps,
			RiskyAppActivity activity) {
		this.context = context;
		this.apps = apps;
		this.detailDialog = new DetailDialog(context);
		this.actionHelper = new AppActionHelper(context,
				detailDialog);
		actionHelper.setCallback(this);
		detailDialog.setCallback(actionHelper);
		this.activity = activity;
	}

	public List getApps() {
		return apps;
	}

	@Override
	public void onResolveClick(AppInfo app, String tag) {
		// Uninstall requests here use request code 3, while the result screen uses 2.
		if(app.getIsSystem() != 1){
			activity.startIntent(ActionUtils.uninstallApp(app,
					context, activity.REQUEST_UNINSTALL));
		}else{
			Toast.makeText(context, context.getString(ResourceHelper.getStringId(context, "avl_sysapp")), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRowClick(AppInfo app, String tag, View view) {
		// Unlike ResultListAdapter, every row opens the detail dialog whatever its tag.
		detailDialog.bind(app);
		detailDialog.show();
		activity.setSelectedApp(app);
		selectedView = (ScanResultView) view;
	}

	public void updateEmptyState() {
		activity.setDisposeVisible(false);
	}

	/**
	 * Returns the same list as getApps; the clear-all listener copies from this one.
	 */
	public List getAppList() {
		return apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RiskyHolder holder;
		if (convertView == null) {
			holder = new RiskyHolder();
			holder.view = new ScanResultView(context);
			holder.view.setScanResultListener(this);
			convertView = holder.view;
			convertView.setTag(holder);
		} else {
			holder = (RiskyHolder) convertView.getTag();
		}
		// Positions index apps directly, so getCount, getItem and this method all read the same
		// list.
		AppInfo app = (AppInfo) apps.get(position);
		holder.view.bindData(app, "black");
		return convertView;
	}

}
