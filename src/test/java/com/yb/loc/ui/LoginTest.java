/*
 * Exercises each way a user gets logged in: the requireLogin gate, the WeChat auth request and its
 * answer in WXEntryActivity, the return from a mini program, and phone login with an SMS code. The
 * tests rely on no user being stored until login() or one of these flows runs. takeUser fetches
 * the UserManager singleton, so the assertions read the same state the screens write. Started
 * activities are read back one at a time with nextStarted. Network answers are awaited because the
 * requests complete off the main thread.
 */
package com.yb.loc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.mapvr.wxjj.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yb.loc.AppTest;
import com.yb.loc.net.UserManager;
import com.yb.loc.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private UserManager user;

    @org.junit.Before
    public void takeUser() {
        user = UserManager.getInstance();
    }

    @Test
    public void requireLoginOpensTheLoginScreenOnlyWithoutAStoredUser() throws Exception {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        user.requireLogin(activity);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        login();
        user.requireLogin(activity);
        // With a stored user, requireLogin starts nothing, so nextStarted has nothing to return.
        assertNull(nextStarted(activity));
    }

    @Test
    public void weChatLoginSendsASendAuthRequestThroughTheSdk() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With activity checking on, an intent that no installed package resolves is not silently
        // accepted, so the first click finds no WeChat and shows the not-installed toast instead.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.tv_login_wechat).performClick();
        // Runs the queued main-thread work so the toast has been shown before its text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.text_wechat_not_installed), ShadowToast.getTextOfLatestToast());

        // WeChat, the host app, is installed
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity"));
        activity.findViewById(R.id.tv_login_wechat).performClick();
        // This time the SDK's intent is started, and nextStarted returns it.
        Intent request = nextStarted(activity);
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The extras show that the request reached the SDK as a SendAuth with the user-info scope.
        assertEquals(1, request.getIntExtra("_wxapi_command_type", 0));
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
    }

    @Test
    public void theWeChatAnswerLogsTheUserInOrOnlyCloses() throws Exception {
        // The Android ID set here is the value the test later expects to be uploaded as the user's
        // cid after login.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = -4;
        // A nonzero errCode, here -4, only finishes the entry activity: no user is stored and no
        // screen is started.
        entry.onResp(denied);
        assertTrue(entry.isFinishing());
        assertNull(nextStarted(entry));

        entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = 0;
        granted.code = "wx-code-1";
        granted.state = "wxjj_login";
        // errCode 0 with a code is the path that logs in. The user id is filled in asynchronously,
        // which is why the next line waits for it.
        entry.onResp(granted);
        await(() -> !user.getUserId().isEmpty());
        assertTrue(user.getUsername().startsWith("微信用户"));
        // The avatar URL is built from the backend's address and the new user id:
        // <url>/img/avatar/<uid>.png.
        assertEquals(backend.url() + "/img/avatar/" + user.getUserId() + ".png", user.getAvatarUrl());
        Intent main = nextStarted(entry);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen opens with exactly NEW_TASK | CLEAR_TASK, so it replaces whatever was on
        // the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        // The cid upload can finish after the main screen opens, so it is awaited separately.
        await(() -> "a1b2c3".equals(backend.deviceId(user.getUserId(), "cid")));
    }

    @Test
    public void theReturnFromAMiniProgramOpensTheMainScreen() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A mini-program response with its default fields is enough to show the return toast, open
        // the main screen and finish.
        entry.onResp(new WXLaunchMiniProgram.Resp());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(entry.getString(R.string.text_return_from_xcx), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), nextStarted(entry).getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void phoneLoginChecksTheSmsCode() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_phone)).setText("13912345678");
        activity.findViewById(R.id.tv_login_send_code).performClick();
        await(() -> activity.getString(R.string.text_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        String code = backend.codeFor("13912345678");

        ((EditText) activity.findViewById(R.id.et_login_code)).setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.tv_login_confirm).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code leaves the user id empty.
        assertEquals("", user.getUserId());

        ((EditText) activity.findViewById(R.id.et_login_code)).setText(code);
        activity.findViewById(R.id.tv_login_confirm).performClick();
        await(() -> !user.getUserId().isEmpty());
        // The username is the phone number with its middle four digits masked: 13912345678 becomes
        // 139****5678.
        assertEquals("139****5678", user.getUsername());
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
