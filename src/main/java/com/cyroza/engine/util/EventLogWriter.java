/*
 * Queues event-log writes onto one background thread, so EventLogTask lines reach temp_log one at
 * a time in submission order.
 */
package com.cyroza.engine.util;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventLogWriter
{
	final String logFileName = "temp_log";

	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public void writeEvent(Context context, int action, String path)
	{
		executor.submit(new EventLogTask(this, context, action, path));
	}
}
