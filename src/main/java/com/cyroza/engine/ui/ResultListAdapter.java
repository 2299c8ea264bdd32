/*
 * Feeds an expandable results list with up to two groups: a black group with one row per app in
 * apps, and a risky group that shows riskyCount in its header and a single placeholder row. When
 * apps is empty, the risky group takes index 0. Rows are ScanResultViews that report clicks back
 * through ScanResultListener. A black row opens the shared detail dialog, whose actions pass
 * through AppActionHelper back to onResolveClick, and a risky row opens RiskyAppActivity.
 */
package com.cyroza.engine.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Toast;

import com.cyroza.engine.security.AppActionHelper;
import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.util.ActionUtils;
import com.cyroza.engine.widget.DetailDialog;
import com.cyroza.engine.widget.ScanResultListener;
import com.cyroza.engine.widget.ScanResultView;

import java.util.List;

public class ResultListAdapter extends BaseExpandableListAdapter implements
		ScanResultListener {

	List apps;
	int riskyCount;
	Context context;

	int riskyTitleColor;
	int blackTitleColor;
	int riskyColor;
	int blackColor;
	AppActionHelper actionHelper;
	DetailDialog detailDialog;

	ResultActivity activity;
	public ScanResultView selectedView;

	public ResultListAdapter(List apps, int riskyCount, Context context,
			ResultActivity activity) {
		this.apps = apps;
		this.riskyCount = riskyCount;
		this.context = context;
		// getColorId yields resource ids, and these locals shadow the fields; they are resolved to
		// actual color values below.
		int riskyTitleColor = ResourceHelper.getColorId(context,
				"avl_result_title_risky_coloer");
		int blackTitleColor = ResourceHelper.getColorId(context,
				"avl_result_title_black_coloer");
		int riskyColor = ResourceHelper.getColorId(context, "avl_risky_color");
		int blackColor = ResourceHelper.getColorId(context, "avl_black_color");
		this.riskyColor = context.getResources().getColor(riskyColor);
		this.blackColor = context.getResources().getColor(blackColor);
		this.riskyTitleColor = context.getResources()
				.getColor(riskyTitleColor);
		this.blackTitleColor = context.getResources()
				.getColor(blackTitleColor);

		this.activity = activity;
		this.detailDialog = new DetailDialog(context);
		this.actionHelper = new AppActionHelper(context, detailDialog);
		// Dialog actions go to actionHelper, which reports back to this adapter as its
		// ScanResultListener.
		actionHelper.setCallback(this);
		detailDialog.setCallback(actionHelper);
	}

	public List getApps() {
		return apps;
	}

	public void setRiskyCount(int riskyCount) {
		this.riskyCount = riskyCount;
	}

	@Override
	public void onResolveClick(AppInfo app, String tag) {
		// Only non-system apps open the uninstall screen; system apps get a toast instead.
		if(app.getIsSystem() != 1){
			activity.startIntent(ActionUtils.uninstallApp(app, context, activity.REQUEST_UNINSTALL));
		}else{
			Toast.makeText(context, context.getString(ResourceHelper.getStringId(context, "avl_sysapp")), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRowClick(AppInfo app, String tag, View view) {
		if (tag.equals("black")) {
			detailDialog.bind(app);
			detailDialog.show();
			// Keeps both the app and its row view so code outside this click can act on the
			// selected entry.
			activity.setSelectedApp(app);
			selectedView = (ScanResultView) view;
		} else {
			// Any other tag, such as the risky placeholder, starts the risky-app screen for a
			// result with request code 4.
			Intent intent = new Intent(context, RiskyAppActivity.class);
			((Activity) context).startActivityForResult(intent, 4);
		}
	}

	public void updateEmptyState() {
		activity.setDisposeVisible(false);
	}

	@Override
	public Object getChild(int group, int child) {
		// Mirrors getChildrenCount. With apps=[a,b] and riskyCount=3, (0,1) gives b and (1,0)
		// gives Integer 1 for the placeholder; Integer 0 is returned when both sources are empty.
		if (apps.size() > 0 && group == 0) {
			return apps.get(child);
		} else if (apps.size() == 0 && riskyCount == 0) {
			return Integer.valueOf(0);
		} else {
			return Integer.valueOf(1);
		}
	}

	@Override
	public long getChildId(int group, int child) {
		return child;
	}

	@Override
	public View getChildView(int group, int child, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ExpandableHolder holder;
		// Reused views carry their holder in the tag, so the listener is attached once, at
		// creation.
		if (convertView == null) {
			holder = new ExpandableHolder();
			holder.view = new ScanResultView(context);
			holder.view.setScanResultListener(this);
			convertView = holder.view;
			convertView.setTag(holder);
		} else {
			holder = (ExpandableHolder) convertView.getTag();
		}

		// The risky case covers group 1, and also group 0 when apps is empty. It binds a blank
		// AppInfo because this group lists no apps, only one entry tagged risky.
		if ((apps.size() == 0 && riskyCount > 0) || group == 1) {
			AppInfo app = new AppInfo();
			holder.view.bindData(app, "risky");
			holder.view.setTitleColor(riskyTitleColor);
		} else {
			AppInfo app = (AppInfo) apps.get(child);
			holder.view.bindData(app, "black");
			holder.view.setTitleColor(blackTitleColor);

		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int group) {
		// Example: apps of size 2 with riskyCount 4 gives 2 children in group 0 and 1 in group 1;
		// both empty gives 0.
		if (apps.size() > 0 && group == 0) {
			return apps.size();
		} else if (apps.size() == 0 && riskyCount == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public Object getGroup(int group) {
		return Integer.valueOf(group);
	}

	@Override
	public int getGroupCount() {
		// Gives 2 only when both kinds exist and 0 when neither does; otherwise 1, and that single
		// group is whichever kind is non-empty.
		if (riskyCount > 0 && apps.size() > 0) {
			return 2;
		} else if (riskyCount == 0 && apps.size() == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public long getGroupId(int group) {
		return group;
	}

	@Override
	public View getGroupView(int group, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ExpandableHolder holder;
		if (convertView == null) {
			holder = new ExpandableHolder();
			holder.view = new ScanResultView(context);
			holder.view.setScanResultListener(this);
			convertView = holder.view;
			convertView.setTag(holder);
		} else {
			holder = (ExpandableHolder) convertView.getTag();
		}
		// Group rows show only the header part of ScanResultView, not its app content.
		holder.view.setTitleVisible(true);
		holder.view.setContentVisible(false);
		holder.view.setDividerVisible(true);

		if (group == 0 && apps.size() > 0) {
			// The header reads the localized label followed by the count, e.g. label(3) for three
			// apps.
			holder.view.setTitleText(context.getString(ResourceHelper
					.getStringId(context, "avl_black"))
					+ "("
					+ apps.size()
					+ ")");
			holder.view.setTitleIcon(ResourceHelper.getDrawableId(context,
					"avl_black_list_icon"));
			holder.view.setTitleColor(blackTitleColor);
			holder.view.setTitleTextColor(blackColor);
		} else if (group == 0 && apps.size() == 0 && riskyCount > 0) {
			holder.view.setTitleText(context.getString(ResourceHelper
					.getStringId(context, "avl_risky")) + "(" + riskyCount + ")");
			holder.view.setTitleIcon(ResourceHelper.getDrawableId(context,
					"avl_risky_list_icon"));
			holder.view.setTitleColor(riskyTitleColor);
			holder.view.setTitleTextColor(riskyColor);
		} else if (group == 1 && riskyCount > 0) {
			holder.view.setTitleText(context.getString(ResourceHelper
					.getStringId(context, "avl_risky")) + "(" + riskyCount + ")");
			holder.view.setTitleIcon(ResourceHelper.getDrawableId(context,
					"avl_risky_list_icon"));
			holder.view.setTitleColor(riskyTitleColor);
			holder.view.setTitleTextColor(riskyColor);
		} else {
			notifyDataSetChanged();
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		// The list itself never selects children; clicks reach this adapter through each row's
		// ScanResultListener instead.
		return false;
	}

}
