package com.cyroza.engine.security;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.cyroza.engine.AVLEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Looks a virus name up in the virus database that the update downloads (avl/virus.db, one
 * "name TAB description" line per virus) on a background thread, and hands the description, or
 * null when there is none, to the callback on the main thread.
 */
public class DescriptionLoader
{
	Context context;
	ResultCallback callback;
	Handler handler;

	public DescriptionLoader(Context context)
	{
		this.context = context;
		this.handler = new Handler(context.getMainLooper());
	}

	public void setCallback(ResultCallback callback)
	{
		this.callback = callback;
	}

	public void load(final AppInfo app, final View view, final String virusName)
	{
		new Thread()
		{
			public void run()
			{
				// One new thread per call. callback is read on the main thread when the result is
				// posted, so setCallback must come before then.
				final String description = find(virusName);
				handler.post(new Runnable()
				{
					public void run()
					{
						callback.onResult(app, view, description);
					}
				});
			}
		}.start();
	}

	String find(String virusName)
	{
		File db = new File(context.getDir("avl", Context.MODE_PRIVATE), AVLEngine.VIRUS_DB);
		try
		{
			// Read as UTF-8 whatever the device's default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(db), "UTF-8"));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					int tab = line.indexOf('\t');
					// tab > 0 skips lines with no tab or with an empty name. The match is exact
					// and case-sensitive, and the first matching line wins.
					if (tab > 0 && line.substring(0, tab).equals(virusName))
						return line.substring(tab + 1);
				}
			} finally
			{
				// The reader is closed on the early return as well.
				reader.close();
			}
		} catch (IOException e)
		{
			// No database yet: nothing is known.
		}
		return null;
	}
}
