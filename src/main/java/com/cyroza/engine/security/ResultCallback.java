package com.cyroza.engine.security;

import android.view.View;

/**
 * Receives a looked-up virus description, on the main thread, with the app and view it was asked
 * for; the description is null when none is known.
 */
public interface ResultCallback
{
	/**
	 * app is the AppInfo that was passed to DescriptionLoader.load.
	 */
	void onResult(Object app, View view, String description);
}
