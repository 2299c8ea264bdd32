/*
 * Confirmation dialog opened from the detail dialog's popup in one of two modes, which bindAppInfo
 * sets. On confirm, mode 1 adds the app to the white list, and mode 2 sends a misinformation
 * report built from two checkboxes. The constructor inflates the layout, sizes the window and
 * wires the cancel and confirm buttons. SubmitClickListener then reads mode, appInfo and callback,
 * and reads the checkbox state through collectSelection and nothingSelected.
 */
package com.cyroza.engine.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroza.engine.security.AppActionHelper;
import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.ui.ResourceHelper;
import com.cyroza.engine.ui.RiskyAppActivity;
import com.cyroza.engine.util.ScreenUtils;

public class FeedbackDialog extends Dialog {
	AppInfo appInfo;
	AppActionHelper callback;
	Context context;
	private TextView nameView, virusNameView;
	Button confirmButton, cancelButton;
	RelativeLayout feedbackLayout;
	CheckBox officialCheckBox, riskyCheckBox;
	/**
	 * Set as a side effect of collectSelection; true when neither checkbox is checked.
	 */
	boolean nothingSelected;
	/**
	 * The value given to bindAppInfo; SubmitClickListener treats 1 as the white-list path and
	 * every other value as the report path.
	 */
	int mode;
	private Window window;



	public FeedbackDialog(Context context) {
		super(context, ResourceHelper.getStyleId(context, "UpdateDialog"));
		this.context = context;
		// The layout must be set before resizeWindow and the findViewById calls that follow.
		super.setContentView(ResourceHelper.getLayoutId(this.context, "avl_misinformation_dialog"));
		resizeWindow();
		nameView = (TextView) findViewById(ResourceHelper.getViewId(context, "misinformation_name"));
		confirmButton = (Button) findViewById(ResourceHelper.getViewId(context, "misinformation_confirm"));
		cancelButton = (Button) findViewById(ResourceHelper.getViewId(context, "misinformation_cancel"));
		virusNameView = (TextView) findViewById(ResourceHelper.getViewId(context, "misinformation_virusname"));
		feedbackLayout = (RelativeLayout) findViewById(ResourceHelper.getViewId(context, "feedback_layout"));
		riskyCheckBox = (CheckBox) findViewById(ResourceHelper.getViewId(context, "is_risky"));
		officialCheckBox = (CheckBox) findViewById(ResourceHelper.getViewId(context, "is_offical"));
		cancelButton.setOnClickListener(new CancelClickListener(this));
		confirmButton.setOnClickListener(new SubmitClickListener(this));
	}

	/**
	 * 重新调整窗口和大小
	 */
	public void resizeWindow() {
		int screenWidth = ScreenUtils.getDisplayWidth(context);
		int screenHeight = ScreenUtils.getDisplayHeight(context);
		int min = screenHeight;
		if (screenHeight >= screenWidth) {
			min = screenWidth;
		}
		// Multiplies before dividing; for 720 x 1280, min is 720 and the width is 576.
		int dialogWidth = 4 * min / 5;
		int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
		window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.width = dialogWidth;
		params.height = dialogHeight;
		params.alpha = 1.0f;// 透明度
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}

	public void bindAppInfo(AppInfo appInfo, int mode) {
		this.appInfo = appInfo;
		this.mode = mode;
		// Any mode other than 1 or 2 leaves the texts from the layout unchanged, though appInfo
		// and mode are still stored.
		switch (mode) {
		case 1: {
			nameView.setText(ResourceHelper.getStringId(context, "avl_ignore_text"));
			virusNameView.setText(ResourceHelper.getStringId(context, "avl_ignore_content"));
			confirmButton.setText(ResourceHelper.getStringId(context, "avl_ignore"));
			break;
		}
		case 2: {
			nameView.setText(ResourceHelper.getStringId(context, "avl_misinformation"));
			virusNameView.setText(ResourceHelper.getStringId(context, "avl_misinformation_content"));
			confirmButton.setText(ResourceHelper.getStringId(context, "avl_misinformation"));
			// The report form replaces the content line: the line is hidden and the checkbox
			// layout is shown.
			virusNameView.setVisibility(View.GONE);
			feedbackLayout.setVisibility(View.VISIBLE);
			// Danger level 1 and other levels put different labels on the same checkbox; that
			// label is also the text collectSelection submits.
			if (appInfo.getDangerLevel() == 1) {
				riskyCheckBox.setText(ResourceHelper.getStringId(context, "avl_app_black"));
			} else {
				riskyCheckBox.setText(ResourceHelper.getStringId(context,"avl_app_risky"));
				// The official checkbox appears only for apps that are not white-listed, once the
				// risky app screen has found a legitimate app.
				if (appInfo.getIsWhite()==0&&RiskyAppActivity.legitimateAppFound) {
					officialCheckBox.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	public void setCallback(AppActionHelper callback) {
		this.callback = callback;
	}

	/**
	 * 收集各项选择，放在String数据，用&来分割
	 */
	public String collectSelection() {
		String officialText = null, riskyText = null;
		if (officialCheckBox.isChecked()) {
			officialText = officialCheckBox.getText().toString();
		}
		if (riskyCheckBox.isChecked()) {
			riskyText = riskyCheckBox.getText().toString();
		}
		// SubmitClickListener reads this right after the call to decide whether to submit.
		if (officialText == null && riskyText == null) {
			nothingSelected = true;
		} else {
			nothingSelected = false;
		}
		// The risky text comes first, then the official text, joined by "&"; SubmitFeedbackTask
		// sends this string with the report.
		return riskyText + "&" + officialText;
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			// ignore it.
			return;
		}
	}
}
