/*
 * A compound button that inflates its icon-and-label layout into itself and sets a fixed
 * background drawable on itself. The label starts hidden, so by default only the icon shows;
 * setText and setTextColor still update it, and getText returns whatever was set, even while the
 * label stays hidden.
 */
package com.cyroza.engine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroza.engine.ui.ResourceHelper;

public class ResolveButton extends LinearLayout{

	private ImageView iconView;
	private TextView textView;
	
	public ResolveButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(getContext(), "avl_resolve_btn"), this, true);
		
		iconView = (ImageView) findViewById(ResourceHelper.getViewId(getContext(), "button_image"));
		textView = (TextView)findViewById(ResourceHelper.getViewId(getContext(), "button_text"));
		
		textView.setVisibility(View.GONE);

		setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "avl_resolve_item_btn"));
	}
	
	public String getText(){
		return textView.getText().toString();
	}
	
	/**
	 * Sets the icon through the view's background, not its image source.
	 */
	public void setImageBg(int id) {
		iconView.setBackgroundResource(id);
	}
	
	public void setText(String text){
		textView.setText(text);
	}
	
	public void setTextColor(int color){
		textView.setTextColor(color);
	}
}
