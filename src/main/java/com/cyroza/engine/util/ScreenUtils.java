package com.cyroza.engine.util;

import android.content.Context;

/**
 * Screen size in pixels, used to size the engine's dialogs.
 */
public class ScreenUtils
{
	public static int getDisplayWidth(Context context)
	{
		// Read on every call, so the values follow the current configuration, including rotation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context)
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
