/*
 * Both login paths start from button clicks, and each click first sends a usage event through
 * UserManager.reportFeedback. The code button posts the trimmed phone number to sendCode and only
 * shows a toast on success. The confirm button posts the phone, code, channel and, when known, the
 * MAC address to checkCode, stores uid, username and avatar in UserManager, reports the push id
 * and replaces the task with MainActivity. Every server answer goes through LoginCallback, which
 * reads the r field and shows nothing on network failure.
 */
package com.yb.loc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapvr.wxjj.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.yb.loc.net.ApiClient;
import com.yb.loc.net.RequestCallback;
import com.yb.loc.net.UserManager;
import com.yb.loc.util.DialogUtils;
import com.yb.loc.util.StringUtil;
import com.yb.loc.wxapi.WxApiHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Login screen that UserManager.requireLogin opens. WeChat login sends a SendAuth request, whose
 * answer WXEntryActivity takes; phone login sends a code by SMS and checks it.
 */
public class LoginActivity extends YBActivity {

    private EditText phoneInput;
    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "onCreate");
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        ImageView backButton = (ImageView) findViewById(R.id.page_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes this screen, and no login is stored.
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.page_title);
        titleView.setText(R.string.title_login);
        phoneInput = (EditText) findViewById(R.id.et_login_phone);
        codeInput = (EditText) findViewById(R.id.et_login_code);

        findViewById(R.id.tv_login_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().reportFeedback("login_wechat_click", "点击了登录页面的微信登录");
                String appId = WxApiHelper.getInstance().getAppId();
                IWXAPI api = WXAPIFactory.createWXAPI(LoginActivity.this, appId, false);
                // The api is registered with the same app id it was created with, so that WeChat
                // accepts requests from this app.
                api.registerApp(appId);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The snsapi_userinfo scope asks for the profile along with the login, and WeChat
                // hands state back unchanged in its answer.
                req.state = "wxjj_login";
                // sendReq returns false when the request could not be passed to WeChat, which this
                // screen reports as WeChat not being installed.
                if (!api.sendReq(req)) {
                    DialogUtils.showToast(LoginActivity.this, getString(R.string.text_wechat_not_installed));
                }
            }
        });
        findViewById(R.id.tv_login_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().reportFeedback("login_send_code_click", "点击了登录页面的获取验证码");
                Map<String, String> params = new HashMap<String, String>();
                // The phone is only trimmed, so an empty or malformed number is still sent and
                // left for the server to reject through errmsg.
                params.put("phone", phoneInput.getText().toString().trim());
                ApiClient.getInstance(LoginActivity.this).sendCode(params, new LoginCallback() {
                    @Override
                    void onDone(JSONObject result) {
                        DialogUtils.showToast(LoginActivity.this, getString(R.string.text_code_sent));
                    }
                });
            }
        });
        findViewById(R.id.tv_login_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().reportFeedback("login_confirm_click", "点击了登录页面的登录按钮");
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phoneInput.getText().toString().trim());
                params.put("code", codeInput.getText().toString().trim());
                params.put("channel", UserManager.getInstance().getChannel());
                String mac = UserManager.getInstance().getMac();
                // mac is added only when known, so the server then sees no mac key at all rather
                // than an empty one.
                if (StringUtil.isNotEmpty(mac)) {
                    params.put("mac", mac);
                }
                ApiClient.getInstance(LoginActivity.this).checkCode(params, new LoginCallback() {
                    @Override
                    void onDone(JSONObject result) throws Exception {
                        // getString throws on a missing key, and LoginCallback's catch then stops
                        // here: values already stored stay and the screen does not change.
                        // Example: an answer with uid but no username stores only the uid.
                        UserManager.getInstance().setUserId(result.getString("uid"));
                        UserManager.getInstance().setUsername(result.getString("username"));
                        UserManager.getInstance().setAvatarUrl(result.getString("picurl"));
                        // reportPushCid reads the uid that was just stored, so it must run after
                        // setUserId.
                        UserManager.getInstance().reportPushCid();

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // Clearing the task removes this screen and whatever opened it, so back
                        // from MainActivity leaves the app instead of returning to login.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Calls onDone with an answer whose r is 0 and shows the errmsg of one whose r is -1.
     */
    private abstract class LoginCallback implements RequestCallback {

        abstract void onDone(JSONObject result) throws Exception;

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject object = new JSONObject(result);
                // getInt throws when r is absent or not a number, and the catch turns that into
                // silence.
                int r = object.getInt("r");
                if (0 == r) {
                    onDone(object);
                } else if (-1 == r && StringUtil.isNotEmpty(object.optString("errmsg"))) {
                    DialogUtils.showToast(LoginActivity.this, object.getString("errmsg"));
                }
            } catch (Exception e) {
            }
        }

        /**
         * Network errors and cancels are not shown, so a failed request leaves the screen
         * unchanged and shows no message.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancel(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(this, "onResume");
        onPageResume();
    }
}
