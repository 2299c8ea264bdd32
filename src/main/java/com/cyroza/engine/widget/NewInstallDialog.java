/*
 * Shows a dialog about one installed app flagged by a scan: its icon, name, virus name, category
 * and family, coloured by danger level, with a whitelist note and an optional description. The
 * constructor sets the layout, sizes the window and creates the description loader with this
 * dialog as its callback, then binds views and listeners. showAppInfo fills the views and starts
 * the description lookup, whose answer comes back through onResult and showDescription. The close,
 * uninstall and more buttons use listener classes that read the dialog's context and appInfo, so
 * showAppInfo must run before uninstall is clicked.
 */
package com.cyroza.engine.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroza.engine.security.DescriptionLoader;
import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.security.ResultCallback;
import com.cyroza.engine.security.RiskEvaluator;
import com.cyroza.engine.ui.ResourceHelper;
import com.cyroza.engine.util.ActionUtils;
import com.cyroza.engine.util.ScreenUtils;

public class NewInstallDialog extends Dialog implements ResultCallback {
	ImageView iconView;// 应用图标
	TextView appNameView,familyView,virusNameView,virusDetailView,suggestView,legitimateView,suggestTitleView;// 应用名称、风险家族、风险描述
	Button uninstallButton, closeButton,moreButton;// 卸载按钮，关闭按钮
	DescribeView describeView;// 开发者及应用描述
	android.content.pm.PackageManager packageManager;// 包管理器
	/**
	 * Set only by showAppInfo, and null until then.
	 */
	AppInfo appInfo;
	DescriptionLoader descriptionLoader;
	Context context;
	RelativeLayout detailLayout;
	/**
	 * Resolved colour values, not resource ids: danger level 1 uses blackColor, and every other
	 * level uses riskyColor.
	 */
	int blackColor;
	int riskyColor;
	View dividerView;

	public NewInstallDialog(Context context) {
		// Views are bound right after setContentView, so the layout must be set before bindViews;
		// the window is sized from the shorter screen side once it is set (setting it lays out a
		// floating window as wrap_content).
		super(context, ResourceHelper.getStyleId(context, "UpdateDialog"));
		int riskyColorId = ResourceHelper.getColorId(context, "avl_risky_color");
		int blackColorId = ResourceHelper.getColorId(context, "avl_black_color");
		riskyColor = context.getResources().getColor(riskyColorId);
		blackColor = context.getResources().getColor(blackColorId);
		this.context = context;
		this.setContentView(ResourceHelper.getLayoutId(this.context, "avl_newinstall_dialog"));
		adjustWindow();

		descriptionLoader = new DescriptionLoader(context);
		descriptionLoader.setCallback(this);
		packageManager = this.context.getPackageManager();// 获取包管理器
		bindViews();// 初始化控件
		bindListeners();// 设置监听器
		// The describe view stays hidden until a usable description arrives in showDescription.
		describeView.setVisibility(View.GONE);
		// Default suggestion text, which showAppInfo replaces only for apps whose danger level is
		// not 1.
		suggestView.setText(ResourceHelper.getStringId(this.context, "avl_or_suggestions"));
	}

	public void bindViews() {
		iconView = (ImageView) findViewById(ResourceHelper.getViewId(context, "t_icon"));
		familyView = (TextView) findViewById(ResourceHelper.getViewId(context, "t_family"));
		appNameView = (TextView) findViewById(ResourceHelper.getViewId(context, "t_name"));
		virusNameView = (TextView) findViewById(ResourceHelper.getViewId(context, "virus_name"));
		virusDetailView = (TextView) findViewById(ResourceHelper.getViewId(context, "t_virus"));
		closeButton = (Button) findViewById(ResourceHelper.getViewId(context, "close"));
		uninstallButton = (Button) findViewById(ResourceHelper.getViewId(context, "uninstall"));
		moreButton = (Button) findViewById(ResourceHelper.getViewId(context, "t_more"));
		detailLayout = (RelativeLayout) findViewById(ResourceHelper.getViewId(context, "detail_t"));
		describeView = (DescribeView) findViewById(ResourceHelper.getViewId(context, "Describe_layout"));
		suggestView = (TextView) findViewById(ResourceHelper.getViewId(context, "suggest"));
		legitimateView = (TextView) findViewById(ResourceHelper.getViewId(context, "legitimate"));
		suggestTitleView = (TextView) findViewById(ResourceHelper.getViewId(context, "suggest_t"));
		dividerView = findViewById(ResourceHelper.getViewId(context, "fen_ge_xian"));
	}

	public void showAppInfo(AppInfo app) {// 信息
		if(app !=null){
			// The whitelist flag is stored on the app before it is displayed, so the branch below
			// reads the freshly evaluated value.
			int isWhite = RiskEvaluator.evaluate(app);// 根据应用信息判断是否为白名单 1为白，0为不是白名单
        	app.setIsWhite(isWhite);
        	
			appInfo = app;
			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = packageManager.getApplicationInfo(appInfo.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			appNameView.setText(appInfo.getAppName());// 应用名称
			virusNameView.setText(appInfo.getVirusName());// 病毒名称
			if (applicationInfo != null) {
				iconView.setBackgroundDrawable(applicationInfo.loadIcon(packageManager));// 获取并设置应用Logo
			}
			
			// 描述信息
			String virusDetail = ActionUtils.getCategoryName(appInfo.getVirusName(), this.context);
			virusDetailView.setText(virusDetail);
			
			// 判断危险级别
			if(appInfo.getDangerLevel() == 1){
				familyView.setTextColor(blackColor);
				virusNameView.setTextColor(blackColor);
				virusDetailView.setTextColor(blackColor);
			}else {
				// A whitelisted app shows the legitimate note, the suggestion text and the
				// divider; otherwise all three are hidden.
				if(appInfo.getIsWhite() == 1){ // 为白名单
					legitimateView.setVisibility(View.VISIBLE);
					suggestView.setText(ResourceHelper.getStringId(this.context, "avl_suggestions"));
				
					suggestTitleView.setVisibility(View.GONE);
					dividerView.setVisibility(View.VISIBLE);
					suggestView.setVisibility(View.VISIBLE);
				}else{
					legitimateView.setVisibility(View.GONE);
					suggestTitleView.setVisibility(View.GONE);
					suggestView.setText(ResourceHelper.getStringId(this.context, "avl_or_suggestions"));
					dividerView.setVisibility(View.GONE);
					suggestView.setVisibility(View.GONE);
				}
				familyView.setTextColor(riskyColor);
				virusNameView.setTextColor(riskyColor);
				virusDetailView.setTextColor(riskyColor);
			}
			// The family text is the second segment of the virus name followed by the localized
			// family label.
			String familyText = ActionUtils.getSecondSegment(appInfo.getVirusName())+context.getString(ResourceHelper.getStringId(this.context, "avl_family"));// 家族描述
			familyView.setText(familyText);
			// The loader's answer comes back through onResult, because this dialog was set as its
			// callback.
			descriptionLoader.load(appInfo, virusNameView, appInfo.getVirusName());// 查询描述信息
		}
	}

	@Override
	public void onResult(Object result, View view, String description) {
		// result must be an AppInfo, or the cast throws ClassCastException.
		showDescription((AppInfo) result, view, description);
	}

	public void showDescription(AppInfo app, View view, String info) {// 描述信息
		// Null, empty and the literal "none" all count as no description and leave the describe
		// view as it was.
		if (info == null || info.equals("") || info.equals("none")) {
			return;
		} else {
			app.setDescription(info);
			describeView.setInfo(appInfo);
			describeView.setVisibility(View.VISIBLE);
		}
	}

	public void bindListeners() {
		// Close only dismisses; uninstall opens the system uninstall screen and more opens the
		// result activity, and both of them then dismiss.
		closeButton.setOnClickListener(new DismissClickListener(this));// 关闭按钮事件监听器
		uninstallButton.setOnClickListener(new UninstallClickListener2(this));// 卸载按钮事件监听器
		moreButton.setOnClickListener(new ResultClickListener(this));
	}

	public void adjustWindow() {// 按屏幕较短边设置对话框宽度
		int x = ScreenUtils.getDisplayWidth(context);
		int y = ScreenUtils.getDisplayHeight(context);
		// The width is four fifths of the shorter screen side, multiplied before dividing so
		// integer division keeps precision: 720 by 1280 gives 720 * 4 / 5 = 576.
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
}
