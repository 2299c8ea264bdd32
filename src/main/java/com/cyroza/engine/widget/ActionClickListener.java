package com.cyroza.engine.widget;

import android.view.View;

/**
 * Forwards the row click with the row's app, risk state and view; it does nothing if no
 * listener is set.
 */
class ActionClickListener implements View.OnClickListener{
	final ScanResultView resultView;
	ActionClickListener(final ScanResultView view){
		this.resultView=view;
	}
	public void onClick(View v) {
		if(resultView.listener!=null){
			resultView.listener.onRowClick(resultView.appInfo, resultView.riskState, resultView);
		}
	}

}
