/*
 * Selects the second description tab of a DescribeView: the privacy layout gets the indicator
 * background, the pay and behavior layouts get the plain description color, and descText shows
 * privacyInfo.
 */
package com.cyroza.engine.widget;

import android.view.View;

class SecondTabClickListener implements View.OnClickListener {
	final DescribeView describeView;

	SecondTabClickListener(DescribeView describeView) {
		this.describeView = describeView;
	}

	@Override
	public void onClick(View v) {
		describeView.privacyLayout.setBackgroundResource(describeView.indicatorRes);
		describeView.payLayout.setBackgroundColor(describeView.descriptionColor);
		describeView.behaviorLayout.setBackgroundColor(describeView.descriptionColor);
		describeView.descText.setText(describeView.privacyInfo);
	}
}
