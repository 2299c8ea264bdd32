package com.taltezo.antivirus.free.av.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltezo.antivirus.free.av.services.GetServerVirusDefsService;
import com.taltezo.antivirus.free.av.services.UpdateNotificationService;

/**
 * Starts the UpdateNotificationService that shows a reminder (if enabled by user)
 * and the service that checks for a new virus DB version
 *
 */
public class UpdateNotificationReceiver extends BroadcastReceiver {

    /**
     * Both services start on every broadcast. Each decides for itself whether to act: the reminder
     * checks settings and elapsed time, and the database service compares versions.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, UpdateNotificationService.class));
        //start service to check for new Virus DB version
        context.startService(new Intent(context, GetServerVirusDefsService.class));
    }
}
