/*
 * Checks the membership screen: its plan cards, which card starts selected, the payment-method
 * toggle and the order that the confirm button sends to the test backend. open builds the activity
 * and idles the main looper for 100 ms so the RecyclerView has bound its holders before card reads
 * them. confirmedOrder clicks confirm and waits for the backend's last order to change. Each test
 * therefore calls login and a settings loader first, unless it expects the server's error.
 */
package com.yb.loc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mapvr.wxjj.R;
import com.yb.loc.AppTest;
import com.yb.loc.wxapi.WxApiHelper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MCenterActivityTest extends AppTest {

    private MCenterActivity activity;
    private RecyclerView cards;

    private void open() {
        activity = Robolectric.buildActivity(MCenterActivity.class).setup().get();
        cards = (RecyclerView) activity.findViewById(R.id.rv_minfo);
        // Without this idle the holders are not yet laid out, findViewHolderForAdapterPosition
        // returns null, and card throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View card(int position) {
        // Only holders that are already laid out are found, so position must be on screen after
        // open.
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private JSONObject confirmedOrder() throws Exception {
        // The order recorded before the click, possibly null, lets a new order be told apart from
        // an older one with the same content.
        final JSONObject before = backend.lastOrder();
        activity.findViewById(R.id.join_member_confirm).performClick();
        // Done once an order exists and either none existed before or its id differs; comparing
        // ids also catches a second order made in the same test.
        await(() -> null != backend.lastOrder() && (null == before || !before.getString("id").equals(backend.lastOrder().getString("id"))));
        return backend.lastOrder();
    }

    @Test
    public void theLastCardStartsSelectedAndItsPriceGoesToWeChat() throws Exception {
        login();
        loadSettings();
        open();
        assertEquals(4, cards.getAdapter().getItemCount());
        assertEquals("月度会员", ((TextView) card(0).findViewById(R.id.tv_mcenter_name)).getText().toString());
        assertEquals("198", ((TextView) card(2).findViewById(R.id.tv_mcenter_mm)).getText().toString());
        // Position 3 is the footer row, so position 2 is the last plan and the one selected at the
        // start.
        assertTrue(card(2).findViewById(R.id.ll_mcenter_bg).isSelected());
        assertFalse(card(0).findViewById(R.id.ll_mcenter_bg).isSelected());
        assertEquals(View.VISIBLE, card(2).findViewById(R.id.iv_mcenter_tag).getVisibility());

        JSONObject order = confirmedOrder();
        assertEquals(198, order.getInt("mm"));
        assertEquals(3, order.getInt("tt"));
        assertFalse(order.getBoolean("paid"));
        // the order was handed to the WeChat SDK under the app id that the server gave
        await(() -> "wx0000stub0000001".equals(WxApiHelper.getInstance().getAppId()));
    }

    @Test
    public void aTappedCardIsPaidWithAlipayThroughPayHelper() throws Exception {
        login();
        loadSettings();
        open();
        card(0).findViewById(R.id.rl_mcenter_item).performClick();
        // The selection change from the click is posted, so the looper runs before the backgrounds
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(card(0).findViewById(R.id.ll_mcenter_bg).isSelected());
        assertFalse(card(2).findViewById(R.id.ll_mcenter_bg).isSelected());
        activity.findViewById(R.id.ll_ali_pay).performClick();
        assertTrue(activity.findViewById(R.id.iv_radio_alipay).isSelected());
        assertFalse(activity.findViewById(R.id.iv_radio_wxpay).isSelected());

        JSONObject order = confirmedOrder();
        assertTrue(order.getString("id").startsWith("ali"));
        // The tapped first card carries its own plan, tt 1 at 30, into the order instead of the
        // default selection.
        assertEquals(1, order.getInt("tt"));
        assertEquals(30, order.getInt("mm"));
        // Alipay's stand-in answers unpaid
        await(() -> activity.getString(R.string.pay_cancel).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTier50PlanPaysTheLevelsPercentRoundedUpAndOnlyForLevelsBelow100() throws Exception {
        login();
        useTierChannel("vivo");
        open();
        assertEquals("25", ((TextView) card(0).findViewById(R.id.tv_mcenter_mm)).getText().toString());
        JSONObject order = confirmedOrder();
        // The tier-50 channel scales the default plan and rounds up: at 85 percent, 198 becomes
        // 168.3 and is charged as 169. The order also carries the channel's pp value.
        assertEquals(169, order.getInt("mm"));
        assertEquals("pp50-vivo", order.getString("pp"));

        useTierChannel("oppo");
        open();
        // The second channel's order is not scaled, so by the rule in the test's name its level is
        // not below 100.
        assertEquals(198, confirmedOrder().getInt("mm"));
    }

    @Test
    public void theServersErrorIsShownAndTheFooterOpensTheAdUnlock() throws Exception {
        // Settings are loaded but nobody is logged in, so the order request fails and the server's
        // user-not-found message fills the dialog.
        loadSettings();
        open();
        activity.findViewById(R.id.join_member_confirm).performClick();
        await(() -> null != latestDialog().findViewById(R.id.custom_dlg_message)
                && "用户不存在".equals(((TextView) latestDialog().findViewById(R.id.custom_dlg_message)).getText().toString()));

        // Tapping the footer row at position 3 opens the ad-unlock dialog, whose percent view is
        // then visible.
        card(3).findViewById(R.id.rl_mcenter_item_footer).performClick();
        assertTrue(latestDialog().findViewById(R.id.tv_ts_percent).isShown());
    }
}
