/*
 * Binds white-listed AppInfo records to rows showing a name, a description, an icon and a remove
 * button. getView either reuses a recycled row through the ItemHolder in its tag, or inflates a
 * new row and caches its views. Each bind attaches a new RemoveClickListener for the app at that
 * position, and that listener edits items and refreshes this adapter.
 */
package com.cyroza.engine.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.util.ImageUtils;
import com.cyroza.engine.widget.ResolveButton;

import java.util.List;

public class WhiteListAdapter extends BaseAdapter {
	Context context;
	List items;
	/**
	 * Holds the holder of the row bound most recently. It is one shared field, not one per row.
	 */
	ItemHolder currentHolder;
	WhiteListActivity activity;
	
	
	
	public WhiteListAdapter(Context context, List items, WhiteListActivity activity) {
		this.items = items;
		this.context = context;
		this.activity = activity;
	}
	
	public void bindHolder(ItemHolder itemHolder, View view) {
		itemHolder.nameView = (TextView)view.findViewById(ResourceHelper.getViewId(context, "w_item_name"));
		itemHolder.descView = (TextView)view.findViewById(ResourceHelper.getViewId(context, "w_item_content"));
		itemHolder.actionButton = (ResolveButton)view.findViewById(ResourceHelper.getViewId(context, "w_item_btn"));
		itemHolder.iconView = (ImageView)view.findViewById(ResourceHelper.getViewId(context, "w_item_icon"));
	}
	
	public int getCount() {
		return items.size();
	}
	
	public Object getItem(int position) {
		return items.get(position);
	}
	
	public long getItemId(int position) {
		// The id is the position, so ids shift when RemoveClickListener deletes an earlier item.
		return position;
	}
	
	public View getView(int position, View view, ViewGroup viewGroup) {
		AppInfo appInfo;
		// With no recycled view, a row is inflated and its holder stored in the tag, so later
		// reuse skips the view lookups.
		if(view == null) {
			currentHolder = new ItemHolder(this);
			view = RelativeLayout.inflate(context, ResourceHelper.getLayoutId(context, "avl_whitelist_item"), null);
			bindHolder(currentHolder, view);
			view.setTag(currentHolder);
		}else {
			currentHolder = (ItemHolder)view.getTag();
		}
		// Every value is set on every bind, because a recycled row still shows the previous app.
		currentHolder.actionButton.setText(context.getString(ResourceHelper.getStringId(context, "avl_remove")));
		currentHolder.actionButton.setImageBg(ResourceHelper.getDrawableId(context, "avl_uninstall_icon"));
		appInfo = (AppInfo)items.get(position);
		currentHolder.nameView.setText(appInfo.getAppName());
		currentHolder.descView.setText(appInfo.getDescription());
		currentHolder.iconView.setBackgroundDrawable(ImageUtils.bytesToDrawable(context, appInfo.getIcoByte()));
		currentHolder.actionButton.setImageBg(ResourceHelper.getDrawableId(context, "avl_unignore_icon"));
		// A new listener per bind ties a recycled button to the app now at this position rather
		// than the one it showed before.
		currentHolder.actionButton.setOnClickListener(new RemoveClickListener(this, appInfo));
		return view;
	}
}
