/*
 * Shows the scan details of one flagged app in a dialog whose width is four fifths of the screen's
 * shorter side. The constructor inflates the layout, sizes the window, looks up the views and
 * wires the buttons and the options popup. bind then fills in the name, icon, colors and category
 * from an AppInfo and starts a DescriptionLoader. The loader answers through onResult, which
 * stores the description on the AppInfo and lets applyDescription show up to three sections split
 * from it. bind sets isWarning and isSystemApp, which applyDescription and the uninstall listener
 * read later, so bind must come first.
 */
package com.cyroza.engine.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroza.engine.security.AppActionHelper;
import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.security.DescriptionLoader;
import com.cyroza.engine.security.ResultCallback;
import com.cyroza.engine.ui.ResourceHelper;
import com.cyroza.engine.util.ActionUtils;
import com.cyroza.engine.util.ImageUtils;
import com.cyroza.engine.util.ScreenUtils;

/**
 * Implements ResultCallback so the DescriptionLoader can hand the loaded text back to this dialog.
 */
public class DetailDialog extends Dialog implements ResultCallback {

	/**
	 * Context for every resource lookup by name; the listeners in this package also read it to
	 * build dialogs and toasts.
	 */
	Context context;
	Button closeButton, uninstallButton, moreButton;
	TextView appNameView, virusNameView, describeView1, describeView2,
	describeView3, virusView, familyView, suggestView, legitimateView,
	suggestTitleView;
	ImageView iconView;
	DescriptionLoader descriptionLoader;
	AppInfo appInfo;
	/**
	 * Action helper that is handed on to each FeedbackDialog the popup opens; this class only
	 * stores it.
	 */
	AppActionHelper callback;
	/**
	 * Replaced with a new FeedbackDialog on every Ignore or Misinformation click in the popup.
	 */
	FeedbackDialog feedbackDialog;
	ResultPopup popup;
	/**
	 * isWarning picks yellow over red section icons; isSystemApp makes the uninstall button show a
	 * toast instead of uninstalling. bind sets both.
	 */
	boolean isWarning, isSystemApp;
	/**
	 * Resolved once in the constructor from color resources that are looked up by name.
	 */
	int riskyColor, systemColor,blackColor;
	RelativeLayout detailLayout;
	View dividerView;

	public DetailDialog(Context context) {
		super(context, ResourceHelper.getStyleId(context, "UpdateDialog"));
		this.context = context;
		int riskyColorId = ResourceHelper.getColorId(context, "avl_risky_color");
		int blackColorId=ResourceHelper.getColorId(context, "avl_black_color");
		int systemColorId = ResourceHelper.getColorId(context,"avl_system_app_color");
		systemColor = this.context.getResources().getColor(systemColorId);
		riskyColor = this.context.getResources().getColor(riskyColorId);
		blackColor=this.context.getResources().getColor(blackColorId);
		// The window is resized once the content view is set (setting it lays out a floating
		// window as wrap_content), and the view lookups that follow need that layout in place.
		setContentView(ResourceHelper.getLayoutId(this.context,"avl_detail_dialog"));
		resizeWindow();
		findViews();
		// Default suggestion text; for risky apps bind switches it depending on the white-list
		// flag.
		suggestView.setText(ResourceHelper.getStringId(this.context, "avl_or_suggestions"));
		// The loader reports back to this dialog, so its callback must be set before any bind
		// starts a load.
		descriptionLoader = new DescriptionLoader(context);
		descriptionLoader.setCallback(this);
		// Runs after findViews because it attaches listeners to the buttons found there.
		setupListeners();
	}

	/**
	 * Reads the description stored on info, which is why onDescriptionLoaded stores it there
	 * first.
	 */
	private void applyDescription(AppInfo info) {
		String description = info.getDescription();
		if (description != null && !description.equals("")
				&& !description.equals("none")) {
			// Sections are separated by "&&&"; each section starts with a tag, "pay:", "prv:" or
			// "behavior:", which selects describeView1, 2 or 3.
			String[] segments = description.split("&&&");
			// A first pass shows each view whose tag occurs anywhere in the text and hides the
			// rest; the loop below then hides any view whose segment is the bare tag with nothing
			// after it.
			if (description.contains("pay:")) {
				describeView1.setVisibility(View.VISIBLE);

			} else {
				describeView1.setVisibility(View.GONE);
			}
			if (description.contains("prv:")) {
				describeView2.setVisibility(View.VISIBLE);
			} else {
				describeView2.setVisibility(View.GONE);
			}
			if (description.contains("behavior:")) {
				describeView3.setVisibility(View.VISIBLE);
			} else {
				describeView3.setVisibility(View.GONE);
			}
			// For "pay: sends SMS&&&behavior:", view1 shows "sends SMS" and view2 stays hidden.
			// view3, shown by the first pass, is hidden again because its segment equals
			// "behavior:".
			for (int i = 0; i < segments.length; i++) {
				if (segments[i].equals("pay:")) {
					describeView1.setVisibility(View.GONE);
				}
				if (segments[i].equals("prv:")) {
					describeView2.setVisibility(View.GONE);
				}
				if (segments[i].equals("behavior:")) {
					describeView3.setVisibility(View.GONE);
				}
				if (segments[i].startsWith("pay:")) {
					// Drops the four characters of "pay:" and trims the rest, so "pay:  x " gives
					// "x".
					String text = segments[i].substring(4, segments[i].length()).trim();
					describeView1.setText(text);
					// Yellow when bind set isWarning, that is for apps whose danger level is not
					// 1; red otherwise.
					if (isWarning) {
						// 黄色警告信息
						Drawable drawable = context.getResources().getDrawable(
								ResourceHelper.getDrawableId(context, "avl_resolve_pay_icon_yellow"));
						// 这一步必须要做,否则不会显示.
						drawable.setBounds(0, 0,
								drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						// The icon goes on the left; the other three compound drawable slots are
						// cleared.
						describeView1.setCompoundDrawables(drawable, null, null,
								null);
					} else {
						Drawable drawable = context.getResources().getDrawable(
								ResourceHelper.getDrawableId(context,"avl_resolve_pay_icon_red"));
						drawable.setBounds(0, 0,
								drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						describeView1.setCompoundDrawables(drawable, null, null,
								null);
					}
				}
				if (segments[i].startsWith("prv:")) {
					// Works like the pay section: the four characters of "prv:" are dropped and
					// the rest is trimmed.
					String text = segments[i].substring(4, segments[i].length()).trim();
					describeView2.setText(text);
					if (isWarning) {
						// 黄色警告信息
						Drawable drawable = context.getResources().getDrawable(
								ResourceHelper.getDrawableId(context,"avl_resolve_privacy_icon_yellow"));
						// 这一步必须要做,否则不会显示.
						drawable.setBounds(0, 0,
								drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						describeView2.setCompoundDrawables(drawable, null, null,
								null);
					} else {
						Drawable drawable = context.getResources().getDrawable(
								ResourceHelper.getDrawableId(context,"avl_resolve_privacy_icon_red"));
						drawable.setBounds(0, 0,
								drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						describeView2.setCompoundDrawables(drawable, null, null,
								null);
					}
				}
				if (segments[i].startsWith("behavior:")) {
					// "behavior:" is nine characters long, hence substring(9).
					String text = segments[i].substring(9, segments[i].length()).trim();
					describeView3.setText(text);
					if (isWarning) {
						// 黄色警告信息
						Drawable drawable = context.getResources().getDrawable(
								ResourceHelper.getDrawableId(context,"avl_resolve_others_icon_yellow"));
						// 这一步必须要做,否则不会显示.
						drawable.setBounds(0, 0,
								drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						describeView3.setCompoundDrawables(drawable, null, null,
								null);
					} else {
						Drawable drawable = context.getResources().getDrawable(
								ResourceHelper.getDrawableId(context,"avl_resolve_others_icon_red"));
						drawable.setBounds(0, 0,
								drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						describeView3.setCompoundDrawables(drawable, null, null,
								null);
					}
				}
			}
		}
	}

	/**
	 * Example: a 1080 x 1920 display gives min 1080 and a dialog width of 864; the height wraps
	 * the content and the window is centered.
	 */
	public void resizeWindow() {
		int screenWidth = ScreenUtils.getDisplayWidth(context);
		int screenHeight = ScreenUtils.getDisplayHeight(context);
		int min = screenHeight;
		if (screenHeight >= screenWidth) {
			min = screenWidth;
		}
		int dialogWidth = min * 4 / 5;
		int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.x = 0;
		params.width = dialogWidth;
		params.height = dialogHeight;
		params.alpha = 1.0f;// 透明度
		params.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(params);
	}

	/**
	 * A null appInfo is ignored and leaves the dialog showing whatever the previous bind set.
	 */
	public void bind(AppInfo appInfo) {
		if (appInfo != null) {
			this.appInfo = appInfo;
			appNameView.setText(this.appInfo.getAppName());
			virusNameView.setText(this.appInfo.getVirusName());
			// The icon is decoded from the bytes stored on the AppInfo.
			iconView.setBackgroundDrawable(ImageUtils.bytesToDrawable(context,this.appInfo.getIcoByte()));
			// Danger level 1 gets black text and, through isWarning, red section icons. Any other
			// level gets risky-colored text, yellow icons and a suggestion block that depends on
			// the white-list flag.
			if (this.appInfo.getDangerLevel() == 1) {
				familyView.setTextColor(blackColor);
				virusView.setTextColor(blackColor);
				virusNameView.setTextColor(blackColor);
				isWarning = false;
			} else {
				familyView.setTextColor(riskyColor);
				virusView.setTextColor(riskyColor);
				virusNameView.setTextColor(riskyColor);
				isWarning = true;
				// White-listed risky apps show the legitimate notice and the plain suggestion
				// text, with the suggestion title hidden.
				if (this.appInfo.getIsWhite() == 1) {
					legitimateView.setVisibility(View.VISIBLE);
					suggestView.setText(ResourceHelper.getStringId(context, "avl_suggestions"));
					suggestTitleView.setVisibility(View.GONE);
				} else {
					legitimateView.setVisibility(View.GONE);
					suggestTitleView.setVisibility(View.VISIBLE);
					suggestView.setText(ResourceHelper.getStringId(context, "avl_or_suggestions"));
				}
			}
			// System apps show a fixed category text in the system color; the flag set here makes
			// UninstallClickListener show a toast instead of uninstalling.
			if (this.appInfo.getIsSystem() == 1) {
				familyView.setVisibility(View.GONE);
				virusView.setTextColor(systemColor);
				virusView.setText(ResourceHelper.getStringId(context, "avl_system"));
				isSystemApp = true;
				// Removes any icon from the uninstall button for system apps.
				uninstallButton.setCompoundDrawables(null, null, null, null);
			} else {
				familyView.setVisibility(View.VISIBLE);
				// Non-system apps show a category that ActionUtils derives from the virus name.
				virusView.setText(ActionUtils.getCategoryName(
						this.appInfo.getVirusName(), context));
				isSystemApp = false;
			}
			// The family line is the virus name's second segment as ActionUtils splits it,
			// followed by the localized family suffix; it is set even when the family view is
			// hidden.
			familyView.setText(ActionUtils.getSecondSegment(this.appInfo.getVirusName())
							+ context.getString(ResourceHelper.getStringId(context, "avl_family")));
			// The description loads asynchronously and arrives later through onDescriptionLoaded;
			// until then no section shows, so a previous app's sections never stay.
			describeView1.setVisibility(View.GONE);
			describeView2.setVisibility(View.GONE);
			describeView3.setVisibility(View.GONE);
			// describeView1 is the view argument the loader passes back to onResult;
			// onDescriptionLoaded does not use that argument.
			descriptionLoader.load(appInfo, describeView1,
					appInfo.getVirusName());
		}
	}

	/**
	 * Empty descriptions and the value "none" are dropped, so the description views stay hidden.
	 */
	public void onDescriptionLoaded(AppInfo app, View view, String description) {
		if (description != null && !description.equals("")
				&& !description.equals("none")) {
			// Stored on the AppInfo because applyDescription reads the text from there rather than
			// from the argument.
			app.setDescription(description);
			applyDescription(app);
		}
	}

	/**
	 * Only stores the helper; the popup listeners hand it to the FeedbackDialogs they create
	 * later.
	 */
	public void setCallback(AppActionHelper callback) {
		this.callback = callback;
	}

	/**
	 * The cast assumes the loader reports an AppInfo; any other object throws ClassCastException.
	 */
	@Override
	public void onResult(Object app, View view, String description) {
		onDescriptionLoaded((AppInfo) app, view, description);
	}

	/**
	 * Views are found by resource name, so this works only after setContentView; bind and the
	 * listeners use these fields, so it must run before them.
	 */
	public void findViews() {
		iconView = (ImageView) findViewById(ResourceHelper.getViewId(context, "t_icon"));
		familyView = (TextView) findViewById(ResourceHelper.getViewId(context, "t_family"));
		appNameView = (TextView) findViewById(ResourceHelper.getViewId(context, "t_name"));
		virusNameView = (TextView) findViewById(ResourceHelper.getViewId(context, "virus_name"));
		virusView = (TextView) findViewById(ResourceHelper.getViewId(context, "t_virus"));
		describeView1 = (TextView) findViewById(ResourceHelper.getViewId(context, "virus_describe1"));
		describeView2 = (TextView) findViewById(ResourceHelper.getViewId(context, "virus_describe2"));
		describeView3 = (TextView) findViewById(ResourceHelper.getViewId(context, "virus_describe3"));
		suggestView = (TextView) findViewById(ResourceHelper.getViewId(context, "suggest"));
		legitimateView = (TextView) findViewById(ResourceHelper.getViewId(context, "legitimate"));
		suggestTitleView = (TextView) findViewById(ResourceHelper.getViewId(context, "suggest_t"));
		closeButton = (Button) findViewById(ResourceHelper.getViewId(context, "close"));
		uninstallButton = (Button) findViewById(ResourceHelper.getViewId(context, "uninstall"));
		moreButton = (Button) findViewById(ResourceHelper.getViewId(context, "t_more"));
		detailLayout = (RelativeLayout) findViewById(ResourceHelper.getViewId(context, "detail_t"));
		dividerView = findViewById(ResourceHelper.getViewId(context, "fen_ge_xian"));
	}

	/**
	 * Each listener keeps a reference to this dialog and reads its fields when clicked, so it sees
	 * the app from the latest bind.
	 */
	public void setupListeners() {
		closeButton.setOnClickListener(new CloseClickListener(this));
		moreButton.setOnClickListener(new MoreClickListener(this));
		uninstallButton.setOnClickListener(new UninstallClickListener(this));

		// The options popup is built once per dialog and wraps its content; the More button shows
		// it, and its Ignore and Misinformation entries open a FeedbackDialog.
		popup = new ResultPopup(context, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setIgnoreListener(new IgnoreClickListener(this));
		popup.setMisinfoListener(new MisinfoClickListener(this));
	}

}
