/*
 * Pairs an analytics session with each screen and handles the result of permission request 10079.
 * Subclasses call onPageResume from onResume, and onPause here ends the session.
 */
package com.yb.loc.ui;

import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.yb.loc.util.DialogUtils;

/**
 * Base of the app's screens. Each calls onPageResume from its onResume, and the page's session
 * is counted from then until onPause.
 */
public class YBActivity extends AppCompatActivity {

    protected void onPageResume() {
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The answer to the calendar permission request of DialogUtils.requestCalendarPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (10079 == requestCode) {
            // The result counts as granted only if at least one result came back and every one is
            // PERMISSION_GRANTED. An empty array, as when the request is interrupted, counts as
            // refused, and [GRANTED, DENIED] gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= PackageManager.PERMISSION_GRANTED == result;
            }
            if (granted) {
                DialogUtils.showSignDialog(this);
            } else {
                DialogUtils.checkCalendarPermission(this, "日历");
            }
        }
    }
}
