/*
 * Robolectric tests for the customer-service screen, the share popup, settings with about, and the
 * update check, each against the test backend that AppTest sets up. Each test builds the real
 * activity, clicks its views, and then reads what followed: started intents, the clipboard, toasts
 * and dialogs. The service test swaps ApiClient's baseUrl to another answering server partway
 * through. The share test does the same with a port nothing listens on. Results that come back
 * from the network are waited for with await rather than read at once.
 */
package com.yb.loc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.mapvr.wxjj.R;
import com.yb.loc.AppTest;
import com.yb.loc.net.ApiClient;
import com.yb.loc.util.UpgradeHelper;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Customer service, share, settings with about and the update check.
 */
public class SettingsAndServiceTest extends AppTest {

    @Test
    public void customerServiceShowsEmailAndQqOnlyWhenBothCome() throws Exception {
        // The default backend answers with both an email and a QQ number, so both fields fill in
        // once the request returns.
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        final TextView email = (TextView) activity.findViewById(R.id.tv_customer_email);
        final TextView qq = (TextView) activity.findViewById(R.id.tv_customer_qq);
        // The email field is awaited because it is filled only after the asynchronous answer
        // arrives; by then the QQ field has been set from the same answer.
        await(() -> "service@example.com".equals(email.getText().toString()));
        assertEquals("800000001", qq.getText().toString());

        // This answer has an email but no QQ, and the screen then shows the placeholder in both
        // fields rather than just the one value it got.
        ApiClient.getInstance(app).baseUrl = serverAnswering("{\"r\":0,\"list\":{\"email\":\"other@example.com\"}}");
        activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        // Both fields end up as the same placeholder, so there is no text change to await; the
        // fixed sleep gives the request time to return before the fields are read.
        Thread.sleep(300);
        await(() -> true);
        assertEquals("暂无", ((TextView) activity.findViewById(R.id.tv_customer_email)).getText().toString());
        assertEquals("暂无", ((TextView) activity.findViewById(R.id.tv_customer_qq)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareCopiesTheTextAndSendsThePosterToAChatOrTheMomentsAndAFailedRequestLetsTheScreenGo() throws Exception {
        String uid = login();
        // Registers the WeChat entry activity so that the share intent resolves to a component in
        // the Robolectric package manager instead of finding no target.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", "mine")).setup().get();
        activity.findViewById(R.id.mine_praise).performClick();
        final android.app.Dialog popup = latestDialog();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Button index equals the expected scene extra: the chat button sends scene 0 and the
        // moments button sends scene 1.
        int[] buttons = {R.id.qb_share_pop_wechat, R.id.qb_share_pop_circle};
        for (int scene = 0; scene < 2; scene++) {
            // The clipboard is emptied each round so the uid check below proves this click copied
            // the text again.
            clipboard.setText("");
            popup.findViewById(buttons[scene]).performClick();
            await(() -> null != shadowOf(app).peekNextStartedActivity());
            assertTrue(clipboard.getText().toString().contains(uid));
            assertEquals(activity.getString(R.string.text_copy_success), ShadowToast.getTextOfLatestToast());
            // The WeChat request travels as extras on the started intent, so the scene and the
            // poster bytes can be read straight from it.
            Intent toWeChat = nextStarted(activity);
            assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
            assertEquals(scene, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            byte[] image = toWeChat.getByteArrayExtra("_wximageobject_imageData");
            // The poster is sent as encoded image bytes, and decoding them shows it is drawn at
            // 360 by 640 pixels.
            Bitmap poster = BitmapFactory.decodeByteArray(image, 0, image.length);
            assertEquals(360, poster.getWidth());
            assertEquals(640, poster.getHeight());
        }

        // Binding to port 0 takes a free loopback port, and closing the socket at once leaves a
        // port with no listener, so the next share request is refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        ApiClient.getInstance(app).baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        popup.findViewById(R.id.qb_share_pop_wechat).performClick();
        // The progress indicator shows at once on the click and must go away when the request
        // fails, or the screen would stay blocked.
        assertTrue(progressShowing());
        await(() -> !progressShowing());
    }

    @Test
    public void settingsOpenAboutWithTheVersion() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_setting_about).performClick();
        Intent intent = nextStarted(settings);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The about screen prefixes the version name with its label, giving the version line
        // checked here.
        assertEquals("版本 V1.1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The backend offers a newer build than the one installed, so the upgrade dialog appears
        // with the server's release notes.
        settings.findViewById(R.id.rl_setting_update).performClick();
        // The dialog is created only after the check returns, so its message view is awaited
        // rather than read right away.
        await(() -> null != latestDialog().findViewById(R.id.upgrade_dlg_message));
        assertTrue(((TextView) latestDialog().findViewById(R.id.upgrade_dlg_message)).getText().toString().contains("新增更多街景地点"));
        latestDialog().findViewById(R.id.upgrade_dlg_positive).performClick();
        await(() -> null != shadowOf(app).peekNextStartedActivity());
        Intent install = nextStarted(settings);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(settings.getString(R.string.text_upgrade_download_success), ShadowToast.getTextOfLatestToast());
        // The download is saved under the app's external files directory, named after the offered
        // version code, 120.
        File apk = new File(settings.getExternalFilesDir(null), "wxjj-120.apk");
        assertTrue(apk.length() > 0);
        // The install intent carries a content URI rather than a file path, as recent Android
        // versions require for sharing the APK with the installer.
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void noNewerVersionToastsTheServersTextAndAPageOpensInWebActivity() throws Exception {
        // Raising the installed versionCode to the offered 120 makes the server's build count as
        // not newer, so the check toasts the server's text instead of showing the dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 120;
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_setting_update).performClick();
        await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // When startUpdate is given a page URL, it opens WebActivity with that URL in the url
        // extra and starts no download.
        UpgradeHelper.startUpdate(settings, backend.url() + "/notes.html");
        Intent page = nextStarted(settings);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(backend.url() + "/notes.html", page.getStringExtra("url"));
    }
}
