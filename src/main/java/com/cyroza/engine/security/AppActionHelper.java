package com.cyroza.engine.security;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyroza.engine.ui.ResultListAdapter;
import com.cyroza.engine.ui.RiskyAppAdapter;
import com.cyroza.engine.widget.DetailDialog;

/**
 * Takes an ignored app off its list: the feedback dialog sends 2 for a danger level 1 app (the
 * result list) or 4 for any other (the risky list), with the AppInfo as obj; the detail dialog
 * that showed the app is closed.
 */
public class AppActionHelper extends Handler
{
	DetailDialog dialog;
	Object callback;

	public AppActionHelper(Context context, DetailDialog dialog)
	{
		super(context.getMainLooper());
		this.dialog = dialog;
	}

	public void setCallback(Object callback)
	{
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Any other message is ignored and leaves the dialog open.
		if (msg.what != 2 && msg.what != 4)
			return;
		// The dialog is closed even when callback is neither adapter type.
		dialog.dismiss();
		if (callback instanceof ResultListAdapter)
		{
			ResultListAdapter adapter = (ResultListAdapter) callback;
			// remove(Object) matches by equals. An app not in the list changes nothing, but the
			// list is still redrawn.
			adapter.getApps().remove(msg.obj);
			adapter.notifyDataSetChanged();
			// The empty state is updated only when the last app leaves.
			if (adapter.getApps().size() == 0)
				adapter.updateEmptyState();
		} else if (callback instanceof RiskyAppAdapter)
		{
			RiskyAppAdapter adapter = (RiskyAppAdapter) callback;
			adapter.getApps().remove(msg.obj);
			adapter.notifyDataSetChanged();
			if (adapter.getApps().size() == 0)
				adapter.updateEmptyState();
		}
	}
}
