/*
 * Selects the third description tab of a DescribeView: the behavior layout gets the indicator
 * background, the pay and privacy layouts get the plain description color, and descText shows
 * behaviorInfo.
 */
package com.cyroza.engine.widget;

import android.view.View;

class ThirdTabClickListener implements View.OnClickListener {
	final DescribeView describeView;

	ThirdTabClickListener(DescribeView describeView) {
		this.describeView = describeView;
	}
	@Override
	public void onClick(View v) {
		describeView.behaviorLayout.setBackgroundResource(describeView.indicatorRes);
		describeView.payLayout.setBackgroundColor(describeView.descriptionColor);
		describeView.privacyLayout.setBackgroundColor(describeView.descriptionColor);
		describeView.descText.setText(describeView.behaviorInfo);
	}
}
