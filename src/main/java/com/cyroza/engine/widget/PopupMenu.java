/*
 * Wraps a popup window around a menu layout looked up by name and holds its two text items; the
 * caller sets each item's text, which also makes it visible, and its click listener before show
 * drops the window below an anchor view.
 */
package com.cyroza.engine.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroza.engine.ui.ResourceHelper;

/**
 * The list screens' menu: a white-list item and an upgrade item, each shown once it is added.
 */
public class PopupMenu extends PopupWindow {

	TextView item;
	TextView upgradeItem;

	public PopupMenu(Context ctx, int width, int height) {
		// The content view is inflated with no parent, so the width and height passed in size the
		// popup window itself.
		super(LayoutInflater.from(ctx).inflate(ResourceHelper.getLayoutId(ctx, "avl_popup_menu"), null), width, height);
		// Both items are found by resource name through ResourceHelper, so the layout must contain
		// views with those names.
		item = (TextView) getContentView().findViewById(ResourceHelper.getViewId(ctx, "popup_item"));
		upgradeItem = (TextView) getContentView().findViewById(ResourceHelper.getViewId(ctx, "popup_upgrade"));
		// A background lets a touch outside close the menu.
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
	}

	public void addItem(String text) {
		item.setText(text);
		item.setVisibility(View.VISIBLE);
	}

	public void addUpgradeItem(String text) {
		upgradeItem.setText(text);
		upgradeItem.setVisibility(View.VISIBLE);
	}

	public void setItemListener(View.OnClickListener listener) {
		item.setOnClickListener(listener);
	}

	public void setUpgradeListener(View.OnClickListener listener) {
		upgradeItem.setOnClickListener(listener);
	}

	/**
	 * Drops the window just below the anchor view, lined up with its left edge.
	 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
