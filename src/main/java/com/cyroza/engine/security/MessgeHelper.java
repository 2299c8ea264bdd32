/*
 * Static helpers that post a Message to a Handler, each with a fixed what code and sometimes an
 * obj or arg1 payload; every method does nothing if the handler is null. The codes fall into two
 * groups that reuse the same numbers. Update and install-scan events use 0 to 5, from
 * UpdateCheckStart through InstallScanEnd. File-scan events use 0 to 7, from Start through
 * ScanOneFileEx. The same what value therefore means different events in each group, so a handler
 * must know which group its sender uses.
 */
package com.cyroza.engine.security;

import android.os.Handler;
import android.os.Message;

public class MessgeHelper
{
	public static void InstallScanEnd(Handler handler, AppInfo result)
	{
		if (handler != null)
		{
			Message message = new Message();
			// Code 5 is also used by ScanFinished; here obj carries the finished AppInfo.
			message.what = 5;
			message.obj = result;
			handler.sendMessage(message);
		}
	}

	public static void InstallScanStart(Handler handler, String filePath)
	{
		if (handler != null)
		{
			Message message = new Message();
			message.what = 4;
			// Code 4 is also used by ScanStop; here obj carries the path of the file being
			// scanned.
			message.obj = filePath;
			handler.sendMessage(message);
		}
	}

	public static void UpdateEnd(Handler handler, int result)
	{
		if (handler != null)
		{
			Message message = new Message();
			message.what = 3;
			// The update result is sent as an int in arg1, not in obj.
			message.arg1 = result;
			handler.sendMessage(message);
		}
	}

	public static void UpdateStart(Handler handler)
	{
		if (handler != null)
		{
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		}
	}

	public static void UpdateCheckEnd(Handler handler, String description)
	{
		if (handler != null)
		{
			Message message = new Message();
			message.what = 1;
			message.obj = description;
			handler.sendMessage(message);
		}
	}
	
	public static void UpdateCheckStart(Handler handler)
	{
		if (handler != null)
		{
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
		}
	}


	/**
	 * Code 2 is also used by UpdateStart; here obj carries the path being scanned.
	 */
	public static void ScanOneFile(Handler handler, String path)
	{
		if (handler != null)
		{
			Message message = new Message();
			message.what = 2;
			message.obj = path;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Code 7 is used only by this method.
	 */
	public static void ScanOneFileEx(Handler handler, AppInfo result)
	{
		if (handler != null)
		{
			Message message = new Message();
			message.what = 7;
			message.obj = result;
			handler.sendMessage(message);
		}
	}

	public static void ScanOneFileEnd(Handler handler, AppInfo result)
	{
		if (handler != null)
		{
			Message message = new Message();
			// Code 3 is also used by UpdateEnd; here obj carries an AppInfo, not arg1.
			message.what = 3;
			message.obj = result;
			handler.sendMessage(message);
		}
	}

	public static void Count(Handler handler, int count)
	{
		if (handler != null)
		{
			Message message = new Message();
			message.what = 1;
			// The count is sent in arg1; code 1 is also used by UpdateCheckEnd.
			message.arg1 = count;
			handler.sendMessage(message);
		}
	}

	public static void ScanFinished(Handler handler)
	{
		if (handler != null)
		{
			Message message = new Message();
			message.what = 5;
			handler.sendMessage(message);
		}
	}

	public static void ScanCrash(Handler handler)
	{
		if (handler != null)
		{
			Message message = new Message();
			// Code 6 is used only by this method.
			message.what = 6;
			handler.sendMessage(message);
		}
	}

	public static void ScanStop(Handler handler)
	{
		if (handler != null)
		{
			Message message = new Message();
			message.what = 4;
			handler.sendMessage(message);
		}
	}
	public static void Start(Handler handler)
	{
		if (handler != null)
		{
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
		}
	}

}
