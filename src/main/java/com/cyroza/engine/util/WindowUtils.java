package com.cyroza.engine.util;

import android.app.Activity;

public class WindowUtils
{
	/**
	 * Sets the screen's soft input mode; 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, so the keyboard stays
	 * closed over a list.
	 */
	public static void init(Activity activity, int mode)
	{
		// Any WindowManager.LayoutParams soft-input value can be passed as mode.
		activity.getWindow().setSoftInputMode(mode);
	}
}
