/*
 * Shows an ad dialog that the user can leave only through its close button, then records a
 * check-in with the server for the current user. A successful answer updates the progress values
 * kept in UserManager and passes the progress gained to the caller's CountCallback. A refused
 * answer shows the server's message instead. The single instance is made on first use and holds no
 * state.
 */
package com.yb.loc.util;

// The ad display here is a plain stand-in for an ad network's rewarded video: a dialog that the
// user closes. What follows it, recording the check-in with the server, is the app's own.

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.yb.loc.net.ApiClient;
import com.yb.loc.net.CountCallback;
import com.yb.loc.net.RequestCallback;
import com.yb.loc.net.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Shows an ad; once it is closed, records a check-in (ApiClient.fetchSts), stores the new
 * progress and today's count, and tells the callback the progress gained.
 */
public class AdManager {

    private static AdManager instance = null;

    public static AdManager getInstance() {
        if (null == instance) {
            instance = new AdManager();
        }
        return instance;
    }

    public void showAd(final Activity activity, String scene, int count, boolean rewarded, final CountCallback callback) {
        // The dialog is not cancelable, so the back key or an outside tap cannot dismiss it, and
        // the check-in runs only from the button.
        new AlertDialog.Builder(activity)
                .setTitle("广告")
                .setMessage("观看完广告即可" + scene)
                .setCancelable(false)
                .setPositiveButton("关闭广告", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recordCheckIn(activity, callback);
                    }
                })
                .show();
    }

    private void recordCheckIn(final Activity activity, final CountCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // The user id is read when the dialog is closed, not when it was shown.
        params.put("uid", UserManager.getInstance().getUserId());
        ApiClient.getInstance(activity).fetchSts(params, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // An r of 0 means success. If any of curp, tdr, maxr or p is missing, a
                    // JSONException is thrown and the callback is never called, while values
                    // stored before the missing one stay stored.
                    if (0 == object.getInt("r")) {
                        UserManager.getInstance().setCurp(object.getInt("curp"));
                        UserManager.getInstance().setTdr(object.getInt("tdr"));
                        UserManager.getInstance().setMaxr(object.getInt("maxr"));
                        callback.onResult(object.getInt("p"));
                    } else if (StringUtil.isNotEmpty(object.optString("errmsg"))) {
                        DialogUtils.showToast(activity, object.getString("errmsg"));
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
        });
    }
}
