/*
 * Receives results that the WeChat SDK sends back to the app and routes each one by type. The API
 * object is built in onCreate and reused by onNewIntent, and handleIntent calls back into onReq or
 * onResp. A return from a mini program reopens MainActivity. A granted login sends the auth code
 * and device details to the server through checkApp; a success reply stores the user profile and
 * opens MainActivity. Any other response only closes the activity.
 */
package com.yb.loc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mapvr.wxjj.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yb.loc.net.ApiClient;
import com.yb.loc.net.RequestCallback;
import com.yb.loc.net.UserManager;
import com.yb.loc.ui.MainActivity;
import com.yb.loc.util.DialogUtils;
import com.yb.loc.util.StringUtil;
import com.yb.loc.util.UpgradeHelper;
import com.yb.loc.view.ProgressDialogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 微信客户端回调activity
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		// The third argument, false, turns off checking of the WeChat app's signature.
		api = WXAPIFactory.createWXAPI(this, WxApiHelper.getInstance().getAppId(), false);
		
	    try {
	        api.handleIntent(getIntent(), this);
	    } catch (Exception e) {
	    }
    }

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are accepted and ignored, and the activity is not finished for them.
		switch (req.getType()) {
		default:
			break;
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			DialogUtils.showToast(this, getString(R.string.text_return_from_xcx));
			WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp)resp;
			String extraData = launchMiniProResp.extMsg; 
			if (StringUtil.isNotEmpty(extraData)) {
			}

			Intent intent = new Intent(this, MainActivity.class);
			// NEW_TASK together with CLEAR_TASK removes every activity in the task, so
			// MainActivity becomes the only screen and back does not return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// ERR_OK means the user granted auth. Any other code, such as a cancel or a denial,
			// only closes this screen.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				DialogUtils.showToastAndLoading(this, getString(R.string.text_wexin_auth_ok));

				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				String code = authResp.code;
				String state = authResp.state;

				// t_code, ua and mac are sent only when non-empty; code, state, channel, pkg and v
				// are always sent, with v being the installed version code as a decimal string.
				Map<String, String> params = new HashMap<String, String>();
				String tCode = UserManager.getInstance().getTCode();
				if (StringUtil.isNotEmpty(tCode)) {
					params.put("t_code", tCode);
				}
				params.put("code", code);
				params.put("state", state);
				params.put("channel", UserManager.getInstance().getChannel());
				int versionCode = UpgradeHelper.getVersionCode(this);
				params.put("pkg", "com.mapvr.wxjj");
				params.put("v", String.valueOf(versionCode));
				String ua = UserManager.getInstance().getSignKey();
				if (StringUtil.isNotEmpty(ua)) {
					params.put("ua", ua);
				}
				String mac = UserManager.getInstance().getMac();
				if (StringUtil.isNotEmpty(mac)) {
					params.put("mac", mac);
				}

				ApiClient.getInstance(WXEntryActivity.this).checkApp(params, new RequestCallback(){
					@Override
					public void onFinished() {
						// The activity finishes once the request has ended, after the success
						// handler has used it for toasts and for starting MainActivity.
						ProgressDialogHelper.dismissProgress();
						finish();
					}

					@Override
					public void onSuccess(String result) {
						try {
							if (StringUtil.isNotEmpty(result)) {
								JSONObject object = new JSONObject(result);
								// A reply without r is ignored, with no toast and no navigation.
								if (!object.has("r")) {
									return;
								}
								// 0 means the login succeeded and -1 means it failed with a
								// message; any other value does nothing.
								int status = object.getInt("r");
								String errmsg = "";
								if (object.has("errmsg")) {
									errmsg = object.getString("errmsg");
								}
								if (status == 0) {//登陆成功
									if (StringUtil.isNotEmpty(errmsg)) {
										DialogUtils.showToast(WXEntryActivity.this, errmsg);
									}

									// uid, username and picurl are read with getString, so a
									// missing key throws, the catch swallows it and MainActivity
									// is not started; any fields stored before the missing one
									// stay set.
									UserManager.getInstance().setUserId(object.getString("uid"));
									UserManager.getInstance().setUsername(object.getString("username"));
									UserManager.getInstance().setAvatarUrl(object.getString("picurl"));

									UserManager.getInstance().reportPushCid();

									Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
								} else if (-1 == status) {//失败提示
									if (StringUtil.isNotEmpty(errmsg)) {
										DialogUtils.showToast(WXEntryActivity.this, errmsg);
									}
								}
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onError(Throwable th, boolean isOnCallback) {
					}

					@Override
					public void onCancel(Callback.CancelledException cex) {
					}
				});
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent i) {
		super.onNewIntent(i);
		setIntent(i);
        api.handleIntent(i, this);
    }
}
