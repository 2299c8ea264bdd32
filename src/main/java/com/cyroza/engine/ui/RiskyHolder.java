package com.cyroza.engine.ui;

import com.cyroza.engine.widget.ScanResultView;

//内部使用的ListView Item ViewHolder
class RiskyHolder {
	/**
	 * Holds the row view kept in the row's tag.
	 */
	ScanResultView view;
}
