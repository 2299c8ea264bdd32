/*
 * Static entry points over one shared EventLogWriter; both return immediately, and logEvent writes
 * no file hash.
 */
package com.cyroza.engine.util;

import android.content.Context;

public class EventLogger
{
	static final EventLogWriter logger = new EventLogWriter();

	public static void logEvent(Context context, int event)
	{
		logger.writeEvent(context, event, null);
	}

	public static void logEventWithData(Context context, int event, String path)
	{
		logger.writeEvent(context, event, path);
	}
}
