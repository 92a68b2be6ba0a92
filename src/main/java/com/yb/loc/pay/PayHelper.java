/*
 * startPayment sends the order on a background thread, then posts resultStatus to the main looper,
 * so showResult and showPaid, which build dialogs and toasts, always run on the UI thread. The
 * activity given to the constructor shows every dialog and toast and is finished after a confirmed
 * payment.
 */
package com.yb.loc.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.mapvr.wxjj.R;
import com.yb.loc.net.ConfirmCallback;
import com.yb.loc.ui.MainActivity;
import com.yb.loc.util.DialogUtils;
import com.yb.loc.view.CountDownDialog;
import com.yb.loc.view.CountDownProgress;

import java.util.Map;

/**
 * Hands an Alipay order string from the server to Alipay and shows its answer the way
 * WXPayEntryActivity shows WeChat's: paid runs the countdown, then the VIP success dialog, then
 * MainActivity on mine; cancelled shows pay_cancel; anything else pay_fail.
 */
public class PayHelper {

    private final Activity activity;
    private final String orderInfo;

    /**
     * ext is the plan (tt) that the order is for.
     */
    public PayHelper(Activity activity, String orderInfo, String ext) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    public void startPayment() {
        // Alipay's call blocks until the user is done, so it runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the resultStatus entry of the returned map is read.
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // Dialogs and toasts must be created on the main thread, so the result is posted
                // there instead of being shown from this worker.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(result.get("resultStatus"));
                    }
                });
            }
        }).start();
    }

    private void showResult(String resultStatus) {
        // Only these two exact codes are told apart; every other status, including a missing one
        // (null), shows pay_fail.
        if ("9000".equals(resultStatus)) {
            // Both the countdown running out and a tap on it lead to showPaid, so the user can
            // skip the wait.
            CountDownDialog.showCountDown(activity, activity.getString(R.string.pay_tip_not_close), new CountDownProgress.CountDownListener() {
                @Override
                public void onCountDownFinished() {
                    showPaid();
                }

                @Override
                public void onCountDownClicked() {
                    showPaid();
                }
            });
        } else if ("6001".equals(resultStatus)) {
            DialogUtils.showToast(activity, activity.getString(R.string.pay_cancel));
        } else {
            DialogUtils.showToast(activity, activity.getString(R.string.pay_fail));
        }
    }

    private void showPaid() {
        // showPaid can be reached from either countdown callback, and dismissing first removes the
        // countdown before the success dialog opens.
        CountDownDialog.dismissCountDown();
        DialogUtils.showToast(activity, activity.getString(R.string.pay_success));
        DialogUtils.showVipSuccessDialog(activity, new ConfirmCallback() {
            @Override
            public void onConfirm(String result) {
                // Any answer other than "ok" leaves the paying screen open; only "ok" moves on.
                if ("ok".equals(result)) {
                    Intent mainIntent = new Intent(activity, MainActivity.class);
                    // CLEAR_TASK with NEW_TASK empties the task, so MainActivity becomes its only
                    // screen and the tab extra opens it on mine; finish then ends the paying
                    // activity as well.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mainIntent.putExtra("tab", "mine");
                    activity.startActivity(mainIntent);
                    activity.finish();
                }
            }
        });
    }
}
