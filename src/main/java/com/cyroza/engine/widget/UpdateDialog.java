/*
 * Drives a virus-database and engine update dialog through an int state that refreshState reads to
 * set the views and choose the next step. Each click on the update button calls refreshState
 * again: state 3 shows the versions, the next click starts the update, and a later click
 * dismisses. The engine reports back through UpdateStart, which starts a progress poller on its
 * own thread and sets state 10, and through UpdateEnd, which passes the result to an optional
 * completion callback and posts a code to the message handler. While in state 10, both the update
 * button and the back key stop the update.
 */
package com.cyroza.engine.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLUpdateCallback;
import com.cyroza.engine.AVLUpdateCompleteCallback;
import com.cyroza.engine.ui.ResourceHelper;
import com.cyroza.engine.util.ActionUtils;
import com.cyroza.engine.util.ScreenUtils;

public class UpdateDialog extends Dialog implements AVLUpdateCallback {
	/**
	 * Static, so it is shared by every UpdateDialog; clearInstance resets it to null.
	 */
	static UpdateDialog instance = null;
	TextView virusVersionView,engineVersionView,virusVersionInfoView,engineVersionInfoView;
	Button updateButton, cancelButton;
	LinearLayout loadingLayout;
	NumberProgressBar progressBar;
	ProgressPoller progressPoller;
	Context context;
	/**
	 * refreshState reads this code: 0 to 4 choose the view setup and the next step, and 10, set by
	 * UpdateStart, means an update is running.
	 */
	int state;
	AVLUpdateCompleteCallback completeCallback;
	Handler messageHandler;
	/**
	 * updating is set when the engine reports a start, and updateFinished is set in UpdateEnd.
	 */
	boolean updating, updateFinished;
	/**
	 * Return code of the last StopUpdate call made from the update button; it stays -1 until that
	 * happens.
	 */
	int stopResult = -1;

	public UpdateDialog(Context context) {
		super(context, ResourceHelper.getStyleId(context, "UpdateDialog"));
		messageHandler = new ProgressHandler(this);
		this.context = context;
		this.setCanceledOnTouchOutside(false);
		// initViews sets the content view, which lays out a floating window as wrap_content, so
		// the window is sized after it.
		this.initViews(this.context);
		adjustWindow();
		refreshState();
	}

	public void clearInstance() {
		instance = null;
	}
	
	/**
	 * The back key stops a running update in state 10, but it is still passed on to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 更新中按返回键时停止更新
		if (keyCode == KeyEvent.KEYCODE_BACK && state == 10) {
			AVLEngine.StopUpdate();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The completion callback gets the raw result first; then the handler gets 100 for a positive
	 * result, -1 for zero and -2 for a negative one, so a result of 3 sends 100.
	 */
	public void UpdateEnd(int result) {
		// The update is over, so the progress poller stops.
		updateFinished = true;
		if (completeCallback != null) {
			this.completeCallback.UpdateComplete(result);
		}
		if (result > 0)
			messageHandler.sendEmptyMessage(100);
		else if (result == 0) {
			messageHandler.sendEmptyMessage(-1);
		} else
			messageHandler.sendEmptyMessage(-2);
	}

	/**
	 * Shows the progress bar and starts the poller on a new thread, then sets state 10 so the
	 * button takes on its cancel look and the next click stops the update.
	 */
	public void UpdateStart() {
		this.updating = true;
		this.progressBar.setVisibility(View.VISIBLE);
		new Thread(progressPoller).start();
		state = 10;
		refreshState();
	}

	/**
	 * Checks run top to bottom and most branches set a new state, so a state set by an earlier
	 * branch is handled later in the same call, while one set by a later branch waits for the next
	 * call: 3 becomes 2, the next click starts the update and sets 1, and a later click dismisses.
	 */
	final void refreshState() {
		if (state == 0) {
			cancelButton.setVisibility(View.GONE);
			virusVersionView.setVisibility(View.GONE);
			engineVersionView.setVisibility(View.GONE);
			virusVersionInfoView.setVisibility(View.GONE);
			engineVersionInfoView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			updateButton.setBackgroundResource(ResourceHelper.getDrawableId(context, "avl_btn_close"));
			updateButton.setText(ResourceHelper.getStringId(context, "avl_dialog_cancel"));
			// Same text colour value as in states 4 and 10 and in up-to-date version labels.
			updateButton.setTextColor(-10196366);
			this.state = 1;
		}
		if (state == 1)
			this.dismiss();
		if (state == 2) {
			cancelButton.setVisibility(View.GONE);
			startUpdate();
			this.state = 1;
		}
		if (state == 3) {
			cancelButton.setVisibility(View.GONE);
			virusVersionView.setVisibility(View.VISIBLE);
			engineVersionView.setVisibility(View.VISIBLE);
			virusVersionInfoView.setVisibility(View.VISIBLE);
			engineVersionInfoView.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.INVISIBLE);
			updateButton.setText(ResourceHelper.getStringId(context, "avl_dialog_update"));
			updateButton.setBackgroundResource(ResourceHelper.getDrawableId(context, "avl_btn_clear"));
			updateButton.setText(ResourceHelper.getStringId(context, "avl_dialog_update"));
			updateButton.setTextColor(Color.WHITE);
			this.state = 2;
		}
		// It sets state 1, but the state-1 check has already run, so the dialog stays open with a
		// close button until the next click.
		if (state == 4) {
			this.state = 1;
			cancelButton.setVisibility(View.GONE);
			updateButton.setBackgroundResource(ResourceHelper.getDrawableId(context, "avl_btn_close"));
			updateButton.setText(ResourceHelper.getStringId(context, "avl_close"));
			updateButton.setTextColor(-10196366);
		}
		if(state == 10){
			updateButton.setBackgroundResource(ResourceHelper.getDrawableId(context, "avl_btn_close"));
			updateButton.setText(ResourceHelper.getStringId(context, "avl_dialog_cancel"));
			updateButton.setTextColor(-10196366);
		}
		
	}

	/**
	 * Four fifths of the shorter screen side, multiplied before dividing: 1080 by 1920 gives 1080
	 * * 4 / 5 = 864.
	 */
	public void adjustWindow() {// 按屏幕较短边设置对话框宽度
		int x = ScreenUtils.getDisplayWidth(context);
		int y = ScreenUtils.getDisplayHeight(context);
		int width = y >= x ? x : y;
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.width = width * 4 / 5;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Sets a state and applies it at once; for example, setState(3) shows the version rows and
	 * leaves state 2 for the next update click.
	 */
	public void setState(int state) {
		this.state = state;
		refreshState();
	}

	/**
	 * Binds every view field and creates the poller, which only UpdateStart starts, so this must
	 * run before anything uses those fields.
	 */
	public void initViews(Context ctx) {
		setContentView(ResourceHelper.getLayoutId(context, "avl_update_dialog"));
		virusVersionView = (TextView) findViewById(ResourceHelper.getViewId(context, "avl_content_v"));// 病毒库版本号
		progressBar = (NumberProgressBar) findViewById(ResourceHelper.getViewId(context, "NumberProgressBar"));
		virusVersionInfoView = (TextView) findViewById(ResourceHelper.getViewId(context, "avl_content_v_t"));// 病毒库改变版本信息
		engineVersionView = (TextView) findViewById(ResourceHelper.getViewId(context, "avl_content_e"));// 引擎版本号
		engineVersionInfoView = (TextView) findViewById(ResourceHelper.getViewId(context, "avl_content_e_t"));// 引擎改变版本信息
		updateButton = (Button) findViewById(ResourceHelper.getViewId(context, "avl_but_update"));// 更新按钮
		cancelButton = (Button) findViewById(ResourceHelper.getViewId(context, "avl_but_cancel"));// 取消按钮
		loadingLayout = (LinearLayout) findViewById(ResourceHelper.getViewId(context, "loading_layout"));
		progressPoller = new ProgressPoller(this);
		cancelButton.setOnClickListener(new CancelClickListener2(this));
		updateButton.setOnClickListener(new UpdateClickListener(this));
	}

	/**
	 * Optional; UpdateEnd skips it when it is null.
	 */
	public void setUpdateCompleteCallback(AVLUpdateCompleteCallback callback) {
		this.completeCallback = callback;
	}

	/**
	 * A version equal to the localized not-update text means there is nothing newer, so that text
	 * is shown with the current database version; any other string is shown as the new version.
	 */
	public void showVirusVersion(String version) {
		String newest = this.context.getString(ResourceHelper.getStringId(context, "avl_not_update"));
		if (newest.equals(version)) {
			virusVersionView.setTextColor(-10196366);
			virusVersionView.setText(newest);
			String str = context.getString(ResourceHelper.getStringId(context, "avl_now_version"))+ AVLEngine.GetVirusDatabaseVersion();
			virusVersionInfoView.setText(str);
		} else {
			virusVersionView.setText(ResourceHelper.getStringId(context, "avl_dialog_v_version"));
			virusVersionInfoView.setText(this.context.getString(ResourceHelper.getStringId(context, "avl_new_version")) + version);
		}
	}

	public void startUpdate() {

		// A result of -1 means there is no network: only a toast is shown and the engine is never
		// called.
		int result = ActionUtils.getNetworkType(context);
		if (result != -1) {
			// This dialog is passed as the AVLUpdateCallback, so the engine's start and end
			// reports reach UpdateStart and UpdateEnd.
			AVLEngine.Update(this);
		} else
			Toast.makeText(context, context.getString(ResourceHelper.getStringId(context, "avl_no_network")), Toast.LENGTH_LONG).show();
	}

	/**
	 * Follows the same rule as showVirusVersion, applied to the engine version.
	 */
	public void showEngineVersion(String version) {
		String newest = context.getString(ResourceHelper.getStringId(context, "avl_not_update"));
		if (newest.equals(version)) {
			engineVersionView.setTextColor(-10196366);
			engineVersionView.setText(newest);
			String str = context.getString(ResourceHelper.getStringId(context, "avl_now_version")) + AVLEngine.GetEngineVersion();
			engineVersionInfoView.setText(str);
		} else {
			engineVersionView.setText(ResourceHelper.getStringId(context, "avl_dialog_e_version"));
			engineVersionInfoView.setText(context.getString(ResourceHelper.getStringId(context, "avl_new_version")) + version);
		}
	}

}
