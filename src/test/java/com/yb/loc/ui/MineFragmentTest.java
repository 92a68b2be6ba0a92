/*
 * Checks the Mine tab for a VIP and for a user without VIP, the per-user limits from the server,
 * and where each row leads. openMine starts MainActivity with the tab extra set to mine, so this
 * fragment is the visible one. Values that the fragment fills from the network are awaited before
 * they are read. drawableRes reads the resource id that an ImageView's drawable was created from,
 * to tell the on and off icons apart.
 */
package com.yb.loc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.mapvr.wxjj.R;
import com.yb.loc.AppTest;
import com.yb.loc.net.ApiClient;
import com.yb.loc.net.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

// real pixels, to tell the loaded avatar from the default one
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineFragmentTest extends AppTest {

    private MainActivity openMine() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("tab", "mine");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static int drawableRes(View view) {
        // Compares resource ids instead of images, so the vip-icon checks need no pixel reads; the
        // view must be an ImageView or the cast fails.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aVipSeesTheExpiryAndNoFreeVipEntry() throws Exception {
        loginAsVip();
        final MainActivity activity = openMine();
        final TextView action = (TextView) activity.findViewById(R.id.profile_action);
        await(() -> action.getText().toString().startsWith("会员有效期至"));
        // 31L keeps the product in long: 31 * 24 * 3600 * 1000 is 2,678,400,000, past the int
        // maximum of 2,147,483,647. The expected expiry is today plus 31 days, formatted in the
        // default time zone.
        String expiry = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 31L * 24 * 3600 * 1000));
        assertEquals("会员有效期至" + expiry, action.getText().toString());
        assertEquals(R.drawable.icon_vip_on, drawableRes(activity.findViewById(R.id.profile_vip_status)));
        assertEquals(View.GONE, activity.findViewById(R.id.mine_vip_free).getVisibility());
        assertEquals(UserManager.getInstance().getUsername(), ((TextView) activity.findViewById(R.id.profile_nick)).getText().toString());
        // the avatar comes from the server, a plain orange square, through Glide
        final ImageView avatar = (ImageView) activity.findViewById(R.id.profile_avatar);
        // The red channel of pixel (10, 10) in the source bitmap exceeds 200 only once the
        // server's image has replaced the default one.
        await(() -> Color.red(((RoundedDrawable) avatar.getDrawable()).getSourceBitmap().getPixel(10, 10)) > 200);
    }

    @Test
    public void aUserWhoIsNotVipIsOfferedVipAndTheFreeEntryWhileCheckInsAreLeftToday() throws Exception {
        String uid = login();
        MainActivity activity = openMine();
        final View freeVip = activity.findViewById(R.id.mine_vip_free);
        await(() -> View.VISIBLE == freeVip.getVisibility());
        assertEquals("立即开通", ((TextView) activity.findViewById(R.id.profile_action)).getText().toString());
        assertEquals(R.drawable.icon_vip_off, drawableRes(activity.findViewById(R.id.profile_vip_status)));
        UserManager user = UserManager.getInstance();
        // These limits come from the server's settings for this user; the daily limit of 5 is the
        // count the loop below uses up.
        assertEquals(5, user.getDailyLimit());
        assertEquals(1, user.getSessionLimit());
        assertEquals(2000, user.getMaxSplash());
        assertEquals("今日打卡次数已用完，明天再来吧", user.getSignLimitTips());

        // all of today's check-ins made: no chance left
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        // Five fetchSts calls, matching the daily limit read above, use up today's check-ins. Each
        // is awaited, so all are counted before the tab reopens.
        for (int i = 0; i < 5; i++) {
            final org.json.JSONObject[] answer = new org.json.JSONObject[1];
            ApiClient.getInstance(app).fetchSts(params, new Answer(answer));
            await(() -> null != answer[0]);
        }
        activity = openMine();
        final View freeVipLater = activity.findViewById(R.id.mine_vip_free);
        // getInsertInterval reaching 5 shows that the new settings have arrived, so the visibility
        // read after it reflects the used-up check-ins.
        await(() -> 5 == UserManager.getInstance().getInsertInterval());
        assertEquals(View.GONE, freeVipLater.getVisibility());
        assertEquals(10000, user.getBannerInterval());
    }

    @Test
    public void theRowsOpenTheirScreens() throws Exception {
        login();
        MainActivity activity = openMine();
        int[] rows = {R.id.mine_vip_center, R.id.mine_service, R.id.mine_settings, R.id.profile_action};
        Class<?>[] screens = {MCenterActivity.class, ServiceActivity.class, SettingActivity.class, MCenterActivity.class};
        // rows and screens are parallel arrays. The profile action also leads to the membership
        // screen for a user who is not VIP.
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(activity).getComponent().getClassName());
        }
        // The free-VIP entry opens a dialog rather than a screen.
        activity.findViewById(R.id.mine_vip_free).performClick();
        assertTrue(latestDialog().findViewById(R.id.tv_ts_percent).isShown());
    }
}
