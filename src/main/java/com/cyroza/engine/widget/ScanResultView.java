/*
 * One row of a scan result list: an optional title bar above a content area with the app icon,
 * name, verdict text, family label and a resolve button. Both constructors resolve colours,
 * inflate the layout and then attach click listeners, in that order because the listeners go on
 * views found during inflation. bindData fills the row, keeps the AppInfo and records the kind of
 * row in riskState; setters style the title and divider. The listener classes receive this view,
 * so they can reach fields such as listener, appInfo and riskState.
 */
package com.cyroza.engine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.ui.ResourceHelper;
import com.cyroza.engine.util.ActionUtils;
import com.cyroza.engine.util.ImageUtils;

public class ScanResultView extends RelativeLayout {

	public ScanResultView(Context context) {
		super(context);
		intColor(context);

		this.context = context;

		initViews(context);

		// Must follow initViews, because contentLayout, resolveButton and titleLayout stay null
		// until it runs.
		bindClickListeners();
	}

	public ScanResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		intColor(context);
		this.context = context;

		initViews(context);

		bindClickListeners();

	}

	/**
	 * Set by setScanResultListener; null until then.
	 */
	ScanResultListener listener;

	ImageView iconView;
	TextView nameText;
	TextView contentText;
	TextView timeText;
	
	TextView titleText;
	TextView familyText;

	ResolveButton resolveButton;

	ImageView titleIcon;

	RelativeLayout titleLayout;

	// 内容
	RelativeLayout contentLayout;

	// 箭头
	View arrowView;
	View dividerView;

	/**
	 * "black" or "risky" after a bindData call with that type; unchanged by any other type.
	 */
	String riskState;
	
	Context context;

	int systemColor;
	int riskyColor;
	int blackColor;

	/**
	 * Resolves the colour resource ids to ARGB ints once, for reuse in every bindData call.
	 */
	private void intColor(Context context) {
		int colorId1 = ResourceHelper.getColorId(context, "avl_risky_color");
		int colorId2 = ResourceHelper.getColorId(context, "avl_black_color");
		int colorId3 = ResourceHelper.getColorId(context,
				"avl_system_app_color");

		riskyColor = context.getResources().getColor(colorId1);
		blackColor = context.getResources().getColor(colorId2);
		systemColor = context.getResources().getColor(colorId3);

	}

	public void bindClickListeners() {
		contentLayout.setOnClickListener(new ActionClickListener(this));

		resolveButton.setOnClickListener(new DetailClickListener(this));

		titleLayout.setOnClickListener(new NoOpClickListener(this));
	}

	/**
	 * With this view as root, the inflated children join this RelativeLayout and the lookups below
	 * run on them.
	 */
	public void initViews(Context context) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
				.inflate(
						ResourceHelper
								.getLayoutId(context, "avl_scan_restlu_item"),
						this);

		iconView = (ImageView) layout.findViewById(ResourceHelper.getViewId(
				context, "restlu_icon"));
		titleIcon = (ImageView) layout.findViewById(ResourceHelper.getViewId(
				context, "t_icon"));

		nameText = (TextView) layout.findViewById(ResourceHelper.getViewId(
				context, "scan_content_name"));
		contentText = (TextView) layout.findViewById(ResourceHelper.getViewId(
				context, "scan_content"));
		timeText = (TextView) layout.findViewById(ResourceHelper.getViewId(
				context, "scan_content_time"));
		titleText = (TextView) layout.findViewById(ResourceHelper.getViewId(
				context, "t_text"));
		familyText = (TextView) layout.findViewById(ResourceHelper.getViewId(
				context, "scan_family"));
		resolveButton = (ResolveButton) layout.findViewById(ResourceHelper
				.getViewId(context, "restlu_btn"));

		titleLayout = (RelativeLayout) layout.findViewById(ResourceHelper
				.getViewId(context, "layout_title"));
		contentLayout = (RelativeLayout) layout.findViewById(ResourceHelper
				.getViewId(context, "layout_c"));
		arrowView = layout.findViewById(ResourceHelper.getViewId(context,
				"layout_arrow_right"));

		dividerView = layout.findViewById(ResourceHelper.getViewId(context,
				"layout_divider"));
	}

	/**
	 * A null appInfo is ignored and leaves the row as it was. type must be non-null and is matched
	 * exactly. Only "black" and "risky" change the views; any other value just stores appInfo.
	 */
	public void bindData(AppInfo appInfo, String type) {
		if (appInfo != null) {
			this.appInfo = appInfo;
			if (type.equals("black")) {

				riskState = "black";
				nameText.setText(appInfo.getAppName());

				// The install-time text is still built while the view is hidden, so showing
				// timeText later reveals a current value.
				timeText.setVisibility(View.GONE);
				timeText.setText(ActionUtils.formatDate(appInfo
						.getInstallTime())
						+ " "
						+ context.getString(ResourceHelper.getStringId(context, "avl_install")));

				byte[] bs = appInfo.getIcoByte();
				iconView.setBackgroundDrawable(ImageUtils.bytesToDrawable(
						context, bs));

				resolveButton.setVisibility(View.VISIBLE);
				arrowView.setVisibility(View.GONE);

				// System apps get the forbid action, the system colour and no family tag; all
				// others get the uninstall action.
				if (appInfo.getIsSystem() == 1) {
					// 1 系统软件
					resolveButton.setText(context.getString(ResourceHelper.getStringId(context, "avl_forbidden")));
					resolveButton.setImageBg(ResourceHelper.getDrawableId(context, "avl_blockup_icon"));
					familyText.setVisibility(View.GONE);

					contentText.setTextColor(systemColor);
					// This TextView.setText overload takes the string resource id directly.
					contentText.setText(ResourceHelper.getStringId(context, "avl_system"));

				} else {
					
					resolveButton.setText(context.getString(ResourceHelper.getStringId(context, "avl_uninstall")));
					resolveButton.setImageBg(ResourceHelper.getDrawableId(context, "avl_uninstall_icon"));
					
					// Danger level 1 uses the black colour and the danger background; any other
					// level uses the risky colour and background.
					if (appInfo.getDangerLevel() == 1) {
						contentText.setTextColor(blackColor);
						familyText.setTextColor(blackColor);
						familyText.setBackgroundResource(ResourceHelper.getDrawableId(context, "avl_danger_bg"));
					} else {
						familyText.setBackgroundResource(ResourceHelper.getDrawableId(context, "avl_risky_bg"));
						familyText.setTextColor(riskyColor);
						contentText.setTextColor(riskyColor);
					}
					contentText.setText(ActionUtils.getCategoryName(
							appInfo.getVirusName(), context));

					// Built as a space, the second segment of the virus name from ActionUtils, the
					// localised family word, then a space.
					familyText.setText(" "
							+ ActionUtils.getSecondSegment(appInfo
									.getVirusName())
							+ context.getString(ResourceHelper.getStringId(context, "avl_family"))+ " ");

					familyText.setVisibility(View.VISIBLE);
				}
			} else if (type.equals("risky")) {
				nameText.setText(context.getString(ResourceHelper
						.getStringId(context, "avl_riskyapp")));
				timeText.setVisibility(View.GONE);

				contentText.setText(context.getString(ResourceHelper.getStringId(context, "avl_risky_miaoshu")));
				contentText.setTextColor(0xffffa201);
				iconView.setBackgroundResource(ResourceHelper.getDrawableId(context, "avl_ic_launcher"));
				resolveButton.setVisibility(View.INVISIBLE);
				familyText.setVisibility(View.GONE);

				arrowView.setVisibility(View.VISIBLE);

				// Replaces the launcher icon set a few lines above, so this is the icon that
				// shows.
				iconView.setBackgroundResource(ResourceHelper.getDrawableId(context, "avl_risky_app_icon"));
				riskState = "risky";
			}
		}

	}

	public void setContentVisible(boolean visible) {
		if (visible) {
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			contentLayout.setVisibility(View.GONE);
		}
	}

	public void setDividerVisible(boolean visible) {
		if (visible) {
			dividerView.setVisibility(View.VISIBLE);
		} else {
			dividerView.setVisibility(View.GONE);
		}
	}

	public void setScanResultListener(ScanResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Colours the background of the whole row, not only titleLayout.
	 */
	public void setTitleColor(int color) {

		setBackgroundColor(color);
	}

	public void setTitleIcon(int id) {

		titleIcon.setBackgroundResource(id);
	}

	public void setTitleText(String name) {
		titleText.setText(name);
	}

	public void setTitleTextColor(int color) {

		titleText.setTextColor(color);
	}

	public void setTitleVisible(boolean visible) {
		if (visible) {
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Last non-null AppInfo given to bindData; null until the first such call.
	 */
	AppInfo appInfo;
}
