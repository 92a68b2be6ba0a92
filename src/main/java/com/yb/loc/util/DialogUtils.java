/*
 * Static helpers that build and show the app's custom dialogs and drive a check-in and purchase
 * flow through them. Most dialogs follow one pattern: inflate a layout, bind text, and attach
 * click handlers that dismiss before running a follow-up. They then swallow every key so only
 * their buttons close them, size the window and show it. The check-in path runs from
 * showFreeVipDialog's check-in button through requestCalendarPermission and showSignDialog to an
 * ad; the ad's result either reopens the progress dialog or opens showSignSuccessDialog, which
 * claims through the server and restarts MainActivity. The buy button leads to
 * showSelectPayDialog, which asks the server for an order and hands it to a payment SDK, and
 * shared state lives in UserManager and in the static currentFreeVipDialog, which several methods
 * dismiss.
 */
package com.yb.loc.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mapvr.wxjj.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yb.loc.net.ApiClient;
import com.yb.loc.net.ConfirmCallback;
import com.yb.loc.net.CountCallback;
import com.yb.loc.net.RequestCallback;
import com.yb.loc.net.UserManager;
import com.yb.loc.pay.PayHelper;
import com.yb.loc.ui.MainActivity;
import com.yb.loc.view.ProgressDialogHelper;
import com.yb.loc.wxapi.WxApiHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * All members are static; the only mutable state is currentFreeVipDialog, which showFreeVipDialog
 * replaces and doSignIn dismisses.
 */
public class DialogUtils {

    /**
     * Multiplies by the display density and adds 0.5 before the int cast truncates, which rounds
     * non-negative results to the nearest pixel; for example 10dp at density 2.75 gives 27.5 + 0.5
     * = 28.0, so 28px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Uses the short duration; several server callbacks below use it to surface an errmsg from the
     * reply.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns a two-element array with the width in pixels at index 0 and the height at index 1,
     * both read from the context's resource display metrics.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Shows the toast and a progress indicator together; every caller in this class follows it
     * with a request whose onFinished calls ProgressDialogHelper.dismissProgress, and that call is
     * what hides the indicator again.
     */
    public static void showToastAndLoading(Context context, String message) {
        DialogUtils.showToast(context, message);
        ProgressDialogHelper.showProgress(context);
    }

    /**
     * Single-button notice built on custom_alert_dlg with the launcher icon, a fixed title and the
     * confirm label; only the message varies, and the button does nothing but dismiss.
     */
    public static void showAlertDialog(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        View contentView = View.inflate(context, R.layout.custom_alert_dlg, null);
        ImageView icon = (ImageView) contentView.findViewById(R.id.custom_dlg_icon);
        TextView title = (TextView) contentView.findViewById(R.id.custom_dlg_title);
        TextView msg = (TextView) contentView.findViewById(R.id.custom_dlg_message);
        TextView confirm = (TextView) contentView.findViewById(R.id.custom_dlg_positive);

        icon.setImageResource(R.mipmap.ic_launcher);
        title.setText(context.getString(R.string.tips_title));
        msg.setText(message);
        confirm.setText(context.getString(R.string.text_confirm));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions from dismiss are swallowed so that a click arriving after the owning
                // window has gone does not crash the app.
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Returning true consumes every key, Back included, so the dialog closes only through its
        // button even though setCancelable(true) is set further down.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        // Content is set before the window is adjusted; the transparent background removes the
        // platform dialog frame so only the inflated layout is drawn.
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            //获取屏幕尺寸
            Display d = dialogWindow.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            // Width is a fraction of the display width, e.g. a 1080px display gives (int)(1080 *
            // 0.89) = (int) 961.2 = 961px, while the height follows the content.
            p.width = (int) (d.getWidth() * 0.89); // 宽度为屏幕宽度的89%
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(p);
            dialogWindow.setGravity(Gravity.CENTER);
        }

        dialog.setCancelable(true);
        // Touching outside does nothing; together with the key listener this leaves the button as
        // the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same dialog as showAlertDialog, except that the button runs action after dismissing and
     * passes it the button view; a null action makes it behave exactly like showAlertDialog.
     */
    public static void showAlertDialogWithAction(Context context, String message, final View.OnClickListener action) {
        final Dialog dialog = new Dialog(context);
        View contentView = View.inflate(context, R.layout.custom_alert_dlg, null);
        ImageView icon = (ImageView) contentView.findViewById(R.id.custom_dlg_icon);
        TextView title = (TextView) contentView.findViewById(R.id.custom_dlg_title);
        TextView msg = (TextView) contentView.findViewById(R.id.custom_dlg_message);
        TextView confirm = (TextView) contentView.findViewById(R.id.custom_dlg_positive);

        icon.setImageResource(R.mipmap.ic_launcher);
        title.setText(context.getString(R.string.tips_title));
        msg.setText(message);
        confirm.setText(context.getString(R.string.text_confirm));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                // Dismissal comes before the action, so the action runs with this notice already
                // closing; doSignIn relies on this order to reopen the free-VIP dialog from here.
                if (action != null) {
                    action.onClick(v);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            //获取屏幕尺寸
            Display d = dialogWindow.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.width = (int) (d.getWidth() * 0.89); // 宽度为屏幕宽度的89%
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(p);
            dialogWindow.setGravity(Gravity.CENTER);
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Two-button confirm dialog. Each button dismisses first and then calls its own listener; a
     * null listener only closes. Keys are swallowed, so Back neither closes the dialog nor reaches
     * cancelListener.
     */
    public static void showConfirmDialog(Context context, String message, final View.OnClickListener confirmListener,
                                         final View.OnClickListener cancelListener) {

        // Uses its own layout, custom_confirm_dlg, whose view ids differ from those of the
        // single-button layout.
        final Dialog dialog = new Dialog(context);
        View contentView = View.inflate(context, R.layout.custom_confirm_dlg, null);
        ImageView icon = (ImageView) contentView.findViewById(R.id.confirm_dlg_icon);
        TextView title = (TextView) contentView.findViewById(R.id.confirm_dlg_title);
        TextView msg = (TextView) contentView.findViewById(R.id.confirm_dlg_message);
        TextView confirm = (TextView) contentView.findViewById(R.id.confirm_dlg_positive);
        TextView cancel = (TextView) contentView.findViewById(R.id.confirm_dlg_negative);

        icon.setImageResource(R.mipmap.ic_launcher);
        title.setText(context.getString(R.string.tips_title));
        msg.setText(message);
        // Only the positive button gets a label here; the negative button keeps whatever text the
        // layout defines.
        confirm.setText(context.getString(R.string.text_confirm));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });

        // The cancel button mirrors the confirm button: it dismisses first, then runs
        // cancelListener when that listener is not null.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            //获取屏幕尺寸
            Display d = dialogWindow.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.width = (int) (d.getWidth() * 0.89); // 宽度为屏幕宽度的89%
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(p);
            dialogWindow.setGravity(Gravity.CENTER);
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows a result dialog at once and, in parallel, fetches the user's record to fill in the
     * valid-until date; the confirm button reports the click, dismisses and then calls
     * callback.onConfirm("ok").
     */
    public static void showVipSuccessDialog(final Activity activity, final ConfirmCallback callback) {
        final Dialog dialog = new Dialog(activity);
        // validDate is final so the request callback below can update it after this method has
        // returned.
        View contentView = View.inflate(activity, R.layout.get_state_success, null);
        final TextView validDate = (TextView) contentView.findViewById(R.id.get_state_valid_date);
        TextView confirm = (TextView) contentView.findViewById(R.id.state_success_confirm);

        // The progress shown here is dismissed in onFinished below, when the request returns.
        ProgressDialogHelper.showProgress(activity);

        Map<String, String> paramRst = new HashMap<>();
        // uid and channel are read from UserManager at call time and sent as the only request
        // parameters.
        paramRst.put("uid", UserManager.getInstance().getUserId());
        paramRst.put("channel", UserManager.getInstance().getChannel());

        // The request is asynchronous and the dialog is shown below without waiting, so the date
        // text starts as the layout's default and changes only if a successful reply arrives.
        ApiClient.getInstance(activity).fetchMine(paramRst, new RequestCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancel(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after the request ends, which is where the progress shown above is hidden.
                ProgressDialogHelper.dismissProgress();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    if (StringUtil.isNotEmpty(result)) {
                        JSONObject resultJo = new JSONObject(result);
                        // Only r == 0 is acted on; any other code, a missing key or malformed JSON
                        // leaves both the dialog and the stored VIP flag unchanged, because the
                        // catch below swallows the exception.
                        if (resultJo.has("r") && resultJo.getInt("r") == 0) {
                            int vip = resultJo.getInt("vip");
                            // vip 1 stores the flag and shows the service date; vip 0 only stores
                            // the flag; any other value is ignored. If getString("service") throws
                            // after setVip, the flag stays stored but the text is not updated.
                            if (1 == vip) {
                                UserManager.getInstance().setVip(vip);
                                String service = resultJo.getString("service");
                                validDate.setText("会员有效期至" + service);
                            } else if (vip == 0) {
                                UserManager.getInstance().setVip(vip);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before the dialog closes and the callback runs; keys
                // cannot close this dialog, so this button is the only path that reaches
                // onConfirm.
                UserManager.getInstance().reportFeedback("state_success_dlg_confirm_click", "点击了开通成功弹窗的好的按钮");
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                if (callback != null) {
                    callback.onConfirm("ok");
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        // Unlike the smaller notices, this uses the app's R.color.transparent and sets gravity
        // through the params object before applying them.
        dialog.setContentView(contentView);
        //调整dialog背景大小
        Window dialogWindow = dialog.getWindow();
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);
            Display d = dialogWindow.getWindowManager().getDefaultDisplay();  //获取屏幕宽、高用
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
            // Ninety percent of the display width, e.g. 1080px gives 972px.
            p.width = (int) (d.getWidth() * 0.90); //宽度设置为屏幕的0.9
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            p.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(p);
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Holds the free-VIP dialog that is on screen, or the last one shown. showFreeVipDialog
     * replaces it on every call and doSignIn dismisses it, so only one instance is tracked at a
     * time.
     */
    private static Dialog currentFreeVipDialog = null;

    /**
     * Builds the full-screen check-in progress dialog and returns it; any tracked instance is
     * dismissed first, so repeated calls, for example from doSignIn after each ad, do not stack
     * dialogs.
     */
    public static Dialog showFreeVipDialog(final Activity activity) {
        if (currentFreeVipDialog != null && currentFreeVipDialog.isShowing()) {
            try {
                currentFreeVipDialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (currentFreeVipDialog != null) {
            currentFreeVipDialog = null;
        }

        // Dialog_Fullscreen is applied through the constructor; the window is then stretched to
        // match the parent further down.
        currentFreeVipDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        View contentView = View.inflate(activity, R.layout.custom_sign_dlg, null);
        ImageView close = (ImageView) contentView.findViewById(R.id.iv_ts_close);
        // The close handler reads the static field at click time, so it dismisses whichever
        // free-VIP dialog is current then; that is this one unless a newer call has replaced it.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().reportFeedback("free_vip_dlg_close_click", "点击了免费解锁VIP弹窗的关闭按钮");
                if (currentFreeVipDialog != null) {
                    try {
                        currentFreeVipDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Progress is treated as an integer where 10000 fills the bar. It scales the bar width
        // and, divided by 100, is shown as a percentage.
        int percent = UserManager.getInstance().getBannerInterval();

        ImageView loadingUp = (ImageView) contentView.findViewById(R.id.iv_ts_loading_up);
        ViewGroup.LayoutParams lp = loadingUp.getLayoutParams();
        // The bar is 250dp at full progress; e.g. percent 2500 gives 250 * 0.25 = 62.5dp, which at
        // density 2 becomes (int)(125 + 0.5) = 125px. The float cast keeps percent / 10000 from
        // truncating to 0.
        lp.width = DialogUtils.dp2px(activity, 250.0f * ((float) percent / 10000));
        loadingUp.setLayoutParams(lp);
        TextView tvPercent = (TextView) contentView.findViewById(R.id.tv_ts_percent);
        // Example: 2500 / 100.00 = 25.0, formatted as "25.000% / 100%"; the format uses the
        // default locale, so the decimal separator can differ.
        tvPercent.setText(String.format("%.3f", percent / 100.00) + "% / 100%");

        FrameLayout llDirectBuy = (FrameLayout) contentView.findViewById(R.id.fl_direct_buy);
        TextView tvDirectBuy = (TextView) contentView.findViewById(R.id.tv_direct_buy);
        // These defaults are used when no announcement entry matches: tt 1, mm 89 and a null pp.
        // The buy label then keeps the layout's text, while a click still passes the defaults.
        int tt = 1;
        int mm = 89;
        String pp = null;
        try {
            String announcement = UserManager.getInstance().getAnnouncement();
            // announcement is parsed as a JSON array of objects, each with an int "tt". The first
            // object whose tt equals getSessionLimit supplies tt and mm, and any parse error jumps
            // to the empty catch, keeping whatever was assigned before it.
            if (StringUtil.isNotEmpty(announcement)) {
                JSONArray ja = new JSONArray(announcement);
                int length = ja.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        int itemTt = jo.getInt("tt");
                        if (UserManager.getInstance().getSessionLimit() == itemTt) {
                            tt = itemTt;
                            mm = jo.getInt("mm");
                            // When isTier50Plan is true, pp is taken from getServiceUrl and mm is
                            // scaled by userLevel as a percentage, rounded up, but only for
                            // userLevel from 1 to 99; e.g. mm 89 with userLevel 50 gives
                            // ceil(44.5) = 45. When isTier200Plan is true, pp is set and mm is
                            // kept.
                            if (UserManager.getInstance().isTier50Plan()) {
                                pp = UserManager.getInstance().getServiceUrl();
                                int userLevel = UserManager.getInstance().getUserLevel();
                                if (userLevel > 0 && userLevel < 100) {
                                    mm = new Double(Math.ceil(userLevel * mm / 100.0)).intValue();
                                }
                            } else if (UserManager.getInstance().isTier200Plan()) {
                                pp = UserManager.getInstance().getServiceUrl();
                            }
                            // The label shows the possibly scaled mm, so it matches the value
                            // later sent to the payment request.
                            tvDirectBuy.setText(mm + "元解锁");
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // The buy button is shown only when the remaining progress is within getMaxSplash; e.g.
        // percent 9500 against a maximum of 1000 gives 500 <= 1000 and shows it, while percent
        // 8000 gives 2000 and hides it.
        if (10000 - percent <= UserManager.getInstance().getMaxSplash()) {
            llDirectBuy.setVisibility(View.VISIBLE);
        } else {
            llDirectBuy.setVisibility(View.GONE);
        }

        // The values are copied into finals because tt, mm and pp are reassigned above, and the
        // anonymous listener can capture only effectively final locals.
        final int payTt = tt;
        final int payMm = mm;
        final String payPp = pp;
        llDirectBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().reportFeedback("free_vip_dlg_direct_buy_click", "点击了免费解锁VIP弹窗的直接购买按钮");
                showSelectPayDialog(activity, payTt, payMm, payPp);
            }
        });

        FrameLayout llDirectTs = (FrameLayout) contentView.findViewById(R.id.fl_direct_ts);
        TextView tvDirectTs = (TextView) contentView.findViewById(R.id.tv_direct_ts);
        // The label has three cases: exactly 0, exactly 10000, and any other value in between.
        if (percent == 0) {
            tvDirectTs.setText("立即打卡");
        } else if (percent == 10000) {
            tvDirectTs.setText("免费解锁");
        } else {
            tvDirectTs.setText("继续打卡");
        }
        llDirectTs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().reportFeedback("free_vip_dlg_direct_ts_click", "点击了免费解锁VIP弹窗的打卡按钮");
                // requestCalendarPermission is called with signAction and showTips both true. The
                // sign-in starts at once when both calendar permissions are held or the API level
                // is below 23; otherwise the calendar prompt appears, and only its cancel button
                // continues to the sign-in.
                requestCalendarPermission(activity, true, true);
            }
        });

        currentFreeVipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        currentFreeVipDialog.setContentView(contentView);
        //调整dialog背景大小
        Window dialogWindow = currentFreeVipDialog.getWindow();
        if (null != dialogWindow) {
            // Unlike the smaller notices, this uses the app's transparent50 colour as the window
            // background, behind full-screen content.
            dialogWindow.setBackgroundDrawableResource(R.color.transparent50);
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
            p.width = ViewGroup.LayoutParams.MATCH_PARENT; //宽度充满屏幕
            p.height = ViewGroup.LayoutParams.MATCH_PARENT; //高度充满屏幕
            dialogWindow.setGravity(Gravity.CENTER);
        }

        currentFreeVipDialog.setCancelable(true);
        currentFreeVipDialog.setCanceledOnTouchOutside(false);
        // Back and outside touches are both blocked, so the close icon and the two action buttons
        // are the only exits.
        currentFreeVipDialog.show();

        // Callers receive the same instance that the static field tracks; later dismissals by
        // doSignIn and showFreeVipDialog go through the field.
        return currentFreeVipDialog;
    }

    /**
     * Public entry to the ad-based sign-in; it only forwards to doSignIn.
     */
    public static void showSignDialog(final Activity activity) {
        doSignIn(activity);
    }

    /**
     * Resolves tt the same way showFreeVipDialog does, with 1 as the default, then shows an ad.
     * Everything else happens in the ad callback, whose count is shown to the user as a percentage
     * after dividing by 100.
     */
    private static void doSignIn(final Activity activity) {
        int tt = 1;
        try {
            String announcement = UserManager.getInstance().getAnnouncement();
            if (StringUtil.isNotEmpty(announcement)) {
                JSONArray ja = new JSONArray(announcement);
                int length = ja.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        int itemTt = jo.getInt("tt");
                        if (UserManager.getInstance().getSessionLimit() == itemTt) {
                            tt = itemTt;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // Copied into a final so the CountCallback can capture it.
        final int finalTt = tt;
        AdManager.getInstance().showAd(activity, "打卡", 1, true, new CountCallback() {
            @Override
            public void onResult(Integer count) {
                // Progress is read after the ad reports back, so the value at that moment chooses
                // the branch: exactly 10000 closes the progress dialog and opens the success
                // dialog with finalTt.
                int interval = UserManager.getInstance().getBannerInterval();
                if (interval == 10000) {
                    if (currentFreeVipDialog != null) {
                        try {
                            currentFreeVipDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    showSignSuccessDialog(activity, finalTt);
                } else {
                    // When getInsertInterval has reached getDailyLimit, the limit notice is shown
                    // and the free-VIP dialog stays open beneath it. Otherwise the progress dialog
                    // is closed and rebuilt so it shows fresh values.
                    int dailyLimit = UserManager.getInstance().getDailyLimit();
                    int insertInterval = UserManager.getInstance().getInsertInterval();
                    if (insertInterval >= dailyLimit) {
                        showAlertDialog(activity, UserManager.getInstance().getSignLimitTips());
                    } else {
                        if (currentFreeVipDialog != null) {
                            try {
                                currentFreeVipDialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                        // A positive count is announced first, e.g. count 150 gives "1.500", and
                        // the dialog is reopened from that notice's button; a null or zero count
                        // reopens it immediately.
                        if (count != null && count > 0) {
                            showAlertDialogWithAction(activity, "打卡成功，进度增加" + String.format("%.3f", count / 100.00) + "%", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserManager.getInstance().reportFeedback("sign_percent_dlg_confirm_click", "点击了打卡进度弹窗的确定按钮");
                                    showFreeVipDialog(activity);
                                }
                            });
                        } else {
                            showFreeVipDialog(activity);
                        }
                    }
                }
            }
        });
    }

    /**
     * Full-screen dialog reached when progress is full. Both the close icon and the main button
     * send the same claim request with uid and tt, and neither closes the dialog unless the reply
     * has r == 0.
     */
    public static void showSignSuccessDialog(final Activity activity, final int tt) {
        final Dialog dialog = new Dialog(activity);
        View contentView = View.inflate(activity, R.layout.sign_success_dlg, null);

        ImageView close = (ImageView) contentView.findViewById(R.id.iv_ts_success_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().reportFeedback("sign_success_dlg_close_click", "点击了成功解锁VIP弹窗的关闭按钮");
                // Even the close icon claims rather than just closing; the progress shown here is
                // hidden in onFinished below.
                showToastAndLoading(activity, "正在领取中...");
                String uid = UserManager.getInstance().getUserId();
                Map<String, String> paramRst = new HashMap<>();
                paramRst.put("uid", uid);
                paramRst.put("tt", String.valueOf(tt));

                ApiClient.getInstance(activity).fetchRsts(paramRst, new RequestCallback() {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancel(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        ProgressDialogHelper.dismissProgress();
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            if (StringUtil.isNotEmpty(result)) {
                                JSONObject resultJo = new JSONObject(result);
                                if (resultJo.has("r")) {
                                    int retCode = resultJo.getInt("r");
                                    // On r == 0 the dialog is dismissed and MainActivity is
                                    // started with NEW_TASK | CLEAR_TASK and the "tab" extra set
                                    // to "mine", replacing the task. Because finish sits in
                                    // finally, this activity ends even if starting MainActivity
                                    // throws.
                                    if (retCode == 0) {
                                        try {
                                            if (dialog != null) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                }
                                            }
                                            Intent intent = new Intent(activity, MainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("tab", "mine");
                                            activity.startActivity(intent);
                                        } catch (Exception e) {
                                        } finally {
                                            activity.finish();
                                        }
                                    } else if (-1 == retCode) {
                                        String errMsg = "";
                                        if (resultJo.has("errmsg")) {
                                            errMsg = resultJo.getString("errmsg");
                                        }
                                        if (StringUtil.isNotEmpty(errMsg)) {
                                            DialogUtils.showToast(activity, errMsg);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

        ImageView tlhb = (ImageView) contentView.findViewById(R.id.iv_ts_tlhb);
        // setInterpolator replaces whatever interpolator rotate_anim defines, so the rotation runs
        // at constant speed.
        Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate_anim);
        operatingAnim.setInterpolator(new LinearInterpolator());
        tlhb.startAnimation(operatingAnim);

        TextView tips = (TextView) contentView.findViewById(R.id.tv_ts_tips);
        try {
            String announcement = UserManager.getInstance().getAnnouncement();
            if (StringUtil.isNotEmpty(announcement)) {
                JSONArray ja = new JSONArray(announcement);
                int length = ja.length();
                if (length > 0) {
                    // This loop has no break, so if several entries match getSessionLimit the last
                    // name wins; with no match, the tips keep the layout text.
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        int itemTt = jo.getInt("tt");
                        if (UserManager.getInstance().getSessionLimit() == itemTt) {
                            String name = jo.getString("name");
                            tips.setText("您已解锁" + name + "VIP");
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        FrameLayout skip = (FrameLayout) contentView.findViewById(R.id.fl_ts_success);
        // Repeats the close icon's claim request line for line, so any change to the claim has to
        // be made in both handlers.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().reportFeedback("sign_success_dlg_ok_click", "点击了成功解锁VIP弹窗的开心收下按钮");
                showToastAndLoading(activity, "正在领取中...");
                String uid = UserManager.getInstance().getUserId();
                Map<String, String> paramRst = new HashMap<>();
                paramRst.put("uid", uid);
                paramRst.put("tt", String.valueOf(tt));

                ApiClient.getInstance(activity).fetchRsts(paramRst, new RequestCallback() {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancel(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        ProgressDialogHelper.dismissProgress();
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            if (StringUtil.isNotEmpty(result)) {
                                JSONObject resultJo = new JSONObject(result);
                                if (resultJo.has("r")) {
                                    int retCode = resultJo.getInt("r");
                                    if (retCode == 0) {
                                        try {
                                            if (dialog != null) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                }
                                            }
                                            Intent intent = new Intent(activity, MainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("tab", "mine");
                                            activity.startActivity(intent);
                                        } catch (Exception e) {
                                        } finally {
                                            activity.finish();
                                        }
                                    } else if (-1 == retCode) {
                                        String errMsg = "";
                                        if (resultJo.has("errmsg")) {
                                            errMsg = resultJo.getString("errmsg");
                                        }
                                        if (StringUtil.isNotEmpty(errMsg)) {
                                            DialogUtils.showToast(activity, errMsg);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        // Content is set before the window is stretched to match the parent in both directions.
        dialog.setContentView(contentView);
        //调整dialog背景大小
        Window dialogWindow = dialog.getWindow();
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
            p.width = ViewGroup.LayoutParams.MATCH_PARENT; //宽度充满屏幕
            p.height = ViewGroup.LayoutParams.MATCH_PARENT; //高度充满屏幕
            dialogWindow.setGravity(Gravity.CENTER);
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Payment choice dialog. Both payment buttons send uid, os, tt and mm, and add pp only when it
     * is non-empty; the close icon only reports and dismisses.
     */
    public static void showSelectPayDialog(final Activity activity, final int tt, final int mm, final String pp) {
        final Dialog dialog = new Dialog(activity);
        View contentView = View.inflate(activity, R.layout.select_pay_dlg, null);
        ImageView close = (ImageView) contentView.findViewById(R.id.iv_select_pay_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().reportFeedback("select_pay_dlg_close_click", "点击了支付选择弹窗的关闭按钮");
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });

        ImageView wxpay = (ImageView) contentView.findViewById(R.id.select_pay_wechat);
        wxpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().reportFeedback("select_pay_dlg_wechat_click", "点击了支付选择弹窗的微信支付按钮");
                // The progress is hidden in onFinished; the choice dialog itself stays open during
                // and after the payment request.
                showToastAndLoading(activity, activity.getString(R.string.text_jumping_pay));
                String uid = UserManager.getInstance().getUserId();
                Map<String, String> paramRst = new HashMap<>();
                paramRst.put("uid", uid);
                paramRst.put("os", "android");
                paramRst.put("tt", String.valueOf(tt));
                paramRst.put("mm", String.valueOf(mm));
                if (StringUtil.isNotEmpty(pp)) {
                    paramRst.put("pp", pp);
                }
                // The app-pay request uses the same parameter map as the other payment button but
                // expects an object in "result".
                ApiClient.getInstance(activity).requestAppPay(paramRst, new RequestCallback() {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancel(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        ProgressDialogHelper.dismissProgress();
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            if (StringUtil.isNotEmpty(result)) {
                                JSONObject resultJo = new JSONObject(result);
                                if (resultJo.has("r")) {
                                    int retCode = resultJo.getInt("r");
                                    if (retCode == 0) {
                                        // With r == 0, "result" must carry appid, partnerid,
                                        // prepayid, noncestr, timestamp, package and sign. A
                                        // missing key throws, is swallowed, and no payment request
                                        // is sent; a non-zero r is ignored here without any toast.
                                        JSONObject payJo = resultJo.getJSONObject("result");
                                        String appid = payJo.getString("appid");
                                        // The server's app id is stored in WxApiHelper and
                                        // registered with the SDK before sendReq, and the same
                                        // value is copied into request.appId.
                                        WxApiHelper.getInstance().setAppId(appid);
                                        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, null);
                                        wxapi.registerApp(appid);
                                        PayReq request = new PayReq();
                                        request.appId = payJo.getString("appid");
                                        request.partnerId = payJo.getString("partnerid");
                                        request.prepayId = payJo.getString("prepayid");
                                        request.nonceStr = payJo.getString("noncestr");
                                        request.timeStamp = payJo.getString("timestamp");
                                        request.packageValue = payJo.getString("package");
                                        request.sign = payJo.getString("sign");
                                        wxapi.sendReq(request);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });

            }
        });

        ImageView alipay = (ImageView) contentView.findViewById(R.id.select_pay_alipay);
        alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().reportFeedback("select_pay_dlg_alipay_click", "点击了支付选择弹窗的支付宝支付按钮");
                showToastAndLoading(activity, activity.getString(R.string.text_jumping_pay));
                String uid = UserManager.getInstance().getUserId();
                Map<String, String> paramRst = new HashMap<>();
                paramRst.put("uid", uid);
                paramRst.put("os", "android");
                paramRst.put("tt", String.valueOf(tt));
                paramRst.put("mm", String.valueOf(mm));
                if (StringUtil.isNotEmpty(pp)) {
                    paramRst.put("pp", pp);
                }
                // Unlike the first button, this reply carries "result" as a plain string.
                ApiClient.getInstance(activity).requestAliPay(paramRst, new RequestCallback() {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancel(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        ProgressDialogHelper.dismissProgress();
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            if (StringUtil.isNotEmpty(result)) {
                                JSONObject resultJo = new JSONObject(result);
                                if (resultJo.has("r")) {
                                    int retCode = resultJo.getInt("r");
                                    if (retCode == 0) {
                                        String retResult = resultJo.getString("result");
                                        String ext = String.valueOf(tt);
                                        // The order string and tt, turned into text as ext, go to
                                        // PayHelper, which starts the payment.
                                        new PayHelper(activity, retResult, ext).startPayment();
                                    } else if (-1 == retCode) {
                                        String errMsg = "";
                                        if (resultJo.has("errmsg")) {
                                            errMsg = resultJo.getString("errmsg");
                                        }
                                        if (StringUtil.isNotEmpty(errMsg)) {
                                            DialogUtils.showToast(activity, errMsg);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        dialog.setContentView(contentView);
        //调整dialog背景大小
        Window dialogWindow = dialog.getWindow();
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
            p.width = ViewGroup.LayoutParams.MATCH_PARENT; //宽度充满屏幕
            p.height = ViewGroup.LayoutParams.MATCH_PARENT; //高度充满屏幕
            dialogWindow.setGravity(Gravity.CENTER);
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Checks WRITE_CALENDAR and READ_CALENDAR; when signAction is true, it continues to
     * showSignDialog once there is nothing to ask. Below API 23 runtime permissions do not apply,
     * so both outer else branches go straight to the sign-in.
     */
    public static void requestCalendarPermission(Activity activity, boolean signAction, boolean showTips) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int writeCalendarGrant = 0;
                    int readCalendarGrant = 0;
                    // Apps targeting 23 or higher use the activity check. Older targets use
                    // PermissionChecker, which also reflects app-op state that the plain check
                    // does not report for legacy targets.
                    boolean requestPermissionMethodInActivity = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M;
                    if (requestPermissionMethodInActivity) {
                        // in activity
                        writeCalendarGrant = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR);
                        readCalendarGrant = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR);
                    } else {
                        // in support
                        writeCalendarGrant = PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR);
                        readCalendarGrant = PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR);
                    }
                    // Either permission missing leads to the prompt path; with showTips false
                    // nothing is shown and the sign-in does not start.
                    if (PackageManager.PERMISSION_GRANTED != writeCalendarGrant
                            || PackageManager.PERMISSION_GRANTED != readCalendarGrant) {
                        if (showTips) {
                            DialogUtils.showConfirmDialog(activity, "使用打卡功能建议您开启【日历】权限，方便提醒您每天打卡，您也可以去个人中心更多设置页面清除日历。",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UserManager.getInstance().reportFeedback("req_calendar_dlg_confirm_click", "点击了日历权限弹窗的确定按钮");
                                            // Both permissions are requested together with request
                                            // code 10079; this handler does not start the sign-in
                                            // itself.
                                            activity.requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 10079);
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UserManager.getInstance().reportFeedback("req_calendar_dlg_cancel_click", "点击了日历权限弹窗的取消按钮");
                                            if (signAction) {
                                                // Declining the prompt still allows the sign-in when
                                                // signAction is true.
                                                showSignDialog(activity);
                                            }
                                        }
                                    });
                        }
                    } else {
                        if (signAction) {
                            showSignDialog(activity);
                        }
                    }
                } else {
                    if (signAction) {
                        showSignDialog(activity);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            if (signAction) {
                showSignDialog(activity);
            }
        }
    }

    /**
     * Chooses the next step after calendar permissions were refused. If the system would still
     * show a rationale for either permission, the normal prompt flow runs again with sign-in;
     * otherwise the user is sent toward app settings with request code 10078.
     */
    public static void checkCalendarPermission(Activity activity, String reqPermissionNames) {
        boolean writeRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_CALENDAR);
        boolean readRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CALENDAR);
        if (writeRationale || readRationale) {
            // 权限弹窗而且用户拒绝了
            requestCalendarPermission(activity, true, true);
        } else {
            // 1. 权限弹窗而且用户选择了禁止
            // 2. 已经禁止，不再询问
            showPermissionRationale(activity, reqPermissionNames, 10078);
        }
    }

    /**
     * reqPermissionNames goes into the message after one trailing comma is removed, e.g.
     * "Calendar," becomes "Calendar" and "a,b,," becomes "a,b,". Null or empty names skip the
     * dialog and open settings straight away.
     */
    private static void showPermissionRationale(final Activity activity, String reqPermissionNames, final int permissionCode) {
        if (StringUtil.isNotEmpty(reqPermissionNames)) {
            if (reqPermissionNames.endsWith(",")) {
                reqPermissionNames = reqPermissionNames.substring(0, reqPermissionNames.lastIndexOf(","));
            }
            final Dialog dialog = new Dialog(activity);
            View contentView = View.inflate(activity, R.layout.custom_alert_dlg, null);
            ImageView icon = (ImageView) contentView.findViewById(R.id.custom_dlg_icon);
            TextView title = (TextView) contentView.findViewById(R.id.custom_dlg_title);
            TextView msg = (TextView) contentView.findViewById(R.id.custom_dlg_message);
            TextView confirm = (TextView) contentView.findViewById(R.id.custom_dlg_positive);

            icon.setImageResource(R.mipmap.ic_launcher);
            title.setText(activity.getString(R.string.tips_permission_title));
            // tips_calendar_permission is used as a format string, with the cleaned names as its
            // only argument.
            msg.setText(String.format(activity.getString(R.string.tips_calendar_permission), reqPermissionNames));
            confirm.setText(activity.getString(R.string.text_confirm));

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    // Dismissal happens before settings open, so the notice is gone when the user
                    // returns.
                    openAppSettings(activity, permissionCode);
                }
            });

            // No key listener is set on this dialog, so Back cancels it without opening settings;
            // only the button leads there.
            dialog.setContentView(contentView);
            Window dialogWindow = dialog.getWindow();
            if (null != dialogWindow) {
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                //获取屏幕尺寸
                Display d = dialogWindow.getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                p.width = (int) (d.getWidth() * 0.89); // 宽度为屏幕宽度的89%
                p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(p);
                dialogWindow.setGravity(Gravity.CENTER);
            }

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            openAppSettings(activity, permissionCode);
        }
    }

    /**
     * Shows a hint toast, then opens the app's settings page with startActivityForResult, using
     * permissionCode as the request code. Any exception, including a missing settings activity, is
     * swallowed.
     */
    private static void openAppSettings(Activity activity, int permissionCode) {
        try {
            String packageName = activity.getApplicationContext().getPackageName();
            if (packageName != null) {
                DialogUtils.showToast(activity, activity.getString(R.string.please_open_permissions));
                Intent intent = new Intent();
                // API 9 and above use the APPLICATION_DETAILS_SETTINGS action with a package URI.
                // The else branch covers 8 and below with an explicit settings component, so every
                // SDK level gets one of the two.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", packageName, null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
                }
                // The caller's activity receives the result under permissionCode once the user
                // returns from settings.
                activity.startActivityForResult(intent, permissionCode);
            }
        } catch (Exception e) {
        }
    }

}
