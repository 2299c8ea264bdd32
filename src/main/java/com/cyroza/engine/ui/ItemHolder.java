/*
 * Caches one white-list row's four child views in the row's tag, so WhiteListAdapter can rebind a
 * recycled row without new lookups.
 */
package com.cyroza.engine.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.cyroza.engine.widget.ResolveButton;

class ItemHolder {
	final WhiteListAdapter adapter;
	TextView nameView;
	TextView descView;
	ImageView iconView;
	ResolveButton actionButton;

	ItemHolder(WhiteListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
	
	
}
