/*
 * Covers MainActivity as the app's shell: four tabs with the bundled domestic list first, the
 * server settings loaded at start, the tab extra, which tab's fragment is resumed, touch routing
 * to the selected tab and the calendar permission answer. Fragments are created as their tabs are
 * first selected, and only the visible one is resumed. That is why login prompts and touch
 * listeners depend on the order in which tabs are selected. logins drains every started intent and
 * counts the login screens among them, so each call also empties the queue for the next.
 */
package com.yb.loc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.widget.ListView;

import com.mapvr.wxjj.R;
import com.yb.loc.AppTest;
import com.yb.loc.net.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithFourTabsTheBundledDomesticRowsAndTheServerSettings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_main);
        assertEquals(4, tabs.getTabCount());
        assertEquals("国内街景", tabs.getTabAt(0).getText());
        assertEquals("我的", tabs.getTabAt(3).getText());
        assertEquals(0, tabs.getSelectedTabPosition());
        ListView list = find(activity.findViewById(R.id.listview_inter), ListView.class);
        // The domestic tab's list comes from bundled rows, so its 8 rows are there before any
        // network answer.
        assertEquals(8, list.getAdapter().getCount());

        final UserManager user = UserManager.getInstance();
        // The settings arrive asynchronously after start, so the test waits until every field it
        // reads is filled, not only the first.
        await(() -> user.isFreeVipEnabled() && user.getRetryCount() == 2 && !user.getSignKey().isEmpty()
                && !user.getTCode().isEmpty() && !user.getAnnouncement().isEmpty());
        assertEquals("sk-wxjj-3f9a61c2d7", user.getSignKey());
        assertEquals(3, new JSONArray(user.getAnnouncement()).length());
        assertEquals(false, user.isTier50Plan());
    }

    @Test
    public void theExtraTabMineOpensOnMine() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("tab", "mine");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The extra value mine selects the fourth tab, at index 3.
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_main)).getSelectedTabPosition());
    }

    @Test
    public void onlyTheSelectedTabIsResumedSoVrAndMineAskForLoginOncePerVisit() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_main);
        assertEquals(0, logins(activity));
        tabs.getTabAt(1).select();
        assertEquals(0, logins(activity));
        tabs.getTabAt(2).select();
        // Tab 2 asks for login once when its fragment resumes without a user; tab 1 never asks.
        assertEquals(1, logins(activity));
        controller.pause().resume();
        // logins already drained the earlier prompt, so this 1 is a new one: resuming the activity
        // resumes the selected tab, and that tab asks again.
        assertEquals(1, logins(activity));
        tabs.getTabAt(3).select();
        assertEquals(1, logins(activity));
        tabs.getTabAt(0).select();
        // Returning to the first tab prompts nothing, and its list still holds its 8 rows.
        assertEquals(0, logins(activity));
        assertEquals(8, find(activity.findViewById(R.id.listview_inter), ListView.class).getAdapter().getCount());

        login();
        tabs.getTabAt(2).select();
        controller.pause().resume();
        tabs.getTabAt(3).select();
        // With a stored user, neither tab prompts, whether it is reselected or resumed; one logins
        // call covers all three steps because the queue accumulates.
        assertEquals(0, logins(activity));
    }

    private static int logins(Activity activity) {
        int count = 0;
        // nextStarted returns null once the queue is empty, which ends the loop; each intent is
        // consumed as it is counted.
        for (Intent started = nextStarted(activity); null != started; started = nextStarted(activity)) {
            if (LoginActivity.class.getName().equals(started.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aTouchGoesToTheSelectedTabsListenerOnly() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<String> touched = new ArrayList<String>();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_main);
        // each tab's fragment registers its own listener when its view is first made
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        tabs.getTabAt(0).select();
        activity.setInterTouchListener(event -> touched.add("inter"));
        activity.setStateTouchListener(event -> touched.add("state"));
        activity.setVrTouchListener(event -> touched.add("vr"));
        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN at (10, 10) is dispatched four times: on tab 0, on tab 1, on tab 1 after
        // its listener is cleared, and on tab 3. Only the first two record anything.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);

        activity.dispatchTouchEvent(down);
        tabs.getTabAt(1).select();
        activity.dispatchTouchEvent(down);
        activity.clearStateTouchListener();
        activity.dispatchTouchEvent(down);
        tabs.getTabAt(3).select();
        activity.dispatchTouchEvent(down);
        assertEquals(java.util.Arrays.asList("inter", "state"), touched);
    }

    @Test
    public void theCalendarPermissionAnswerGoesBackToTheCheckIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] permissions = {"android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"};

        // With both calendar permissions granted an AlertDialog is shown. It is dismissed so that
        // the next check reads a new dialog.
        activity.onRequestPermissionsResult(10079, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();

        // A single denial among the two shows the permission tips dialog instead.
        activity.onRequestPermissionsResult(10079, permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(texts(latestDialog().findViewById(R.id.custom_dlg_title)).contains(activity.getString(R.string.tips_permission_title)));
    }
}
