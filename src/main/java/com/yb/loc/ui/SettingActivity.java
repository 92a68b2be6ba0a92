/*
 * Settings screen with a back button and two rows, where every click sends a usage event through
 * UserManager.reportFeedback along with its action. The about row opens AboutActivity, and the
 * update row passes the check to UpgradeHelper.checkUpdate with this activity and false.
 */
package com.yb.loc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapvr.wxjj.R;
import com.umeng.analytics.MobclickAgent;
import com.yb.loc.net.UserManager;
import com.yb.loc.util.UpgradeHelper;

/**
 * Settings: about us and the update check.
 */
public class SettingActivity extends YBActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "onCreate");
        // This must run before setContentView, because the window feature cannot be requested
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pl_setting);

        ImageView backButton = (ImageView) findViewById(R.id.page_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is sent before finish, and reportFeedback uses UserManager's
                // application context, so closing this screen does not cut it short.
                UserManager.getInstance().reportFeedback("setting_back_click", "点击了更多设置的返回按钮");
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.page_title);
        // The title is a fixed string here, while the login screen takes its title from resources.
        titleView.setText("更多设置");

        findViewById(R.id.rl_setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                UserManager.getInstance().reportFeedback("setting_about_click", "点击了更多设置的关于我们");
            }
        });
        findViewById(R.id.rl_setting_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update event is reported after the check has been started, whatever the
                // check finds.
                UpgradeHelper.checkUpdate(SettingActivity.this, false);
                UserManager.getInstance().reportFeedback("setting_update_click", "点击了更多设置的检查更新");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(this, "onResume");
        onPageResume();
    }
}
