/*
 * Selects the first description tab of a DescribeView: the pay layout gets the indicator
 * background, the privacy and behavior layouts get the plain description color, and descText shows
 * payInfo.
 */
package com.cyroza.engine.widget;

import android.view.View;

class FirstTabClickListener implements View.OnClickListener {
	final DescribeView describeView;

	FirstTabClickListener(DescribeView describeView) {
		this.describeView = describeView;
	}

	@Override
	public void onClick(View v) {
		describeView.payLayout.setBackgroundResource(describeView.indicatorRes);
		describeView.privacyLayout.setBackgroundColor(describeView.descriptionColor);
		describeView.behaviorLayout.setBackgroundColor(describeView.descriptionColor);
		describeView.descText.setText(describeView.payInfo);
	}
}
