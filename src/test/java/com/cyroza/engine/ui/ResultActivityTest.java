package com.cyroza.engine.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyroza.engine.security.AppInfo;
import com.cyroza.engine.security.ScanResult;
import com.taltezo.antivirus.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void store(ScanResult store, String pkg, int level, boolean installed) {
        if (installed) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pkg;
            shadowOf(context.getPackageManager()).installPackage(pi);
        }
        AppInfo app = new AppInfo();
        app.setPackageName(pkg);
        app.setAppName(pkg);
        app.setPath("/data/app/" + pkg + "/base.apk");
        app.setDangerLevel(level);
        app.setVirusName("Trojan/Android.FakeInst.a[pay]");
        store.Insert(app);
    }

    @Test
    public void listsStoredLevelOneAppsStillInstalledAndNotWhiteListedAndCountsTheOthersAsRisky() throws Exception {
        ScanResult store = new ScanResult(context);
        store(store, "com.example.bad", 1, true);
        store(store, "com.example.gone", 1, false);
        store(store, "com.example.ignored", 1, true);
        store.InsertWhiteList("com.example.ignored");
        store(store, "com.example.adware", 2, true);
        store.close();

        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class).setup().get();
        while (screen.adapter == null) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, screen.adapter.getGroupCount());
        assertEquals(1, screen.adapter.getChildrenCount(0));
        assertEquals("com.example.bad", ((AppInfo) screen.adapter.getChild(0, 0)).getPackageName());
        View risky = screen.adapter.getGroupView(1, true, null, screen.expandableList);
        assertEquals(context.getString(R.string.avl_risky) + "(1)",
                ((TextView) risky.findViewById(R.id.t_text)).getText().toString());
        assertEquals(View.VISIBLE, screen.disposeButton.getVisibility());
    }
}
