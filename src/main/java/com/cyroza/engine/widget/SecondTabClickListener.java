package com.cyroza.engine.widget;

import android.view.View;

/**
 * Selects the second tab in the same way: highlight it, reset the first and third tabs, and show
 * the second text.
 */
class SecondTabClickListener implements View.OnClickListener {
	final DescribeView describeView;

	SecondTabClickListener(DescribeView describeView) {
		this.describeView = describeView;
	}

	@Override
	public void onClick(View v) {
		describeView.secondTab.setBackgroundResource(describeView.selectedBackground);
		describeView.firstTab.setBackgroundColor(describeView.unselectedColor);
		describeView.thirdTab.setBackgroundColor(describeView.unselectedColor);
		describeView.describeText.setText(describeView.secondText);
	}
}
