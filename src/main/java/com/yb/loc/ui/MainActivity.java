/*
 * Tab selection decides which fragment is visible: the listener registered in onCreate maps a
 * tab's position to the same index in fragments, and showFragment swaps that fragment in with a
 * synchronous transaction. openTab jumps to the mine tab both at launch and when a new intent
 * reaches the running instance. The setters keep one touch listener for each of the first three
 * tabs, and dispatchTouchEvent feeds every touch to the selected tab's listener before normal
 * dispatch. onCreate also starts UserManager.loadSettings.
 */
package com.yb.loc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.Window;

import com.mapvr.wxjj.R;
import com.umeng.analytics.MobclickAgent;
import com.yb.loc.net.UserManager;

/**
 * Launcher screen with four tabs: domestic street views, global street views, VR and mine. The
 * extra tab=mine opens it on the mine tab. Only the selected tab's fragment is attached, so only
 * it is resumed.
 */
public class MainActivity extends YBFragmentActivity {

    private TabLayout mainTabs;
    private Fragment shownFragment;

    private TouchEventListener interTouchListener;
    private TouchEventListener stateTouchListener;
    private TouchEventListener vrTouchListener;

    /**
     * Index order must match tabTitles and the tab positions, with position 3 the mine tab that
     * openTab selects. The fragments are created with the activity and reused, so each keeps its
     * instance while detached.
     */
    final Fragment[] fragments = {new InterFragment(), new StateFragment(), new VRFragment(), new MineFragment()};
    final String[] tabTitles = {"国内街景", "全球街景", "VR", "我的"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        mainTabs = (TabLayout) findViewById(R.id.tab_main);
        // The listener is added before the tabs because adding the first tab to an empty TabLayout
        // selects it, which fires onTabSelected and shows fragments[0].
        mainTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment(fragments[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting the shown tab does nothing, so openTab on an already selected mine tab
            // leaves the screen as it is.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        for (String title : tabTitles) {
            mainTabs.addTab(mainTabs.newTab().setText(title));
        }
        openTab(getIntent());

        UserManager.getInstance().loadSettings();
    }

    /**
     * Attaches the fragment in place of the one shown before, which is detached.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Detaching rather than removing keeps the old fragment in the manager, so switching back
        // to it only reattaches it.
        if (null != shownFragment) {
            transaction.detach(shownFragment);
        }
        // A fragment that has never been added is not detached, so the first visit adds it into
        // fl_main and later visits reattach it.
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            transaction.add(R.id.fl_main, fragment);
        }
        // commitNow runs the transaction before returning, so shownFragment is accurate when the
        // next selection arrives.
        transaction.commitNow();
        shownFragment = fragment;
    }

    private void openTab(Intent intent) {
        if ("mine".equals(intent.getStringExtra("tab"))) {
            // Only the value mine is recognised; any other extra, or none, leaves the current tab.
            mainTabs.getTabAt(3).select();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent instead of the one the activity
        // was launched with.
        setIntent(intent);
        openTab(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(this, "onResume");
        onPageResume();
    }

    /**
     * Every touch goes first to the listener of the selected tab; its answer is not used.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        TouchEventListener listener = null;
        // Position 3 (mine) and -1 (no tab selected) leave listener null, so only normal dispatch
        // runs.
        switch (mainTabs.getSelectedTabPosition()) {
            case 0:
                listener = interTouchListener;
                break;
            case 1:
                listener = stateTouchListener;
                break;
            case 2:
                listener = vrTouchListener;
                break;
        }
        if (null != listener) {
            listener.handleTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface TouchEventListener {
        boolean handleTouch(MotionEvent event);
    }

    public void setInterTouchListener(TouchEventListener listener) {
        interTouchListener = listener;
    }

    public void clearInterTouchListener() {
        interTouchListener = null;
    }

    public void setStateTouchListener(TouchEventListener listener) {
        stateTouchListener = listener;
    }

    public void clearStateTouchListener() {
        stateTouchListener = null;
    }

    public void setVrTouchListener(TouchEventListener listener) {
        vrTouchListener = listener;
    }

    public void clearVrTouchListener() {
        vrTouchListener = null;
    }
}
