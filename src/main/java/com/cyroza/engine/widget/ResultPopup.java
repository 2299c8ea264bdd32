/*
 * Wraps a PopupWindow holding two text buttons, ignore and misinformation. The caller supplies
 * their click handlers, their labels and the visibility of the second button. The size is fixed in
 * the constructor, and the window is shown either under an anchor view or at a gravity-based
 * position in a parent's window. Nothing here dismisses the popup on a button click; callers close
 * it with dismiss.
 */
package com.cyroza.engine.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroza.engine.ui.ResourceHelper;

public class ResultPopup {
	
	PopupWindow popupWindow;
	
	TextView ignoreButton;
	TextView misinformationButton;
	
	public ResultPopup(Context ctx,int width,int height){
		
		View view=LayoutInflater.from(ctx).inflate(ResourceHelper.getLayoutId(ctx, "avl_popup_window"), null);
		
		ignoreButton=(TextView)view.findViewById(ResourceHelper.getViewId(ctx, "popup_ignore"));
		misinformationButton=(TextView)view.findViewById(ResourceHelper.getViewId(ctx, "popup_misinformation"));
		
		popupWindow=new PopupWindow(ctx);
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
		
		popupWindow.setContentView(view);

		// Not focusable, so key events keep going to the window underneath. Outside-touchable
		// together with a non-null background lets a tap outside the popup close it.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	public void setIgnoreListener(View.OnClickListener listener){
		ignoreButton.setOnClickListener(listener);
	}
	
	public void setIgnoreText(String text){
		ignoreButton.setText(text);
	}
	
	public void showBelow(View view){
		popupWindow.showAsDropDown(view);
	}
	
	public void show(View parent,int gravity, int x, int y){
		popupWindow.showAtLocation(parent, gravity, x, y);	
		
	}
	
	public void setMisinformationVisible(boolean visible){
		if(visible){
			misinformationButton.setVisibility(View.VISIBLE);
		}else{
			misinformationButton.setVisibility(View.GONE);
		}
	}
	public void setMisinfoListener(View.OnClickListener listener){
		misinformationButton.setOnClickListener(listener);
	}
	
	public void setMisinformationText(String string){
		misinformationButton.setText(string);
	}
}
