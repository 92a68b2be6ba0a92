/*
 * Customer-service screen: onCreate sets a title-less layout, and initViews then wires the back
 * button, sets the title and requests the contact details using the user's uid and channel. A
 * response with r equal to 0 and a list object fills the email and QQ text views; any other
 * response leaves them as laid out. Each lifecycle callback reports a MobclickAgent event, and
 * onNewIntent stores the newest intent so later getIntent calls return it.
 */
package com.yb.loc.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapvr.wxjj.R;
import com.umeng.analytics.MobclickAgent;
import com.yb.loc.net.ApiClient;
import com.yb.loc.net.RequestCallback;
import com.yb.loc.net.UserManager;
import com.yb.loc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class ServiceActivity extends YBActivity {

    private LinearLayout backButton;
    private TextView titleText;

    private TextView emailText;
    private TextView qqText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "onCreate");
        // requestWindowFeature has to come before setContentView, which is why it sits between the
        // analytics call and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pl_service);
        initViews();
    }

    private void initViews(){
        backButton = (LinearLayout) findViewById(R.id.btn_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback is reported before finish closes the screen.
                UserManager.getInstance().reportFeedback("service_back_click", "点击了客服中心的返回按钮");
                ServiceActivity.this.finish();
            }
        });

        titleText = (TextView) findViewById(R.id.title_name);
        titleText.setText(getString(R.string.title_custom_service));
        emailText = (TextView) findViewById(R.id.tv_customer_email);
        qqText = (TextView) findViewById(R.id.tv_customer_qq);

        Map<String, String> map = new HashMap<>();
        map.put("uid", UserManager.getInstance().getUserId());
        map.put("channel", UserManager.getInstance().getChannel());

        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (StringUtil.isNotEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        // email and qq are both read before either text is set, so if either key
                        // is missing from list, getString throws and neither view is updated.
                        if (jsonObject.has("r") && jsonObject.getInt("r") == 0) {
                            if (jsonObject.has("list")) {
                                JSONObject listObj = jsonObject.getJSONObject("list");
                                String email = listObj.getString("email");
                                String qq = listObj.getString("qq");
                                emailText.setText(email);
                                qqText.setText(qq);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancel(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        };

        // Sent once per activity creation; onResume does not request again, so coming back to the
        // screen keeps the details already shown.
        ApiClient.getInstance(this).fetchCustomerService(map, requestCallback);
    }

    private void readActivityIntent(){
        getIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this one instead of the
        // launch intent.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onEvent(this, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        MobclickAgent.onEvent(this, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onEvent(this, "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(this, "onResume");
        readActivityIntent();
        // onPageResume is inherited through YBActivity and runs on every resume, after the
        // analytics event and readActivityIntent.
        onPageResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
