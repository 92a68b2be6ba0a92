/*
 * Robolectric tests for the payment-result path after WeChat and Alipay payments. order logs in
 * and asks the backend for a WeChat order, and answer delivers a PayResp with a given error code
 * to a fresh WXPayEntryActivity. A success starts a 3-second countdown dialog, then the VIP
 * dialog, which fetches the user's state; confirmVipDialog checks that whole sequence. The
 * backend's markPaid decides whether that state turns VIP, and the Alipay test routes PayHelper
 * results through the same dialogs.
 */
package com.yb.loc.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mapvr.wxjj.R;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.yb.loc.AppTest;
import com.yb.loc.net.ApiClient;
import com.yb.loc.net.UserManager;
import com.yb.loc.pay.PayHelper;
import com.yb.loc.ui.MainActivity;
import com.yb.loc.ui.MCenterActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PaymentResultTest extends AppTest {

    /** Logs in and has the server make a WeChat order for a month; returns its id. */
    private String order() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", login());
        params.put("os", "android");
        params.put("tt", "1");
        params.put("mm", "30");
        // The request answers on a callback, so a one-slot array carries the answer out to the
        // awaiting test.
        final JSONObject[] answer = new JSONObject[1];
        ApiClient.getInstance(app).requestAppPay(params, new Answer(answer));
        await(() -> null != answer[0]);
        // The prepayid is the order id that markPaid uses to mark the order as paid.
        return answer[0].getJSONObject("result").getString("prepayid");
    }

    private WXPayEntryActivity answer(int errCode) {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        activity.onResp(resp);
        // Idling the looper runs the toasts and dialogs that onResp posts, so the activity's state
        // can be read after it returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** After the countdown: the success toast, then the VIP dialog, whose confirm opens mine. */
    private void confirmVipDialog(Activity activity) throws Exception {
        final Dialog countdown = latestDialog();
        assertEquals(activity.getString(R.string.pay_tip_not_close), ((TextView) countdown.findViewById(R.id.countDownMsg)).getText().toString());
        // The countdown closes after 3 seconds of virtual time, then the success toast and the VIP
        // dialog follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(countdown.isShowing());
        assertEquals(activity.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        final Dialog vipDialog = latestDialog();
        // The valid-date line is filled only after the user's state comes back, and it carries a
        // date only when the user is VIP.
        await(() -> ((TextView) vipDialog.findViewById(R.id.get_state_valid_date)).getText().toString().startsWith("会员有效期至"));
        vipDialog.findViewById(R.id.state_success_confirm).performClick();
        Intent main = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("mine", main.getStringExtra("tab"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPaidWeChatOrderEndsOnMineAsVip() throws Exception {
        backend.markPaid(order());
        confirmVipDialog(answer(0));
        // The user's local state turns VIP only after the server reported the paid order.
        assertTrue(UserManager.getInstance().isVip());
    }

    @Test
    public void anUnpaidOrderLeavesTheUserNotVip() throws Exception {
        order();
        answer(0);
        // Clicking the countdown's progress view moves on to the VIP dialog without waiting out
        // the countdown.
        latestDialog().findViewById(R.id.countDownProgress).performClick();
        // the VIP dialog's fetchMine answers vip 0; its progress closes when the answer is in
        await(() -> !progressShowing());
        // For an unpaid order the server reports not VIP, so the date line stays empty.
        assertTrue(((TextView) latestDialog().findViewById(R.id.get_state_valid_date)).getText().toString().isEmpty());
        assertFalse(UserManager.getInstance().isVip());
    }

    @Test
    public void aCancelOrAFailureShowsItsMessage() {
        WXPayEntryActivity activity = answer(-2);
        // An error code of -2 is a cancel and -1 a failure; each shows its message and finishes
        // the activity.
        assertEquals(activity.getString(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        activity = answer(-1);
        assertEquals(activity.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payHelperShowsAlipaysAnswerTheSameWay() throws Exception {
        backend.markPaid(order());
        final MCenterActivity activity = Robolectric.buildActivity(MCenterActivity.class).setup().get();
        // Alipay status 4000 ends in the failure toast, and 9000 is a success that leads to the
        // same countdown as WeChat.
        PayTask.setNextResultStatus("4000");
        new PayHelper(activity, "out_trade_no=1", "1").startPayment();
        await(() -> activity.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));

        PayTask.setNextResultStatus("9000");
        // The current dialog is kept so the await below can wait for the new countdown dialog to
        // replace it.
        final Dialog before = latestDialog();
        new PayHelper(activity, "out_trade_no=1", "1").startPayment();
        await(() -> before != latestDialog());
        confirmVipDialog(activity);
    }
}
