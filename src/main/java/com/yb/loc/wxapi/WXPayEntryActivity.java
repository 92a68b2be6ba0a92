/*
 * Receives the payment result from the WeChat SDK and acts on its error code. On success it shows
 * a countdown asking the user to wait, then a VIP success dialog, and on confirmation restarts
 * MainActivity on the mine tab. A cancel or a failure shows a toast and closes the activity.
 * Responses of other types are not acted on.
 */
package com.yb.loc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mapvr.wxjj.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yb.loc.net.ConfirmCallback;
import com.yb.loc.ui.MainActivity;
import com.yb.loc.util.DialogUtils;
import com.yb.loc.view.CountDownDialog;
import com.yb.loc.view.CountDownProgress;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    api = WXAPIFactory.createWXAPI(this, WxApiHelper.getInstance().getAppId());

	    try {
	        api.handleIntent(getIntent(), this);
	    } catch (Exception e) {
	    }
    }

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// 0 is success and -2 is a cancel by the user; every other code is handled as a
			// failure.
			switch (resp.errCode) {
				case 0:
					PayResp payResp = (PayResp)resp;

					// The activity stays open during the countdown, because the dialogs below use
					// it as their context; it finishes only after the user confirms.
					CountDownDialog.showCountDown(
						WXPayEntryActivity.this,
						this.getResources().getString(R.string.pay_tip_not_close),
						new CountDownProgress.CountDownListener() {
							@Override
							public void onCountDownFinished() {
								// The countdown dialog is closed first, so only the success dialog
								// remains on screen.
								CountDownDialog.dismissCountDown();
								DialogUtils.showToast(WXPayEntryActivity.this, WXPayEntryActivity.this.getString(R.string.pay_success));
								DialogUtils.showVipSuccessDialog(WXPayEntryActivity.this, new ConfirmCallback(){
									@Override
									public void onConfirm(String result) {
										// Only an "ok" result navigates; any other result leaves
										// this activity showing.
										if ("ok".equals(result)) {
											Intent mainIntent = new Intent(WXPayEntryActivity.this, MainActivity.class);
											// CLEAR_TASK empties the task before MainActivity
											// starts, and MainActivity receives tab=mine as an
											// extra.
											mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
											mainIntent.putExtra("tab", "mine");
											WXPayEntryActivity.this.startActivity(mainIntent);
											WXPayEntryActivity.this.finish();
										}
									}
								});
							}

							@Override
							public void onCountDownClicked() {
								// Tapping the countdown skips the wait and runs the same steps as
								// when the countdown finishes.
								CountDownDialog.dismissCountDown();
								DialogUtils.showToast(WXPayEntryActivity.this, WXPayEntryActivity.this.getString(R.string.pay_success));
								DialogUtils.showVipSuccessDialog(WXPayEntryActivity.this, new ConfirmCallback(){
									@Override
									public void onConfirm(String result) {
										if ("ok".equals(result)) {
											Intent mainIntent = new Intent(WXPayEntryActivity.this, MainActivity.class);
											mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
											mainIntent.putExtra("tab", "mine");
											WXPayEntryActivity.this.startActivity(mainIntent);
											WXPayEntryActivity.this.finish();
										}
									}
								});
							}
						});
					return;
				case -2:
					DialogUtils.showToast(WXPayEntryActivity.this, this.getString(R.string.pay_cancel));
					finish();
					return;
				default:
					DialogUtils.showToast(WXPayEntryActivity.this, this.getString(R.string.pay_fail));
					finish();
					return;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent i) {
		super.onNewIntent(i);
		setIntent(i);
        api.handleIntent(i, this);
    }
}
