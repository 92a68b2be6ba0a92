/*
 * Builds the profile tab: the layout is inflated once and kept in rootView, click handlers are
 * wired for the free-VIP dialog, member centre, customer service, settings and a share popup, and
 * then the user's profile is requested from the server. The fetchMine answer drives the VIP
 * display: vip 1 hides the free-VIP row and shows an expiry text, while vip 0 copies each optional
 * field that is present into the UserManager singleton and shows or hides the free-VIP row from
 * its checks. UserManager is the state read and written throughout, and refreshUserInfo lets other
 * code repeat the fetch. Each lifecycle callback reports a MobclickAgent event, and onResume also
 * calls requireLogin.
 */
package com.yb.loc.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mapvr.wxjj.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.analytics.MobclickAgent;
import com.yb.loc.net.ApiClient;
import com.yb.loc.net.RequestCallback;
import com.yb.loc.net.UserManager;
import com.yb.loc.util.ApkInstaller;
import com.yb.loc.util.DialogUtils;
import com.yb.loc.util.PosterShareHelper;
import com.yb.loc.util.StringUtil;
import com.yb.loc.view.ProgressDialogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class MineFragment extends Fragment {

    /**
     * Inflated once and reused on later onCreateView calls, so the views and listeners set up in
     * initViews survive the fragment's view being recreated.
     */
    protected View rootView;

    /**
     * Header views, assigned only in initViews, so they stay null until the first onCreateView;
     * loadUserInfo's callback writes the name, avatar, VIP icon and action text into them.
     */
    private RoundedImageView avatarView;
    private TextView nickText;
    private ImageView vipStatusIcon;
    private TextView actionText;

    /**
     * Menu rows; vipFreeLayout's visibility is also switched by loadUserInfo according to the VIP
     * state in the response.
     */
    private RelativeLayout vipFreeLayout;
    private RelativeLayout vipCenterLayout;
    private RelativeLayout serviceLayout;
    private RelativeLayout praiseLayout;
    private RelativeLayout settingsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One analytics event per lifecycle step, named after the callback; the same pattern runs
        // in onPause, onStop, onDestroy and onResume.
        MobclickAgent.onEvent(getContext(), "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the views, so initViews and its first
        // loadUserInfo run once per fragment instance, not once per view creation.
        if (rootView == null){
            // attachToRoot is false because the system adds the returned view to container itself.
            rootView = inflater.inflate(R.layout.fragment_mine, container, false);
            initViews();
        }

        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，否则会报rootView已拥有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Looks up every view, attaches the click listeners and then starts the profile request. It
     * must run after rootView is inflated, since every lookup goes through rootView and the
     * request callback writes into the views found here.
     */
    private void initViews(){
        avatarView = (RoundedImageView)rootView.findViewById(R.id.profile_avatar);
        nickText = (TextView)rootView.findViewById(R.id.profile_nick);
        vipStatusIcon = (ImageView)rootView.findViewById(R.id.profile_vip_status);
        actionText = (TextView)rootView.findViewById(R.id.profile_action);

        vipFreeLayout = (RelativeLayout) rootView.findViewById(R.id.mine_vip_free);
        vipCenterLayout = (RelativeLayout) rootView.findViewById(R.id.mine_vip_center);
        serviceLayout = (RelativeLayout) rootView.findViewById(R.id.mine_service);
        praiseLayout = (RelativeLayout) rootView.findViewById(R.id.mine_praise);
        settingsLayout = (RelativeLayout) rootView.findViewById(R.id.mine_settings);

        // The default avatar shows at once; loadUserInfo replaces it only when the stored avatar
        // URL starts with http.
        avatarView.setImageResource(UserManager.getInstance().getDefaultAvatarRes());
        vipFreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showFreeVipDialog(getActivity());
            }
        });

        vipCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MCenterActivity.class);
                startActivity(intent);
                // Each menu row opens its screen and then reports a feedback key with a
                // description through UserManager.
                UserManager.getInstance().reportFeedback("frag_mine_mcenter_click", "点击了个人中心的会员中心");
            }
        });

        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ServiceActivity.class);
                startActivity(intent);
                UserManager.getInstance().reportFeedback("frag_mine_service_click", "点击了个人中心的客服中心");
            }
        });

        // Builds a new full-screen dialog on every click, with three buttons: share to a WeChat
        // chat, share to the WeChat timeline, and cancel.
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.pl_share_pop, null);
                // Declared final so the cancel listener below can dismiss it; the share buttons
                // leave the dialog open.
                final Dialog dialog = new Dialog(getActivity());
                Button wechatPic = (Button) view.findViewById(R.id.qb_share_pop_wechat);
                wechatPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress spinner opens before the request; onSuccess (through its
                        // finally block), onError, onCancel and onFinished each dismiss it, so it
                        // closes whether the request succeeds, fails or is cancelled.
                        ProgressDialogHelper.showProgress(getActivity());
                        Map<String, String> params = new HashMap<>();
                        // The share request carries only the user id.
                        params.put("uid", UserManager.getInstance().getUserId());

                        RequestCallback requestCallback = new RequestCallback() {
                            @Override
                            public void onSuccess(String result) {
                                // Counts as success only when the body is non-empty and has r
                                // equal to 0; otherwise nothing is copied or shared and only the
                                // spinner closes.
                                try {
                                    if (StringUtil.isNotEmpty(result)) {
                                        JSONObject jsonObject = new JSONObject(result);
                                        if (jsonObject.has("r") && jsonObject.getInt("r") == 0) {
                                            // stext is copied to the clipboard before sposter is
                                            // read, so a response with stext but no sposter still
                                            // fills the clipboard and shows the copy message, then
                                            // throws into the catch without sharing.
                                            String shareText = jsonObject.getString("stext");
                                            ApkInstaller.copyToClipboard(getActivity(), shareText, getString(R.string.text_copy_success));
                                            String sharePoster = jsonObject.getString("sposter");
                                            // The first argument is the only difference from the
                                            // circle button's handler, which passes WXSceneTimeline.
                                            new PosterShareHelper(getActivity()).share(SendMessageToWX.Req.WXSceneSession, sharePoster);
                                        }
                                    }
                                } catch (Exception e) {

                                } finally {
                                    ProgressDialogHelper.dismissProgress();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                ProgressDialogHelper.dismissProgress();
                            }

                            @Override
                            public void onCancel(Callback.CancelledException cex) {
                                ProgressDialogHelper.dismissProgress();
                            }

                            @Override
                            public void onFinished() {
                                ProgressDialogHelper.dismissProgress();
                            }
                        };

                        // The response comes back through requestCallback; this handler does no
                        // further work after starting the request.
                        ApiClient.getInstance(getActivity()).fetchShare(params, requestCallback);
                    }
                });

                Button circlePic = (Button) view.findViewById(R.id.qb_share_pop_circle);
                // Same request and response handling as the chat button; any change to the
                // response keys or to the spinner handling has to be made in both handlers.
                circlePic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProgressDialogHelper.showProgress(getActivity());
                        Map<String, String> params = new HashMap<>();
                        params.put("uid", UserManager.getInstance().getUserId());
                        RequestCallback requestCallback = new RequestCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    if (StringUtil.isNotEmpty(result)) {
                                        JSONObject jsonObject = new JSONObject(result);
                                        if (jsonObject.has("r") && jsonObject.getInt("r") == 0) {
                                            String shareText = jsonObject.getString("stext");
                                            ApkInstaller.copyToClipboard(getActivity(), shareText, getString(R.string.text_copy_success));
                                            String sharePoster = jsonObject.getString("sposter");
                                            new PosterShareHelper(getActivity()).share(SendMessageToWX.Req.WXSceneTimeline, sharePoster);
                                        }
                                    }
                                } catch (Exception e) {

                                } finally {
                                    ProgressDialogHelper.dismissProgress();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                ProgressDialogHelper.dismissProgress();
                            }

                            @Override
                            public void onCancel(Callback.CancelledException cex) {
                                ProgressDialogHelper.dismissProgress();
                            }

                            @Override
                            public void onFinished() {
                                ProgressDialogHelper.dismissProgress();
                            }
                        };

                        ApiClient.getInstance(getActivity()).fetchShare(params, requestCallback);
                    }
                });

                Button cancelBt = (Button) view.findViewById(R.id.qb_share_pop_cancel);
                cancelBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dialog was assigned before this listener was created, so the null check
                        // always passes; an exception from dismiss is ignored.
                        if (dialog != null) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    }
                });

                // The content is set before the window is adjusted; the transparent background
                // plus MATCH_PARENT width and height let the inflated layout alone draw across the
                // whole window.
                dialog.setContentView(view);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);// 设置window背景
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(params);
                    window.setGravity(Gravity.CENTER);
                }

                // The Back key closes the dialog but a touch outside it does not, which leaves
                // cancelBt and Back as the ways to close it.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
                UserManager.getInstance().reportFeedback("frag_mine_settings_click", "点击了个人中心的更多设置");
            }
        });

        // The request starts before the isVip check below, so that check reads the VIP state
        // UserManager already held, not this response's value.
        loadUserInfo();

        // Only a user who is not a VIP here gets the action text as a link to the member centre;
        // the vip 0 branch of the response attaches the same listener again.
        if (!UserManager.getInstance().isVip()){
            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MCenterActivity.class);
                    startActivity(intent);
                    UserManager.getInstance().reportFeedback("frag_mine_unlock_confirm", "点击了个人中心的立即开通");
                }
            });
        }
    }

    /**
     * Sends uid and channel to fetchMine and applies the answer to the header views and to
     * UserManager; every view update happens inside the callback.
     */
    private void loadUserInfo(){
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserManager.getInstance().getUserId());
        map.put("channel", UserManager.getInstance().getChannel());

        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if(StringUtil.isNotEmpty(result)){
                        JSONObject jsonObject = new JSONObject(result);
                        // Ignored unless r is 0. A missing or non-integer vip key throws into the
                        // catch after the name and avatar are already applied, so only the VIP
                        // part of the screen stays unchanged.
                        if (jsonObject.has("r") && jsonObject.getInt("r") == 0) {
                            // The nickname and avatar come from UserManager, not from this
                            // response; an empty username keeps the text the layout already shows.
                            String username = UserManager.getInstance().getUsername();
                            if (StringUtil.isNotEmpty(username)){
                                nickText.setText(username);
                            }

                            int defaultPhoto = UserManager.getInstance().getDefaultAvatarRes();
                            String avatar = UserManager.getInstance().getAvatarUrl();
                            // Only URLs starting with http, in any letter case, are loaded; the
                            // default avatar serves as placeholder while loading and as the image
                            // on error.
                            if (StringUtil.isNotEmpty(avatar) && avatar.toLowerCase().startsWith("http")){
                                Glide.with(getContext()).load(avatar)
                                        .asBitmap().placeholder(defaultPhoto).error(defaultPhoto).fallback(defaultPhoto)
                                        .into(new BitmapImageViewTarget(avatarView) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                avatarView.setImageBitmap(resource);
                                            }
                                        });
                            }

                            // A vip value other than 1 or 0 leaves both the stored VIP state and
                            // the screen untouched.
                            int vip = jsonObject.getInt("vip");
                            // For a member the free-VIP row is hidden, the icon switches to the on
                            // state and the action text shows the prefix followed by the raw
                            // service value; a missing service key throws after the icon has
                            // already changed.
                            if (1 == vip){
                                UserManager.getInstance().setVip(vip);
                                vipFreeLayout.setVisibility(View.GONE);

                                vipStatusIcon.setImageResource(R.drawable.icon_vip_on);
                                String service = jsonObject.getString("service");
                                actionText.setText("会员有效期至" + service);
                            }
                            else if (vip == 0){
                                // Each optional field below is stored only when present, so a
                                // response without it keeps the value UserManager already holds
                                // from an earlier call.
                                UserManager.getInstance().setVip(vip);
                                if (jsonObject.has("sts")) {
                                    int vipSts = jsonObject.getInt("sts");
                                    UserManager.getInstance().setSts(vipSts);
                                }
                                if (jsonObject.has("leftp")) {
                                    int leftp = jsonObject.getInt("leftp");
                                    UserManager.getInstance().setLeftp(leftp);
                                }
                                if (jsonObject.has("maxr")) {
                                    int maxr = jsonObject.getInt("maxr");
                                    UserManager.getInstance().setMaxr(maxr);
                                }
                                if (jsonObject.has("curp")) {
                                    int curp = jsonObject.getInt("curp");
                                    UserManager.getInstance().setCurp(curp);
                                }
                                if (jsonObject.has("tdr")) {
                                    int tdr = jsonObject.getInt("tdr");
                                    UserManager.getInstance().setTdr(tdr);
                                }
                                if (jsonObject.has("tstp")) {
                                    int tstp = jsonObject.getInt("tstp");
                                    UserManager.getInstance().setTstp(tstp);
                                }
                                if (jsonObject.has("mst")) {
                                    int mst = jsonObject.getInt("mst");
                                    UserManager.getInstance().setMst(mst);
                                }

                                if (jsonObject.has("mstd")) {
                                    int mstd = jsonObject.getInt("mstd");
                                    UserManager.getInstance().setMstd(mstd);
                                }
                                if (jsonObject.has("mstps")) {
                                    int mstps = jsonObject.getInt("mstps");
                                    UserManager.getInstance().setMstps(mstps);
                                }
                                if (jsonObject.has("mstpe")) {
                                    int mstpe = jsonObject.getInt("mstpe");
                                    UserManager.getInstance().setMstpe(mstpe);
                                }

                                if (jsonObject.has("nst")) {
                                    int nst = jsonObject.getInt("nst");
                                    UserManager.getInstance().setNst(nst);
                                }
                                if (jsonObject.has("sst")) {
                                    int sst = jsonObject.getInt("sst");
                                    UserManager.getInstance().setSst(sst);
                                }
                                if (jsonObject.has("ssts")) {
                                    int ssts = jsonObject.getInt("ssts");
                                    UserManager.getInstance().setSsts(ssts);
                                }
                                if (jsonObject.has("smst")) {
                                    int smst = jsonObject.getInt("smst");
                                    UserManager.getInstance().setSmst(smst);
                                }

                                if (jsonObject.has("sttip")) {
                                    String sttip = jsonObject.getString("sttip");
                                    UserManager.getInstance().setSttip(sttip);
                                }

                                // The free-VIP entry is shown only when all three conditions hold
                                if (UserManager.getInstance().isFreeVipOpen() && UserManager.getInstance().isFreeVipAllowed() && UserManager.getInstance().hasFreeVipChance()) {
                                    // The three checks run after the fields above are stored, so
                                    // any of those fields they read already hold this response's
                                    // values.
                                    vipFreeLayout.setVisibility(View.VISIBLE);
                                }
                                else {
                                    vipFreeLayout.setVisibility(View.GONE);
                                }

                                // sp is stored after the free-VIP decision above, so that decision
                                // cannot see this response's sp value.
                                if (jsonObject.has("sp")) {
                                    int sp = jsonObject.getInt("sp");
                                    UserManager.getInstance().setSp(sp);
                                }

                                // Non-member display: off icon, the action label and a listener
                                // that opens the member centre, attached here too so the link
                                // works even when initViews saw isVip as true.
                                vipStatusIcon.setImageResource(R.drawable.icon_vip_off);
                                actionText.setText("立即开通");
                                actionText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getContext(), MCenterActivity.class);
                                        startActivity(intent);
                                        UserManager.getInstance().reportFeedback("frag_mine_unlock_confirm", "点击了个人中心的立即开通");
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Failure and cancel leave the screen as it was.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancel(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Dismisses the shared progress spinner even though loadUserInfo does not show one
                // itself.
                ProgressDialogHelper.dismissProgress();
            }
        };

        ApiClient.getInstance(getContext()).fetchMine(map, requestCallback);
    }

    /**
     * Repeats the profile fetch and re-applies the answer to the existing views, so initViews must
     * have run first because the callback writes into those views.
     */
    public void refreshUserInfo(){
        loadUserInfo();
    }
    private void readActivityIntent(){
        getActivity().getIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onEvent(getContext(), "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        MobclickAgent.onEvent(getContext(), "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobclickAgent.onEvent(getContext(), "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getContext(), "onResume");
        // Runs on every resume after the analytics event, passing the fragment's current context.
        UserManager.getInstance().requireLogin(getContext());
        readActivityIntent();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
