/*
 * A click listener that ignores every click; it holds a scan result view but never reads it.
 */
package com.cyroza.engine.widget;

import android.view.View;

//=======================================NoOPListener=====================================

class NoOpClickListener implements android.view.View.OnClickListener {
	final ScanResultView resultView;
	
	NoOpClickListener(final ScanResultView view){
		this.resultView=view;
	}
	public void onClick(View v) {
	}
}
