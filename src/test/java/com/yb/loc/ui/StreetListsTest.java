/*
 * Robolectric tests for the three list tabs of MainActivity, the collection screen a global row
 * opens, and the street-view screen every row ends in. Rows are checked against the bundled asset
 * JSON through assetRow, so each started intent can be compared with the data that fed the list.
 * Tab changes and list loading are posted to the main looper, so startOnTab drains it before any
 * view is read. The pull tests also read the events the backend recorded to confirm each pull
 * direction was reported.
 */
package com.yb.loc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mapvr.wxjj.R;
import com.yb.loc.AppTest;
import com.yb.loc.net.ApiClient;
import com.yb.loc.util.MetaDataReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The domestic, global and VR tabs, the collection screen and the street view they open.
 */
public class StreetListsTest extends AppTest {

    /**
     * Selecting a tab only queues the fragment switch and list loading on the main looper; the
     * idle runs them so the list exists when this returns.
     */
    private MainActivity startOnTab(int tab) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_main)).getTabAt(tab).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the first object in the asset's JSON array whose key matches value, failing the test
     * if none does, so a title read off a row can be traced back to its source entry.
     */
    private JSONObject assetRow(String path, String key, String value) throws Exception {
        JSONArray rows = new JSONArray(MetaDataReader.readAssetText(app, path));
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(key))) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError(value + " not in " + path);
    }

    /**
     * Collects the type of every event the backend has recorded, in the order they arrived, for
     * membership checks after pulls.
     */
    private List<String> eventTypes() {
        List<String> types = new ArrayList<String>();
        for (JSONObject event : backend.events()) {
            types.add(event.optString("type"));
        }
        return types;
    }

    @Test
    public void aDomesticRowOpensItsStreetViewAndPullsReloadAtBothEnds() throws Exception {
        MainActivity activity = startOnTab(0);
        View pullView = activity.findViewById(R.id.listview_inter);
        ListView list = find(pullView, ListView.class);
        // The domestic asset fills the list with 8 rows.
        assertEquals(8, list.getCount());

        View row = list.getChildAt(0);
        String title = ((TextView) row.findViewById(R.id.domestic_collection_title)).getText().toString();
        row.findViewById(R.id.domestic_collection_rl).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(StreetLookActivity.class.getName(), intent.getComponent().getClassName());
        // The row's url extra is the url of the asset entry with the same title, which ties the
        // visible row to its data.
        assertEquals(assetRow("fe30ume/bjwo0ot03j", "title", title).getString("url"), intent.getStringExtra("url"));

        // A pull-down refresh reloads the same asset, so the count stays at 8 instead of doubling.
        pull(pullView, true);
        assertEquals(8, list.getCount());
        // the refresh ends 800 ms after the rows are in
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        // Scrolls to the last row, because the pull-up to load more is only accepted at the bottom
        // of the list.
        list.setSelection(list.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pull(pullView, false);
        assertEquals(8, list.getCount());
        // The pull-up event is awaited because it is sent after the load finishes; the pull-down
        // event was sent earlier, so it can be asserted directly.
        await(() -> eventTypes().contains("frag_inter_pull_up_load_more"));
        assertTrue(eventTypes().contains("frag_inter_pull_down_refresh"));

        activity.findViewById(R.id.ll_search_nav_inter).performClick();
        intent = nextStarted(activity);
        // The search bar opens SearchActivity with stype naming the tab it came from, inter here
        // and state on the global tab.
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("inter", intent.getStringExtra("stype"));
    }

    @Test
    public void aGlobalRowOpensItsCollectionWhoseEntriesOpenTheirPanoramas() throws Exception {
        MainActivity activity = startOnTab(1);
        ListView list = find(activity.findViewById(R.id.listview_state), ListView.class);
        // The global asset lists 3 collections.
        assertEquals(3, list.getCount());
        View row = list.getChildAt(0);
        String title = ((TextView) row.findViewById(R.id.state_collection_title)).getText().toString();
        row.findViewById(R.id.state_collection_rl).performClick();
        Intent intent = nextStarted(activity);
        // Global rows are matched by zhTitle, because that field is what the row shows.
        JSONObject collection = assetRow("fe30ume/qu0w3jgnb", "zhTitle", title);
        assertEquals(StateDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The collection screen gets the collection's id and zhDesc as extras, and uses the id to
        // pick which entry file to list.
        assertEquals(collection.getInt("id"), intent.getIntExtra("id", 0));
        assertEquals(collection.getString("zhDesc"), intent.getStringExtra("desc"));

        // id n shows collection file n - 1
        intent.putExtra("id", 2);
        // With the id forced to 2, the screen lists the entry file read just below, so the entry
        // count and the clicked entry can be compared with it.
        StateDetailActivity detail = Robolectric.buildActivity(StateDetailActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) detail.findViewById(R.id.page_title)).getText().toString());
        ListView entries = (ListView) detail.findViewById(R.id.lv_state_detail);
        JSONArray file = new JSONArray(MetaDataReader.readAssetText(app, "fe30ume/m0u0wu03jba03/ty9oybwogyen1"));
        assertEquals(file.length(), entries.getCount());
        // The second entry is clicked so the check does not depend on index 0 being special.
        entries.getChildAt(1).performClick();
        JSONObject entry = file.getJSONObject(1);
        intent = nextStarted(detail);
        assertEquals(StreetLookActivity.class.getName(), intent.getComponent().getClassName());
        // Panorama URLs are built, not stored: googleUrl plus longitude, latitude and panoId query
        // parameters taken from the entry, in that order.
        assertEquals(ApiClient.getInstance(app).googleUrl + "?longitude=" + entry.getString("longitude")
                + "&latitude=" + entry.getString("latitude") + "&panoId=" + entry.getString("panoId"), intent.getStringExtra("url"));

        activity.findViewById(R.id.ll_search_nav_state).performClick();
        assertEquals("state", nextStarted(activity).getStringExtra("stype"));
    }

    @Test
    public void theVrTabAsksForLoginAndACellOpensItsUrl() throws Exception {
        MainActivity activity = startOnTab(2);
        // When logged out, opening the VR tab starts LoginActivity, yet the grid below still loads
        // and responds.
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        GridView grid = find(activity.findViewById(R.id.gridview_vr), GridView.class);
        // The VR asset yields 9 cells.
        assertEquals(9, grid.getCount());
        View cell = grid.getChildAt(0);
        String title = ((TextView) cell.findViewById(R.id.vr_collection_title)).getText().toString();
        cell.findViewById(R.id.vr_collection_fl).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(StreetLookActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(assetRow("fe30ume/nboetu3e3", "title", title).getString("url"), intent.getStringExtra("url"));

        login();
        // Clears the queue so the later null check sees only activities started by reopening the
        // tab after login.
        shadowOf(app).clearNextStartedActivities();
        // A logged-in user opening the VR tab starts nothing.
        assertNull(nextStarted(startOnTab(2)));
    }

    @Test
    public void theStreetViewShowsItsUrlWithTheTipsUntilLoaded() throws Exception {
        String url = ApiClient.getInstance(app).googleUrl + "?longitude=2.29&latitude=48.86&panoId=p1";
        Intent intent = new Intent(app, StreetLookActivity.class).putExtra("url", url).putExtra("tips", "加载中");
        StreetLookActivity activity = Robolectric.buildActivity(StreetLookActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.wv_street);
        // The screen loads the url extra unchanged into its WebView.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        TextView tips = (TextView) activity.findViewById(R.id.tv_street_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("加载中", tips.getText().toString());
        // Without a type extra the title is the default street-view title.
        assertEquals("街景", ((TextView) activity.findViewById(R.id.page_title)).getText().toString());
        // Calling the WebView client's page-finished callback by hand stands in for a real page
        // load, which Robolectric does not perform.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, tips.getVisibility());
        String page = MetaDataReader.readAssetText(app, "google/index.html");
        // The bundled page reads panoId from location.search, which is why the URLs above pass it
        // as a query parameter.
        assertTrue(page.contains("panoId") && page.contains("location.search"));

        // Setting the type extra to baidu changes only the title, and with no tips extra the tips
        // view starts hidden.
        intent.putExtra("type", "baidu").removeExtra("tips");
        activity = Robolectric.buildActivity(StreetLookActivity.class, intent).setup().get();
        assertEquals("百度街景", ((TextView) activity.findViewById(R.id.page_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_street_tips).getVisibility());
    }
}
