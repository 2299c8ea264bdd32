package com.cyroza.engine.widget;

import android.view.View;

/**
 * Forwards the resolve button's click to the row's listener; it is skipped if no listener is set.
 */
class DetailClickListener implements View.OnClickListener {
	final ScanResultView resultView;
	DetailClickListener(final ScanResultView view){
		this.resultView=view;
	}
	public void onClick(View v) {
		if(resultView.listener!=null){
			resultView.listener.onResolveClick(resultView.appInfo, resultView.riskState);
		}
	}

}
