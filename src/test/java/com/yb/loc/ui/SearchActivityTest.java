/*
 * Drives the search screen: the recommendation tabs, keyword checks, the upgrade popup for users
 * without VIP, merged results from two location services and how a tapped result picks its
 * panorama. start opens the screen with an stype extra, and search types a keyword and confirms.
 * searchFor also waits for the loading view to hide and lets the RecyclerView lay out. openFirst
 * taps the top result and waits for either a started activity or a new dialog. Several tests point
 * ApiClient's base URLs at serverAnswering replies or at an unreachable address to steer what the
 * services return.
 */
package com.yb.loc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mapvr.wxjj.R;
import com.yb.loc.AppTest;
import com.yb.loc.net.ApiClient;
import com.yb.loc.net.UserManager;
import com.yb.loc.util.MetaDataReader;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchActivityTest extends AppTest {

    private SearchActivity start(String stype) {
        Intent intent = new Intent(app, SearchActivity.class).putExtra("stype", stype);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private void search(SearchActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.search_keyword)).setText(keyword);
        activity.findViewById(R.id.search_confirm).performClick();
    }

    /**
     * The loading row turning GONE marks the end of the search. The 100 ms idle then lets the
     * result holders bind so that result can read them.
     */
    private RecyclerView searchFor(SearchActivity activity, String keyword) throws Exception {
        search(activity, keyword);
        final View loading = activity.findViewById(R.id.ll_search_loading);
        await(() -> View.GONE == loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (RecyclerView) activity.findViewById(R.id.rv_search_result);
    }

    /**
     * Only bound holders are found, so position must be among those already laid out.
     */
    private String result(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_search_result_name)).getText().toString();
    }

    /** Taps the first result and returns the street view it opens, or null. */
    private Intent openFirst(SearchActivity activity, String keyword) throws Exception {
        return openFirst(activity, searchFor(activity, keyword));
    }

    /**
     * The dialog shown before the tap is kept so that a new one, such as the no-result message,
     * can be told apart from it. The wait ends on whichever comes first.
     */
    private Intent openFirst(SearchActivity activity, RecyclerView results) throws Exception {
        final android.app.Dialog before = latestDialog();
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_search_result_item).performClick();
        await(() -> null != shadowOf(app).peekNextStartedActivity() || before != latestDialog());
        // Returns null when the tap showed a dialog and started nothing.
        return nextStarted(activity);
    }

    private String popupPrice() {
        return ((TextView) latestDialog().findViewById(R.id.get_state_recommend)).getText().toString();
    }

    private String dialogMessage() {
        return ((TextView) latestDialog().findViewById(R.id.custom_dlg_message)).getText().toString();
    }

    @Test
    public void theRecommendationTabsOpenTheirStreetViews() throws Exception {
        SearchActivity activity = start("state");
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_recommend);
        // stype state opens on the second tab, the global recommendations.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("全球街景推荐", tabs.getTabAt(1).getText());
        GridView grid = find(activity.findViewById(R.id.gridview_state), GridView.class);
        assertEquals(8, grid.getCount());
        grid.getChildAt(0).findViewById(R.id.ll_statetj_content).performClick();
        Intent intent = nextStarted(activity);
        // Global entries open a googleUrl address carrying coordinates, with no type extra.
        assertTrue(intent.getStringExtra("url").startsWith(ApiClient.getInstance(app).googleUrl + "?longitude="));
        assertNull(intent.getStringExtra("type"));

        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find(activity.findViewById(R.id.listview_hometown), ListView.class);
        assertEquals(7, list.getCount());
        View row = list.getChildAt(0);
        String place = ((TextView) row.findViewById(R.id.tv_hometown_name)).getText().toString();
        row.findViewById(R.id.ll_hometown_item).performClick();
        intent = nextStarted(activity);
        assertEquals(StreetLookActivity.class.getName(), intent.getComponent().getClassName());
        // Reads the same bundled asset the list shows. The row whose intro matches the tapped name
        // gives the expected URL, built as x=<longitude>&y=<latitude>&h=0&p=0&z=1.
        JSONArray rows = new JSONArray(MetaDataReader.readAssetText(app, "fe30ume/tywqtu32jb"));
        for (int i = 0; i < rows.length(); i++) {
            if (place.equals(rows.getJSONObject(i).getString("intro"))) {
                assertEquals(ApiClient.getInstance(app).baiduUrl + "?x=" + rows.getJSONObject(i).getString("longitude")
                        + "&y=" + rows.getJSONObject(i).getString("latitude") + "&h=0&p=0&z=1", intent.getStringExtra("url"));
            }
        }
        // Domestic rows open StreetLookActivity with type baidu and the loading-tips text.
        assertEquals("baidu", intent.getStringExtra("type"));
        assertEquals(activity.getString(R.string.text_tips_street_loading), intent.getStringExtra("tips"));
    }

    @Test
    public void anEmptyOrBlankKeywordAsksForAnAddressAndSearchesNothing() {
        SearchActivity activity = start("inter");
        // A keyword of only spaces is treated like an empty one: the message asks for an address
        // and no adapter is ever set.
        search(activity, "   ");
        assertEquals(activity.getString(R.string.text_please_input_address), dialogMessage());
        assertNull(((RecyclerView) activity.findViewById(R.id.rv_search_result)).getAdapter());
    }

    @Test
    public void aUserWhoIsNotVipGetsTheUpgradePopupWithThePlanPrice() throws Exception {
        loadSettings();
        SearchActivity activity = start("inter");
        search(activity, "广场");
        // Without VIP the search shows the upgrade popup in place of results, priced from the plan
        // that the settings' tt names.
        assertEquals("¥68元/季度会员", popupPrice());
        latestDialog().findViewById(R.id.get_state_confirm).performClick();
        assertEquals(MCenterActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // a tier-50 channel pays its level's percent, rounded up: 68 * 85% = 57.8
        useTierChannel("vivo");
        search(start("inter"), "广场");
        assertEquals("¥58元/季度会员", popupPrice());

        // no plan has the popup's tt: the last one is offered, scaled as well (200 * 85%)
        ApiClient.getInstance(app).baseUrl = serverAnswering("{\"r\":0,\"tier\":50,\"level\":85,\"tt\":9,\"list\":[{\"tt\":1,\"mm\":30,\"name\":\"月度会员\"},{\"tt\":3,\"mm\":200,\"name\":\"年度会员\"}]}");
        UserManager.getInstance().loadSettings();
        // getRetryCount returns the reply's tt, so reading 9 shows that the new settings are in
        // place before the search.
        await(() -> 9 == UserManager.getInstance().getRetryCount());
        search(start("inter"), "广场");
        assertEquals("¥170元/年度会员", popupPrice());
    }

    @Test
    public void aVipGetsTheSecondServicesResultsAboveTheFirsts() throws Exception {
        loginAsVip();
        SearchActivity activity = start("inter");
        RecyclerView results = searchFor(activity, "广场");
        // Both services answer this keyword, and the second service's match is listed before the
        // first's.
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("天安门广场", result(results, 0));
        assertEquals("纽约时代广场", result(results, 1));
    }

    @Test
    public void aNewSearchShowsOnlyItsOwnResultsAndEachServiceIsAskedUnderItsHost() throws Exception {
        loginAsVip();
        SearchActivity activity = start("inter");
        search(activity, "广场");
        RecyclerView results = searchFor(activity, "东京");
        // The first search is still pending when the second starts. The sleep and idle give any
        // late answer for it time to arrive, and the list must still hold only the newer keyword's
        // single result.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("东京塔", result(results, 0));

        ApiClient api = ApiClient.getInstance(app);
        // Both services now return no locations, so only the hosts they were asked under are
        // checked. hostsAsked maps each request path to the host used for it.
        api.mapbdBaseUrl = api.googleMapBaseUrl = serverAnswering("{\"locations\":[]}");
        hostsAsked.clear();
        search(activity, "广场");
        await(() -> hostsAsked.containsKey("/bd/location/search"));
        assertEquals(api.mapbdHost, hostsAsked.get("/bd/location/search"));
        assertEquals(api.googleMapHost, hostsAsked.get("/gg/location/search"));
    }

    @Test
    public void aResultOpensItsCountrysPanoramaFirstAndTheOtherOneAfter() throws Exception {
        loginAsVip();
        SearchActivity activity = start("inter");
        ApiClient api = ApiClient.getInstance(app);

        Intent intent = openFirst(activity, "天安门");
        // The two URL forms differ: the baidu one takes x and y, while the google one takes
        // longitude, latitude and the panoId that the service returned.
        assertEquals(api.baiduUrl + "?x=116.3974&y=39.9063&h=0&p=0&z=1", intent.getStringExtra("url"));
        assertEquals("baidu", intent.getStringExtra("type"));
        intent = openFirst(activity, "维多利亚");
        assertEquals(api.googleUrl + "?longitude=114.17&latitude=22.2935&panoId=gg-victoria-01", intent.getStringExtra("url"));
        intent = openFirst(activity, "埃菲尔");
        assertEquals(api.googleUrl + "?longitude=2.2951&latitude=48.8579&panoId=gg-eiffel-01", intent.getStringExtra("url"));
        intent = openFirst(activity, "明洞");
        assertEquals(api.baiduUrl + "?x=126.983&y=37.564&h=0&p=0&z=1", intent.getStringExtra("url"));

        // No panorama is found for this keyword, so no activity starts and the no-result message
        // is shown.
        assertNull(openFirst(activity, "纳木错"));
        assertEquals(activity.getString(R.string.text_search_street_no_result), dialogMessage());
        latestDialog().dismiss();
        // a request error: the panorama service is not reachable
        RecyclerView results = searchFor(activity, "死亡谷");
        // Changing the URL after the search but before the tap makes only the panorama lookup
        // fail. That request error ends in the same no-result message.
        api.googleMapBaseUrl = "http://127.0.0.1:9";
        assertNull(openFirst(activity, results));
        assertEquals(activity.getString(R.string.text_search_street_no_result), dialogMessage());
    }

    @Test
    public void typingSwitchesBetweenTheTabsAndTheResultsAfterAPause() {
        SearchActivity activity = start("inter");
        EditText keyword = (EditText) activity.findViewById(R.id.search_keyword);
        View tabs = activity.findViewById(R.id.ll_tab_content);
        View results = activity.findViewById(R.id.rl_search_bottom);
        keyword.setText("东京");
        // After 50 ms the tabs are still shown; by 110 ms in total the typing pause has passed, so
        // the switch to results happens between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(View.VISIBLE, results.getVisibility());
        keyword.setText(" ");
        // Clearing the keyword to blank brings the tabs back and hides the results within 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }
}
