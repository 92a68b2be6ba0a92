/*
 * Robolectric tests for the free-VIP check-in dialog built by DialogUtils, using the UserManager
 * singleton as shared state. Progress is stored in hundredths of a percent, so 2500 shows as
 * 25.000% and 10000 means done. showAt sets the progress and reopens the dialog. checkIn drives
 * one full round: tap, ad, and whatever dialog follows. The longer test walks from the calendar
 * permission request through three check-ins, the claim, and the daily limit, against the
 * backend's answers.
 */
package com.yb.loc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mapvr.wxjj.R;
import com.yb.loc.AppTest;
import com.yb.loc.net.UserManager;
import com.yb.loc.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FreeVipTest extends AppTest {

    private UserManager user;

    @org.junit.Before
    public void takeUser() {
        // The tests set fields on the same singleton that the dialog reads, so progress and limits
        // can be arranged before it is shown.
        user = UserManager.getInstance();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Sets the current progress and shows a fresh dialog; older dialogs stay open, so each call's
     * result is read from the dialog it returns.
     */
    private Dialog showAt(MainActivity activity, int progress) {
        user.setCurp(progress);
        return DialogUtils.showFreeVipDialog(activity);
    }

    @Test
    public void theDialogShowsTheProgressAndTheButtonsThatFitIt() throws Exception {
        loadSettings();
        user.setLeftp(2000);
        user.setTstp(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog dialog = showAt(activity, 2500);
        assertEquals("25.000% / 100%", text(dialog, R.id.tv_ts_percent));
        // The filled bar is sized in proportion to progress: 62.5 dp is a quarter of 250 dp,
        // matching 25%.
        assertEquals(DialogUtils.dp2px(activity, 62.5f), dialog.findViewById(R.id.iv_ts_loading_up).getLayoutParams().width);
        assertEquals("继续打卡", text(dialog, R.id.tv_direct_ts));
        assertEquals(View.GONE, dialog.findViewById(R.id.fl_direct_buy).getVisibility());
        // The button text follows progress: none gives the start label, some gives the continue
        // label, and a full 10000 gives the unlock label.
        assertEquals("立即打卡", text(showAt(activity, 0), R.id.tv_direct_ts));
        assertEquals("免费解锁", text(showAt(activity, 10000), R.id.tv_direct_ts));

        // within getMaxSplash of the end: direct buy of the plan that check-ins unlock
        dialog = showAt(activity, 8000);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fl_direct_buy).getVisibility());
        // The direct-buy price shown is that of the plan that check-ins unlock, and tapping it
        // opens the payment chooser.
        assertEquals("30元解锁", text(dialog, R.id.tv_direct_buy));
        dialog.findViewById(R.id.fl_direct_buy).performClick();
        assertTrue(latestDialog().findViewById(R.id.select_pay_wechat).isShown());
    }

    /** Taps the check-in button, watches the ad and waits for what follows it. */
    private Dialog checkIn(final Dialog freeVip) throws Exception {
        freeVip.findViewById(R.id.fl_direct_ts).performClick();
        // Watching the ad is an AlertDialog; its positive button stands in for finishing the ad.
        final AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog that follows is shown only after the server answers, so it is awaited until
        // it is neither the ad nor the check-in dialog.
        await(() -> latestDialog() != ad && latestDialog() != freeVip);
        return latestDialog();
    }

    @Test
    public void checkInsAddProgressUntilTheClaimAndStopAtTheDailyLimit() throws Exception {
        loadSettings();
        login();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", "mine")).setup().get();
        // The daily limit comes from a request made when the screen starts, so it is awaited
        // before any check-in.
        await(() -> 5 == user.getDailyLimit());

        // the calendar permission is asked for first
        Dialog freeVip = DialogUtils.showFreeVipDialog(activity);
        freeVip.findViewById(R.id.fl_direct_ts).performClick();
        // Confirming the explanation dialog makes the activity request the calendar permissions
        // with request code 10079.
        latestDialog().findViewById(R.id.confirm_dlg_positive).performClick();
        assertEquals(10079, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Granting the permissions here lets the next check-in tap go straight to the ad.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        for (int i = 1; i <= 3; i++) {
            Dialog gain = checkIn(freeVip);
            // Each check-in adds 25.000%, so three give 75%, and the fourth reaches 100% and shows
            // the success dialog.
            assertEquals("打卡成功，进度增加25.000%", text(gain, R.id.custom_dlg_message));
            gain.findViewById(R.id.custom_dlg_positive).performClick();
            // Closing the gain dialog reopens the check-in dialog with the new total, so the next
            // round must use that dialog.
            freeVip = latestDialog();
            assertEquals(String.format("%.3f", i * 25.0) + "% / 100%", text(freeVip, R.id.tv_ts_percent));
        }
        Dialog success = checkIn(freeVip);
        assertEquals("您已解锁月度会员VIP", text(success, R.id.tv_ts_tips));
        success.findViewById(R.id.fl_ts_success).performClick();
        // A successful claim finishes the current activity and restarts MainActivity on the mine
        // tab, which reloads the VIP state.
        await(() -> activity.isFinishing());
        Intent main = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("mine", main.getStringExtra("tab"));

        // the fifth check-in of the day reaches the limit
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new screen is needed because the earlier one has finished; this check-in is refused
        // with the daily-limit message.
        Dialog limit = checkIn(DialogUtils.showFreeVipDialog(next));
        assertEquals("今日打卡次数已用完，明天再来吧", text(limit, R.id.custom_dlg_message));
    }

    @Test
    public void aClaimBeforeTheEndIsRefused() throws Exception {
        loadSettings();
        login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The success dialog is shown while the server still has progress below 100%, so the claim
        // request is refused.
        DialogUtils.showSignSuccessDialog(activity, 1);
        latestDialog().findViewById(R.id.fl_ts_success).performClick();
        // The progress shows during the request and must hide once the refusal toast appears, and
        // the activity must stay open.
        assertTrue(progressShowing());
        await(() -> "打卡进度未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progressShowing());
        assertFalse(activity.isFinishing());
    }
}
