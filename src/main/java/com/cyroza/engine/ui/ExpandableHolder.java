/*
 * Holds the ScanResultView that ResultListAdapter keeps in each row's tag.
 */
package com.cyroza.engine.ui;

import com.cyroza.engine.widget.ScanResultView;

//内部使用的ViewHolder
class ExpandableHolder {
	ScanResultView view;
}
