/*
 * Shows the caller's list of AppsListItem rows and keeps it in step with the system: a receiver
 * registered in the constructor drops a row when its package is removed, and each row's button
 * opens the system uninstall prompt for that package.
 */
package com.taltezo.antivirus.free.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltezo.antivirus.free.R;

import java.util.ArrayList;

/**
 * Rows of flagged apps (icon, name, uninstall). The uninstall button starts the system's uninstall screen; a
 * row leaves the list when the system reports its package removed (not merely replaced by an update).
 */
public class AppsUninstallListAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<AppsListItem> items = new ArrayList<AppsListItem>();

    public AppsUninstallListAdapter(Context context) {
        this.context = context;
        IntentFilter removed = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package URI as their data, so a filter without this data
        // scheme would match none of them.
        removed.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // An update also sends PACKAGE_REMOVED (with EXTRA_REPLACING), but leaves the app installed.
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
                    removePackage(intent.getData().getSchemeSpecificPart());
            }
        }, removed);
    }

    public void setItems(ArrayList<AppsListItem> apps) {
        // The caller's list object itself is kept, so later removals also change that same list.
        items = apps;
        notifyDataSetChanged();
    }

    private void removePackage(String packageName) {
        // Only the first row with the package name is removed, and the early return ends the loop
        // right after the change, before any index could shift.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPackageName().equals(packageName)) {
                items.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppsListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when a row above is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled row views are reused, so the click listener is set again each time and a reused
        // view uninstalls its current row's package.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_uninstall, parent, false);
        }
        final AppsListItem app = items.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(app.getApplicationIcon());
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.getApplicationName());
        convertView.findViewById(R.id.btn_uninstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.getPackageName())));
            }
        });
        return convertView;
    }
}
