package com.yb.loc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.mapvr.wxjj.R;
import com.yb.loc.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithFourTabsAndTheBundledDomesticRows() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_main);
        assertEquals(4, tabs.getTabCount());
        assertEquals("国内街景", tabs.getTabAt(0).getText());
        assertEquals("我的", tabs.getTabAt(3).getText());
        assertEquals(0, tabs.getSelectedTabPosition());
        final ListView list = find(activity.findViewById(R.id.listview_inter), ListView.class);
        await(() -> list.getAdapter().getCount() > 0);
    }
}
