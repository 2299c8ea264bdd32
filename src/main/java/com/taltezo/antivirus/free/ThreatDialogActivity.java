/*
 * Shows one screen naming the package passed in the intent extra as malicious, with an uninstall
 * button and a close button; both buttons end the screen.
 */
package com.taltezo.antivirus.free;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltezo.antivirus.free.av.receivers.InstallServiceReceiver;

/**
 * Opened by the install scan for a malicious package: names it, offers its uninstall and a close.
 */
public class ThreatDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threat_dialog);
        setTitle(R.string.threat_detected);

        final String packageName = getIntent().getStringExtra(InstallServiceReceiver.EXTRA_PCK_NAME);
        ((TextView) findViewById(R.id.tv_threat_app)).setText(
                packageName + " " + getString(R.string.notifinstall_is_malicious));

        findViewById(R.id.btn_threat_uninstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DELETE with a package URI opens the system's uninstall confirmation; this
                // screen finishes at once rather than waiting, so it closes whether or not the
                // user goes through with the uninstall.
                startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
                finish();
            }
        });
        findViewById(R.id.btn_threat_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
