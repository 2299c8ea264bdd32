/*
 * Shows an app's risk description as three tabs (pay, privacy and behaviour), each a
 * RelativeLayout with an icon. The constructor inflates the layout into this view and then
 * attaches the tab listeners, so the tab fields must be filled before bindClickListeners runs.
 * setInfo picks red or yellow icons from the danger level, then parses the description to decide
 * which tabs show and which one is selected by a simulated click.
 */
package com.cyroza.engine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.ui.ResourceHelper;

public class DescribeView extends LinearLayout {

	RelativeLayout payLayout;
	RelativeLayout privacyLayout;
	RelativeLayout behaviorLayout;
	
	ImageView payIcon;
	ImageView privacyIcon;
	ImageView othersIcon;
	
	TextView descText;

	/**
	 * Text after each tag, trimmed; set only when a segment with that tag is found, so a
	 * description without the tag leaves any earlier value in place.
	 */
	String payInfo;
	String privacyInfo;
	String behaviorInfo;

	int descriptionColor;
	int indicatorRes;

	Context context;

	public DescribeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		int colorId = ResourceHelper.getColorId(context,
				"avl_description_coloer");
		descriptionColor = context.getResources().getColor(colorId);

		this.context = context;
		initViews(context);
		bindClickListeners();
	}

	/**
	 * Parses "tag:text&&&tag:text" with the tags pay:, prv: and behavior:; a null description
	 * changes nothing. Example: "pay:&&&prv: reads contacts" splits into "pay:" and "prv: reads
	 * contacts". The pay tab is first shown because the tag occurs, then hidden because its
	 * segment is the bare tag. payInfo becomes empty and privacyInfo becomes "reads contacts", so
	 * the privacy tab is clicked.
	 */
	private void applyDescription(AppInfo appInfo) {
		String description = appInfo.getDescription();
		if (description != null) {
			String[] segments = description.split("&&&");

			// A tab is first shown if its tag appears anywhere in the text. The loop below then
			// hides any tab whose segment is only the bare tag.
			if (description.contains("pay:")) {
				payLayout.setVisibility(View.VISIBLE);
			}else {
				payLayout.setVisibility(View.GONE);
			}

			if (description.contains("prv:")) {
				privacyLayout.setVisibility(View.VISIBLE);
			} else {
				privacyLayout.setVisibility(View.GONE);
			}
			
			if (description.contains("behavior:")) {
				behaviorLayout.setVisibility(View.VISIBLE);
			} else {
				behaviorLayout.setVisibility(View.GONE);
			}

			for (int i = 0; i < segments.length; i++) {
				if (segments[i].equals("pay:")) {
					payLayout.setVisibility(View.GONE);
				}

				if (segments[i].equals("prv:")) {
					privacyLayout.setVisibility(View.GONE);
				}
				
				if (segments[i].equals("behavior:")) {
					behaviorLayout.setVisibility(View.GONE);
				}

				// The offsets 4 and 9 are the lengths of "pay:" or "prv:" and of "behavior:", so
				// only the text after the tag is kept; a bare tag yields an empty string.
				if (segments[i].startsWith("pay:")) {
					payInfo = segments[i].substring(4, segments[i].length()).trim();
				}

				if (segments[i].startsWith("prv:")) {
					privacyInfo = segments[i].substring(4, segments[i].length()).trim();
				}
				
				if (segments[i].startsWith("behavior:")) {
					behaviorInfo=segments[i].substring(9, segments[i].length()).trim();
				}
			}

			// At most one tab is selected: privacy first, then pay, then behaviour, and only if
			// its text is non-empty. performClick runs the listener set in bindClickListeners, so
			// that listener must already be attached.
			if ((privacyInfo != null) && (!privacyInfo.equals(""))) {
				privacyLayout.performClick();
			} else if ((payInfo != null) && (!payInfo.equals(""))) {
				payLayout.performClick();
			}else if((behaviorInfo!=null)&&(!behaviorInfo.equals(""))){
				behaviorLayout.performClick();
			}
		}
	}

	public void bindClickListeners() {
		payLayout.setOnClickListener(new FirstTabClickListener(this));
		privacyLayout.setOnClickListener(new SecondTabClickListener(this));
		behaviorLayout.setOnClickListener(new ThirdTabClickListener(this));
	}

	/**
	 * With this view passed as root, the children are added here and inflate returns this view
	 * itself, which is why the cast to LinearLayout holds.
	 */
	public void initViews(Context context) {
		this.context = context;

		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(
						ResourceHelper.getLayoutId(context,
								"avl_describe_view"), this);
		
		payIcon = (ImageView) layout.findViewById(ResourceHelper.getViewId(
				context, "describe_b1"));
		privacyIcon = (ImageView) layout.findViewById(ResourceHelper
				.getViewId(context, "describe_b2"));
		othersIcon = (ImageView) layout.findViewById(ResourceHelper
				.getViewId(context, "describe_b3"));

		descText = (TextView) layout.findViewById(ResourceHelper.getViewId(
				context, "describe_text"));

		payLayout = (RelativeLayout) layout.findViewById(ResourceHelper
				.getViewId(context, "describe_l1"));

		privacyLayout = (RelativeLayout) layout.findViewById(ResourceHelper
				.getViewId(context, "describe_l2"));
		
		behaviorLayout = (RelativeLayout)layout.findViewById(ResourceHelper.getViewId(context, "describe_l3"));

	}

	/**
	 * Icons are updated before the description is parsed, so they already match the level when the
	 * selection click fires.
	 */
	public void setInfo(AppInfo appInfo) {
		setbackground(appInfo.getDangerLevel());
		applyDescription(appInfo);
	}

	/**
	 * Level 1 selects the red icons and the malware indicator; every other value, including 0,
	 * gets the yellow icons and the risky indicator.
	 */
	public void setbackground(int level) {

		if (level == 1) {
			indicatorRes = ResourceHelper.getDrawableId(context,
					"avl_custom_tab_indicator_malware_unselected");
			payIcon.setBackgroundResource(ResourceHelper.getDrawableId(context,
					"avl_resolve_pay_icon_red"));
			privacyIcon.setBackgroundResource(ResourceHelper.getDrawableId(
					context, "avl_resolve_privacy_icon_red"));
			othersIcon.setBackgroundResource(ResourceHelper.getDrawableId(
					context, "avl_resolve_others_icon_red"));
		} else {
			indicatorRes = ResourceHelper.getDrawableId(context,
					"avl_custom_tab_indicator_risky_unselected");
			payIcon.setBackgroundResource(ResourceHelper.getDrawableId(context,
					"avl_resolve_pay_icon_yellow"));
			privacyIcon.setBackgroundResource(ResourceHelper.getDrawableId(
					context, "avl_resolve_privacy_icon_yellow"));
			othersIcon.setBackgroundResource(ResourceHelper.getDrawableId(
					context, "avl_resolve_others_icon_yellow"));
		}
	}
}
