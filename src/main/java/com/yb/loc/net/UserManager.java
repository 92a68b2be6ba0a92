/*
 * Process-wide singleton that holds three kinds of state. The login is kept in the private "user"
 * preferences file, so it survives restarts. The server settings are filled by loadSettings from
 * five independent requests. The free-VIP check-in numbers are pushed in by callers through plain
 * setters. init must run once before anything reads preferences or calls the server, because those
 * paths use the application context and preferences it sets up; the in-memory values read as empty
 * strings, zero or false until an answer or a setter replaces them.
 */
package com.yb.loc.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.mapvr.wxjj.R;
import com.yb.loc.ui.LoginActivity;
import com.yb.loc.util.MetaDataReader;
import com.yb.loc.util.StringUtil;
import com.yb.loc.util.UpgradeHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * The logged-in user, kept across restarts, the app's server settings, loaded at start by
 * loadSettings, and the free-VIP check-in values that fetchMine reports.
 */
public class UserManager {

    /**
     * Created lazily on the first getInstance call and then shared by every caller in the process.
     */
    private static UserManager instance = null;

    private Context appContext;
    private SharedPreferences prefs;

    // From appauth, si, minfo, psinfo and tsinfo
    private String tCode = "";
    private String signKey = "";
    private String announcement = "";
    private int retryCount;
    private int tier;
    private int userLevel;
    private int userSign;
    private String serviceUrl = "";
    private boolean freeVipEnabled;

    // From mine and sts: progress is in hundredths of a percent, 0 to 10000
    private int sts;
    private int ssts;
    private int leftp;
    private int maxr;
    private int curp;
    private int tdr;
    private int tstp;
    private int mst;
    private int mstd;
    private int mstps;
    private int mstpe;
    private int nst;
    private int sst;
    private int smst;
    private int sp;
    private String sttip = "";

    public static UserManager getInstance() {
        if (null == instance) {
            instance = new UserManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed here is
        // not held after it is destroyed; the preference accessors would dereference a null prefs
        // before this runs.
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Asks the servers for the values that no screen sets. Each answer with r 0 replaces the
     * values it carries; a failed call leaves them as they were.
     */
    public void loadSettings() {
        // The five requests are sent back to back without waiting, so their answers can arrive in
        // any order; each callback writes only its own fields, so that order does not matter.
        ApiClient apiClient = ApiClient.getInstance(appContext);
        // params is shared by the package-info and ts-info requests, while the auth request gets a
        // separate map holding only the channel.
        Map<String, String> params = new HashMap<String, String>();
        params.put("pkg", "com.mapvr.wxjj");
        params.put("v", String.valueOf(UpgradeHelper.getVersionCode(appContext)));
        params.put("channel", getChannel());
        params.put("os", "android");

        Map<String, String> authParams = new HashMap<String, String>();
        authParams.put("channel", getChannel());
        apiClient.authApp(authParams, new SettingsCallback() {
            @Override
            void apply(JSONObject result) {
                tCode = result.optString("t_code");
            }
        });
        apiClient.fetchSignInfo(new SettingsCallback() {
            @Override
            void apply(JSONObject result) {
                signKey = result.optString("key");
            }
        });
        apiClient.fetchChannelInfo(new SettingsCallback() {
            @Override
            void apply(JSONObject result) {
                // If list is missing, optJSONArray returns null and toString throws before tt is
                // read; SettingsCallback's catch then drops this answer, so announcement and
                // retryCount both keep their old values.
                announcement = result.optJSONArray("list").toString();
                retryCount = result.optInt("tt");
            }
        });
        apiClient.fetchPackageInfo(params, new SettingsCallback() {
            @Override
            void apply(JSONObject result) {
                tier = result.optInt("tier");
                userLevel = result.optInt("level");
                userSign = result.optInt("sign");
                serviceUrl = result.optString("pp");
            }
        });
        apiClient.fetchTsInfo(params, new SettingsCallback() {
            @Override
            void apply(JSONObject result) {
                // Only an fve of exactly 1 turns the unlock on; 0, 2 or a missing key, for which
                // optInt gives 0, leave it false.
                freeVipEnabled = 1 == result.optInt("fve");
            }
        });
    }

    private abstract static class SettingsCallback implements RequestCallback {

        abstract void apply(JSONObject result);

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject object = new JSONObject(result);
                // A missing r defaults to -1, so an answer without it counts as a failure just
                // like any nonzero r; bad JSON or an exception inside apply lands in the empty
                // catch, and nothing is reported.
                if (object.optInt("r", -1) == 0) {
                    apply(object);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Errors and cancels have no handler, so code reading these values cannot tell a failed
         * request from one still pending.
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

    /**
     * Opens the login screen when no user is stored.
     */
    public void requireLogin(Context context) {
        // getUserId returns "" when no uid was ever written, so an absent uid and an empty one
        // both count as logged out.
        if (StringUtil.isEmpty(getUserId())) {
            Intent intent = new Intent(context, LoginActivity.class);
            // Starting an activity from an application or service context throws unless NEW_TASK
            // is set, while an Activity context can start it in its own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Sends a usage event: tag is its type, content what happened.
     */
    public void reportFeedback(String tag, String content) {
        Map<String, String> params = new HashMap<String, String>();
        // Before login the uid goes out as an empty string rather than null.
        params.put("uid", getUserId());
        params.put("type", tag);
        params.put("content", content);
        // No callback is passed, so nothing here learns whether the event reached the server.
        ApiClient.getInstance(appContext).submitFeedback(params, null);
    }

    /**
     * Uploads the push client id for the logged-in user. No push SDK is part of this build, so
     * the device's Android id stands in for its client id.
     */
    public void reportPushCid() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", getUserId());
        params.put("cid", Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        ApiClient.getInstance(appContext).uploadGetuiCid(params, null);
    }

    public String getUserId() {
        return prefs.getString("uid", "");
    }

    /**
     * apply updates the in-memory preferences at once and saves to disk in the background, so a
     * get right after a set already sees the new value.
     */
    public void setUserId(String uid) {
        prefs.edit().putString("uid", uid).apply();
    }

    public String getUsername() {
        return prefs.getString("username", "");
    }

    public void setUsername(String username) {
        prefs.edit().putString("username", username).apply();
    }

    public String getAvatarUrl() {
        return prefs.getString("avatar", "");
    }

    public void setAvatarUrl(String avatarUrl) {
        prefs.edit().putString("avatar", avatarUrl).apply();
    }

    public int getDefaultAvatarRes() {
        return R.drawable.img_avatar_def;
    }

    /**
     * Only a stored 1 counts: the default 0 and any other number mean not VIP.
     */
    public boolean isVip() {
        return 1 == prefs.getInt("vip", 0);
    }

    public void setVip(int vip) {
        prefs.edit().putInt("vip", vip).apply();
    }

    public String getChannel() {
        // The same channel goes into loadSettings' requests and into the phone login.
        return MetaDataReader.getMetaDataString(appContext, "CHANNEL");
    }

    /**
     * The app's folder on the portal.
     */
    public String getAppEntry() {
        return "wxjj";
    }

    public String getMac() {
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    public String getTCode() {
        return tCode;
    }

    public String getSignKey() {
        return signKey;
    }

    /**
     * The plans, a JSON array of objects with tt, mm, org_mm, sub_type, name, fav, sub_expire
     * and ucnt.
     */
    public String getAnnouncement() {
        return announcement;
    }

    /**
     * The tt of the plan that the search screen's upgrade popup offers.
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * tier stays 0 until the package-info answer arrives, so both plan checks are false before
     * then and for any tier other than 50 or 200.
     */
    public boolean isTier50Plan() {
        return 50 == tier;
    }

    public boolean isTier200Plan() {
        return 200 == tier;
    }

    /**
     * The percent of the price that a tier-50 user pays.
     */
    public int getUserLevel() {
        return userLevel;
    }

    /**
     * The price that the member center's cards show on a tier plan.
     */
    public int getUserSign() {
        return userSign;
    }

    /**
     * The id sent as pp with the orders of a tier plan.
     */
    public String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * Whether the member center offers the ad unlock.
     */
    public boolean isFreeVipEnabled() {
        return freeVipEnabled;
    }

    /**
     * sts and ssts count as on only when they are exactly 1; both start at 0, so they read as off
     * until setSts or setSsts is called.
     */
    public boolean isFreeVipOpen() {
        return 1 == sts;
    }

    public boolean isFreeVipAllowed() {
        return 1 == ssts;
    }

    /**
     * Example: maxr 3 with tdr 2 gives true, and tdr 3 gives false; with both still 0 before any
     * setter runs, 0 < 0 is false and no chance is offered.
     */
    public boolean hasFreeVipChance() {
        return tdr < maxr;
    }

    /**
     * The check-in progress, 0 to 10000.
     */
    public int getBannerInterval() {
        // Example: 2500 means a quarter of the way.
        return curp;
    }

    /**
     * The remaining progress within which direct buy is offered.
     */
    public int getMaxSplash() {
        // Same hundredths-of-a-percent units as the check-in progress.
        return leftp;
    }

    /**
     * Check-ins allowed per day.
     */
    public int getDailyLimit() {
        return maxr;
    }

    /**
     * Check-ins made today.
     */
    public int getInsertInterval() {
        return tdr;
    }

    /**
     * The tt of the plan that the check-ins unlock.
     */
    public int getSessionLimit() {
        return tstp;
    }

    public String getSignLimitTips() {
        return sttip;
    }

    /**
     * These setters store values as given, without range checks, so callers must keep the progress
     * values within 0 to 10000 themselves.
     */
    public void setSts(int sts) {
        this.sts = sts;
    }

    public void setSsts(int ssts) {
        this.ssts = ssts;
    }

    public void setLeftp(int leftp) {
        this.leftp = leftp;
    }

    public void setMaxr(int maxr) {
        this.maxr = maxr;
    }

    public void setCurp(int curp) {
        this.curp = curp;
    }

    public void setTdr(int tdr) {
        this.tdr = tdr;
    }

    public void setTstp(int tstp) {
        this.tstp = tstp;
    }

    public void setMst(int mst) {
        this.mst = mst;
    }

    public void setMstd(int mstd) {
        this.mstd = mstd;
    }

    public void setMstps(int mstps) {
        this.mstps = mstps;
    }

    public void setMstpe(int mstpe) {
        this.mstpe = mstpe;
    }

    public void setNst(int nst) {
        this.nst = nst;
    }

    public void setSst(int sst) {
        this.sst = sst;
    }

    public void setSmst(int smst) {
        this.smst = smst;
    }

    public void setSp(int sp) {
        this.sp = sp;
    }

    public void setSttip(String sttip) {
        this.sttip = sttip;
    }
}
