/*
 * Implements the street-view search screen: a keyword box, two recommendation tabs backed by
 * fragments, and a result list filled from two location-search requests. Typing is debounced
 * through a Handler message, which toggles between the tab area and the result area. Confirming a
 * keyword searches only for VIP users; other users get a full-screen upgrade popup with a looping
 * video and a plan price. Tapping a result asks the panorama services in an order that depends on
 * the country code, then opens StreetLookActivity with a built URL. The popup's Dialog and
 * VideoView are fields, so the lifecycle callbacks can pause, resume and release the video.
 */
package com.yb.loc.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.mapvr.wxjj.R;
import com.umeng.analytics.MobclickAgent;
import com.yb.loc.model.SearchResult;
import com.yb.loc.net.ApiClient;
import com.yb.loc.net.RequestCallback;
import com.yb.loc.net.UserManager;
import com.yb.loc.util.DialogUtils;
import com.yb.loc.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Screen activity; all views are looked up in initViews, so no field holding a view may be used
 * before onCreate has run.
 */
public class SearchActivity extends YBFragmentActivity {
    private ImageView backButton;
    private EditText keywordInput;
    private TextView confirmButton;

    /**
     * Holds the recommendation tabs; the debounce handler shows it only while the trimmed keyword
     * is empty.
     */
    private LinearLayout tabContent;
    private TabLayout recommendTabs;
    private ViewPager recommendPager;
    private ViewPagerAdapter pagerAdapter;

    /**
     * Bottom search area, shown by the handler only while the trimmed keyword is non-empty.
     */
    private RelativeLayout bottomBar;
    private RecyclerView resultList;
    /**
     * Spinner shown when a search starts and hidden in the second search request's onFinished.
     */
    private LinearLayout loadingView;
    /**
     * Replaced by a fresh adapter on every VIP search, so it stays null until the first one and
     * the handler checks it before clearing.
     */
    private ResultAdapter resultAdapter;

    /**
     * The upgrade popup, at most one at a time; showStatePopup dismisses and replaces any earlier
     * one, and onPause, onResume and onDestroy read it.
     */
    private Dialog streetDialog;
    /**
     * Video inside the current popup; nulled in onDestroy so the callbacks that check it skip
     * playback.
     */
    private VideoView popupVideo;
    /**
     * Tab selected at start, 0 by default; initViews sets it from the "stype" intent extra.
     */
    private int tabIndex = 0;

    /**
     * Gets every touch while tab 0 is selected; set and cleared through the public setters and
     * null when none is registered.
     */
    private TouchListener leftTouchListener;
    private TouchListener rightTouchListener;


    /**
     * Built once per activity instance and handed out by ViewPagerAdapter, so index 0 is the first
     * tab and index 1 the second.
     */
    final Fragment[] fragments = {new FragHometown(), new FragState()};
    /**
     * Indexed in step with fragments; used for the tab labels and in the tab-selection feedback
     * text.
     */
    final String[] tabTitles = {"网友老家街景", "全球街景推荐"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs an analytics event through MobclickAgent, as onPause, onStop, onDestroy and
        // onResume also do.
        MobclickAgent.onEvent(this, "onCreate");
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);



        setContentView(R.layout.activity_search);
        // Finds the views and wires the listeners; every field holding a view is null until this
        // returns.
        initViews();
    }

    /**
     * Binds the views, attaches the back, text, confirm and tab listeners, and picks the starting
     * tab from the launch intent.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.page_back);
        keywordInput = (EditText) findViewById(R.id.search_keyword);
        confirmButton = (TextView) findViewById(R.id.search_confirm);
        tabContent = (LinearLayout) findViewById(R.id.ll_tab_content);
        recommendTabs = (TabLayout) findViewById(R.id.tab_recommend);
        recommendPager = (ViewPager) findViewById(R.id.vp_recommend);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_search_bottom);
        resultList = (RecyclerView) findViewById(R.id.rv_search_result);
        loadingView = (LinearLayout) findViewById(R.id.ll_search_loading);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click before finish, so the feedback call is made even though the
                // screen closes.
                UserManager.getInstance().reportFeedback("search_back_click", "点击了搜索页面的返回按钮");
                finish();
            }
        });

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: the visible area is switched shortly after the last change
                handler.removeCallbacks(searchRunnable);
                // Each change cancels the pending runnable and schedules a new one 100 ms later;
                // typing three letters 50 ms apart sends just one MSG_SEARCH, 100 ms after the
                // third.
                handler.postDelayed(searchRunnable, 100L);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().reportFeedback("search_confirm_click", "点击了搜索页面的搜索按钮");
                // Trimmed, so a keyword of only spaces counts as empty and shows the "please input
                // address" alert.
                String keyword = keywordInput.getText().toString().trim();
                if(StringUtil.isEmpty(keyword)) {
                    DialogUtils.showAlertDialog(SearchActivity.this, getString(R.string.text_please_input_address));
                } else {
                    UserManager.getInstance().reportFeedback("search_confirm_keyword", "点击了搜索页面的搜索按钮,关键词:" + keyword);
                    // Only VIP users reach the request; everyone else gets the upgrade popup and
                    // no search is sent.
                    if(UserManager.getInstance().isVip()) {
                        // The list is hidden while loading and shown again once the second request
                        // finishes.
                        loadingView.setVisibility(View.VISIBLE);
                        resultList.setVisibility(View.GONE);
                        // A fresh adapter and layout manager per search, so results from a
                        // previous search are not kept.
                        resultAdapter = new ResultAdapter(SearchActivity.this);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(SearchActivity.this);
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        resultList.setHasFixedSize(true);
                        resultList.setLayoutManager(layoutManager);
                        resultList.setAdapter(resultAdapter);
                        searchLocations(keyword);
                    } else {
                        SearchActivity.this.showStatePopup(SearchActivity.this);
                    }

                }
            }
        });

        Intent intent = this.getIntent();
        // "inter" selects tab 0 and "state" tab 1; a missing or other value keeps the default 0.
        if(null != intent && intent.hasExtra("stype")) {
            String stype = intent.getStringExtra("stype");
            if("inter".equals(stype)) {
                tabIndex = 0;
            } else if("state".equals(stype)) {
                tabIndex = 1;
            }
        }
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        recommendPager.setAdapter(pagerAdapter);
        recommendTabs.setupWithViewPager(recommendPager);
        // Selected before the listener below is attached, so this starting selection is never
        // reported as a click.
        recommendTabs.getTabAt(tabIndex).select();

        recommendTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                // The position indexes tabTitles, which has two entries, matching the two
                // fragments.
                UserManager.getInstance().reportFeedback("search_tab_selected", "选中了搜索页面的tab" + tabTitles[index]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    // Queries the first search service, then the second one once the first has finished
    private void searchLocations(String keyword) {
        // Answers go to this search's adapter, so late answers of an earlier search stay out of it
        final ResultAdapter adapter = resultAdapter;
        // The captured adapter starts empty; the two requests below each add one batch to it.
        adapter.clearResults();
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        // First request; the second one is only started from inside this callback's onFinished, so
        // the two never run at the same time.
        ApiClient.getInstance(this).searchGoogle(params, new RequestCallback() {
            @Override
            public void onFinished() {
                Map<String, String> params = new HashMap<>();
                params.put("keyword", keyword);
                // Same parameter map contents as the first request, built again for the second
                // call.
                ApiClient.getInstance(SearchActivity.this).searchBaidu(params, new RequestCallback() {
                    @Override
                    public void onFinished() {
                        // Only the second request's onFinished switches back from the spinner to
                        // the list; the first request changes no visibility.
                        loadingView.setVisibility(View.GONE);
                        resultList.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancel(Callback.CancelledException e) {
                    }

                    @Override
                    public void onError(Throwable error, boolean isOnCallback) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            // An empty response adds nothing and leaves the list as it is.
                            if (!StringUtil.isNotEmpty(result)) {
                                return;
                            }
                            JSONObject rootResp = new JSONObject(result);
                            // A missing "locations" key, a non-array value or an empty array all
                            // add nothing; optJSONArray returns null for a non-array value.
                            if (rootResp.has("locations")) {
                                JSONArray locationArray = rootResp.optJSONArray("locations");
                                if(null == locationArray) {
                                    return;
                                }
                                int size = locationArray.length();
                                if (size > 0) {
                                    List<SearchResult> searchResults = new ArrayList<>();
                                    for (int i = 0; i < size; i++) {
                                        SearchResult searchResult = new SearchResult();
                                        JSONObject locationJson = locationArray.optJSONObject(i);
                                        searchResult.setTitle(locationJson.optString("title"));
                                        searchResult.setCountry(locationJson.optString("country"));
                                        searchResult.setLatitude(locationJson.optString("latitude"));
                                        searchResult.setLongitude(locationJson.optString("longitude"));
                                        searchResults.add(searchResult);
                                    }
                                    // addResults inserts at the front, so this second batch is
                                    // placed above any results already added from the first
                                    // request.
                                    adapter.addResults(searchResults);
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                        }
                    }
                });
            }

            @Override
            public void onCancel(Callback.CancelledException e) {
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // Parses the first service's answer exactly as the nested callback does; any
                    // JSON exception is swallowed and simply adds no results.
                    if (!StringUtil.isNotEmpty(result)) {
                        return;
                    }
                    JSONObject rootResp = new JSONObject(result);
                    if (rootResp.has("locations")) {
                        JSONArray locationArray = rootResp.optJSONArray("locations");
                        if(null == locationArray) {
                            return;
                        }
                        int size = locationArray.length();
                        if (size > 0) {
                            List<SearchResult> searchResults = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                SearchResult searchResult = new SearchResult();
                                JSONObject locationJson = locationArray.optJSONObject(i);
                                searchResult.setTitle(locationJson.optString("title"));
                                searchResult.setCountry(locationJson.optString("country"));
                                searchResult.setLatitude(locationJson.optString("latitude"));
                                searchResult.setLongitude(locationJson.optString("longitude"));
                                searchResults.add(searchResult);
                            }
                            // Goes to the adapter captured for this search, not to whatever
                            // resultAdapter is by the time the answer arrives.
                            adapter.addResults(searchResults);
                        }
                    }
                } catch (Exception e) {
                } finally {
                }
            }
        });
    }

    // Chinese locations try the Baidu panorama first, others the Google one; each falls back to the other
    private void openStreetView(SearchResult searchResult) {
        // Only the exact country code "CN" takes the Baidu-first path; every other value, including an empty one, goes to Google first.
        if ("CN".equals(searchResult.getCountry())) {
            // The tapped result's coordinates are sent unchanged, together with the "gcj02" crs
            // value.
            String latitude = searchResult.getLatitude();
            String longitude = searchResult.getLongitude();

            Map<String, String> params = new HashMap<>();
            params.put("crs", "gcj02");
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            // First attempt for "CN"; a failed request shows the no-result alert, and an answer
            // without a panorama falls back to googlePanorama.
            ApiClient.getInstance(this).baiduPanorama(params, new RequestCallback() {
                @Override
                public void onCancel(Callback.CancelledException e) {

                }

                @Override
                public void onError(Throwable error, boolean isOnCallback) {
                    DialogUtils.showAlertDialog(SearchActivity.this, getString(R.string.text_search_street_no_result));
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        if (!StringUtil.isNotEmpty(result)) {
                            return;
                        }
                        JSONObject rootResp = new JSONObject(result);
                        // optBoolean yields false when "hasPano" is missing, so such an answer
                        // takes the fallback branch.
                        if (rootResp.optBoolean("hasPano")) {
                            String longitude = rootResp.optString("longitude");
                            String latitude = rootResp.optString("latitude");

                            // Built from the coordinates in the response, not from the search
                            // result; for longitude 116.4 and latitude 39.9 the query is
                            // "?x=116.4&y=39.9&h=0&p=0&z=1".
                            String url = ApiClient.getInstance(SearchActivity.this).baiduUrl
                                    + "?x=" + longitude
                                    + "&y=" + latitude
                                    + "&h=" + 0 + "&p=" + 0 + "&z=" + 1;
                            Intent intent = new Intent(SearchActivity.this, StreetLookActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("tips", SearchActivity.this.getString(R.string.text_tips_street_loading));
                            // Only the URLs built from baiduUrl carry this "type" extra; the
                            // googleUrl launches leave it out.
                            intent.putExtra("type","baidu");
                            SearchActivity.this.startActivity(intent);
                        } else {
                            // The fallback asks the other service with the original search-result
                            // coordinates, since the first answer had no panorama.
                            String origLatitude = searchResult.getLatitude();
                            String origLongitude = searchResult.getLongitude();

                            Map<String, String> gparams = new HashMap<>();
                            gparams.put("crs", "gcj02");
                            gparams.put("latitude", origLatitude);
                            gparams.put("longitude", origLongitude);
                            ApiClient.getInstance(SearchActivity.this).googlePanorama(gparams, new RequestCallback() {
                                @Override
                                public void onFinished() {

                                }

                                @Override
                                public void onCancel(Callback.CancelledException e) {

                                }

                                @Override
                                public void onError(Throwable error, boolean isOnCallback) {
                                    // A failure of the fallback request ends with the no-result
                                    // alert; nothing further is tried.
                                    DialogUtils.showAlertDialog(SearchActivity.this, getString(R.string.text_search_street_no_result));
                                }

                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        if (!StringUtil.isNotEmpty(result)) {
                                            return;
                                        }
                                        JSONObject rootResp = new JSONObject(result);
                                        if (rootResp.optBoolean("hasPano")) {
                                            String longitude = rootResp.optString("longitude");
                                            String latitude = rootResp.optString("latitude");
                                            String panoramaId = rootResp.optString("panoId");

                                            // Carries the panorama id from the answer; for
                                            // longitude 2.29, latitude 48.85 and id "abc" the
                                            // query is
                                            // "?longitude=2.29&latitude=48.85&panoId=abc".
                                            String url = ApiClient.getInstance(SearchActivity.this).googleUrl
                                                    + "?longitude=" + longitude
                                                    + "&latitude=" + latitude
                                                    + "&panoId=" + panoramaId;

                                            Intent intent = new Intent(SearchActivity.this, StreetLookActivity.class);
                                            intent.putExtra("url", url);
                                            intent.putExtra("tips", SearchActivity.this.getString(R.string.text_tips_street_loading));
                                            SearchActivity.this.startActivity(intent);
                                        } else {
                                            // Both services lacked a panorama, so the user gets
                                            // the no-result alert.
                                            DialogUtils.showAlertDialog(SearchActivity.this, getString(R.string.text_search_street_no_result));
                                        }
                                    } catch (Exception e) {
                                    } finally {
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                    } finally {
                    }
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            // Any country other than "CN" starts with the googlePanorama request, using the same
            // parameters as the other branch.
            String latitude = searchResult.getLatitude();
            String longitude = searchResult.getLongitude();

            Map<String, String> params = new HashMap<>();
            params.put("crs", "gcj02");
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            ApiClient.getInstance(this).googlePanorama(params, new RequestCallback() {
                @Override
                public void onFinished() {

                }

                @Override
                public void onCancel(Callback.CancelledException e) {

                }

                @Override
                public void onError(Throwable error, boolean isOnCallback) {
                    // A failed first request shows the alert straight away and does not try the
                    // fallback service.
                    DialogUtils.showAlertDialog(SearchActivity.this, getString(R.string.text_search_street_no_result));
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        if (!StringUtil.isNotEmpty(result)) {
                            return;
                        }
                        JSONObject rootResp = new JSONObject(result);
                        // A panorama here opens the view at once; otherwise the baiduPanorama
                        // request below is tried.
                        if (rootResp.optBoolean("hasPano")) {
                            String longitude = rootResp.optString("longitude");
                            String latitude = rootResp.optString("latitude");
                            String panoramaId = rootResp.optString("panoId");

                            String url = ApiClient.getInstance(SearchActivity.this).googleUrl
                                    + "?longitude=" + longitude
                                    + "&latitude=" + latitude
                                    + "&panoId=" + panoramaId;

                            Intent intent = new Intent(SearchActivity.this, StreetLookActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("tips", SearchActivity.this.getString(R.string.text_tips_street_loading));
                            SearchActivity.this.startActivity(intent);
                        } else {
                            // As in the other branch, the fallback uses the search result's own
                            // coordinates rather than values from the failed answer.
                            String origLatitude = searchResult.getLatitude();
                            String origLongitude = searchResult.getLongitude();

                            Map<String, String> gparams = new HashMap<>();
                            gparams.put("crs", "gcj02");
                            gparams.put("latitude", origLatitude);
                            gparams.put("longitude", origLongitude);
                            ApiClient.getInstance(SearchActivity.this).baiduPanorama(gparams, new RequestCallback() {
                                @Override
                                public void onCancel(Callback.CancelledException e) {

                                }

                                @Override
                                public void onError(Throwable error, boolean isOnCallback) {
                                    // Second failure in the chain, so the alert is final.
                                    DialogUtils.showAlertDialog(SearchActivity.this, getString(R.string.text_search_street_no_result));
                                }

                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        if (!StringUtil.isNotEmpty(result)) {
                                            return;
                                        }
                                        JSONObject rootResp = new JSONObject(result);
                                        if (rootResp.optBoolean("hasPano")) {
                                            String longitude = rootResp.optString("longitude");
                                            String latitude = rootResp.optString("latitude");

                                            // Same URL shape as the Baidu-first branch, again
                                            // taking the coordinates from the response.
                                            String url = ApiClient.getInstance(SearchActivity.this).baiduUrl
                                                    + "?x=" + longitude
                                                    + "&y=" + latitude
                                                    + "&h=" + 0 + "&p=" + 0 + "&z=" + 1;

                                            Intent intent = new Intent(SearchActivity.this, StreetLookActivity.class);
                                            intent.putExtra("url", url);
                                            intent.putExtra("tips", SearchActivity.this.getString(R.string.text_tips_street_loading));
                                            intent.putExtra("type","baidu");
                                            SearchActivity.this.startActivity(intent);
                                        } else {
                                            // Neither service had a panorama for this point.
                                            DialogUtils.showAlertDialog(SearchActivity.this, getString(R.string.text_search_street_no_result));
                                        }
                                    } catch (Exception e) {
                                    } finally {
                                    }
                                }

                                @Override
                                public void onFinished() {
                                }
                            });
                        }
                    } catch (Exception e) {
                    } finally {
                    }
                }
            });
        }
    }

    // Shows the recommendation tabs for an empty keyword, the result area otherwise
    private Handler handler = new Handler() {
        // Runs on the thread whose Looper was current when the activity was constructed, so the
        // view changes below happen there.
        @Override
        public void handleMessage(Message msg) {
            // Only MSG_SEARCH is handled; any other message is ignored.
            if (MSG_SEARCH == msg.what) {
                if (null != keywordInput) {
                    String key = keywordInput.getText().toString().trim();
                    // The keyword is read again when the message runs, so it reflects the text 100
                    // ms after the last change, not the text at the time of that change.
                    if (StringUtil.isEmpty(key)) {
                        if (null != tabContent) {
                            tabContent.setVisibility(View.VISIBLE);
                        }
                        if (null != resultAdapter) {
                            // Clearing the keyword also empties the current result list, so the
                            // old results do not come back with the result area.
                            resultAdapter.clearResults();
                        }
                        if (null != bottomBar) {
                            bottomBar.setVisibility(View.GONE);
                        }
                    } else {
                        if (null != tabContent) {
                            // A non-empty keyword hides the tabs and shows the bottom bar, but
                            // sends no request; only the confirm button searches.
                            tabContent.setVisibility(View.GONE);
                        }
                        if (null != bottomBar) {
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Code of the single message type that searchRunnable sends.
     */
    private static final int MSG_SEARCH = 10090;

    /**
     * Posted with a delay by the text watcher and removed on each new change, which gives the
     * debounce.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends the message instead of switching views directly, so the work runs in
            // handleMessage above.
            handler.sendEmptyMessage(MSG_SEARCH);
        }
    };


    /**
     * Shows search results: the first line is the title, the second the country code.
     */
    public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {
        /**
         * Used only to get the LayoutInflater for item views.
         */
        private Context context;
        /**
         * Backing list; addResults prepends and clearResults empties it, and both refresh the
         * whole list.
         */
        private List<SearchResult> results = new ArrayList<>();

        /**
         * Caches the row container and its two text views so binding does not search the views
         * again.
         */
        public class ResultViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout itemLayout;
            public TextView nameText;
            public TextView addressText;

            public ResultViewHolder(View itemView) {
                super(itemView);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_search_result_item);
                nameText = (TextView) itemView.findViewById(R.id.tv_search_result_name);
                addressText = (TextView) itemView.findViewById(R.id.tv_search_result_address);
            }
        }

        public ResultAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, so the RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false);
            return new ResultViewHolder(itemView);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            // The result is captured as final so the click listener opens the item that was bound,
            // even after the row is reused.
            final SearchResult searchResult = results.get(position);
            holder.nameText.setText(searchResult.getTitle());
            holder.addressText.setText(searchResult.getCountry());
            // A new listener is set on each bind, replacing the one from the item this row showed
            // earlier.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the asynchronous panorama lookup first, then reports the click; the
                    // report does not wait for the lookup.
                    openStreetView(searchResult);
                    UserManager.getInstance().reportFeedback("search_result_item_click", "点击了搜索结果列表的" + searchResult.getTitle());
                }
            });
        }

        /**
         * Inserts the batch at index 0 in its own order; adding [C, D] to [A, B] gives [C, D, A,
         * B].
         */
        public void addResults(List<SearchResult> newResults) {
            if (null != newResults && !newResults.isEmpty()) {
                results.addAll(0, newResults);
            }
            // Refreshes even when nothing was added, which redraws an unchanged list.
            refresh();
        }

        /**
         * Empties the list and redraws it; the handler also calls this when the keyword is
         * cleared.
         */
        public void clearResults() {
            results.clear();
            refresh();
        }

        public void refresh() {
            // Redraws every row instead of notifying only the inserted or removed range.
            SearchActivity.ResultAdapter.this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }

    /**
     * Serves the fixed fragments and tabTitles arrays, so the page count and titles stay two as
     * long as those arrays do.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance for the position; the position must be within the
            // fragments array.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A value of -1, when no tab is selected, matches neither branch and reaches no listener.
        int currentItem = this.recommendTabs.getSelectedTabPosition();
        if (0 == currentItem) {
            if(null != leftTouchListener) {
                // The listener's return value is ignored, so it observes the touch but cannot stop
                // it.
                this.leftTouchListener.onTouch(ev);
            }
        } else if(1 == currentItem){
            if(null != rightTouchListener) {
                this.rightTouchListener.onTouch(ev);
            }
        }

        // Normal dispatch always follows, so the views still receive every touch.
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Callback handed each touch event before the activity dispatches it.
     */
    public interface TouchListener {
        boolean onTouch(MotionEvent event);
    }

    /**
     * Replaces any earlier left listener; only one can be registered per side.
     */
    public void setLeftTouchListener(TouchListener listener) {
        this.leftTouchListener = listener;
    }

    public void setRightTouchListener(TouchListener listener) {
        this.rightTouchListener = listener;
    }

    /**
     * Sets the field to null so dispatchTouchEvent stops calling the left listener.
     */
    public void clearLeftTouchListener() {
        this.leftTouchListener = null;
    }

    public void clearRightTouchListener() {
        this.rightTouchListener = null;
    }


    private void checkIntent() {
        Intent intent = this.getIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the launch intent.
        this.setIntent(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onEvent(this, "onPause");
        try {
            // The popup video is paused while the screen is paused; onResume starts it again under
            // the same condition.
            if (null != streetDialog && streetDialog.isShowing() && null != popupVideo) {
                popupVideo.pause();
            }
        } catch(Exception e) {}

    }


    @Override
    protected void onStop() {
        super.onStop();
        MobclickAgent.onEvent(this, "onStop");
    }


    /**
     * A popup still showing is dismissed, and stopPlayback releases the player. The field is then
     * nulled, so the completion listener and onPause/onResume skip it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onEvent(this, "onDestroy");
        try {
            if(null != streetDialog && streetDialog.isShowing()) {
                streetDialog.dismiss();
            }
            if(null != popupVideo) {
                popupVideo.stopPlayback();
                popupVideo = null;
            }
        } catch(Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(this, "onResume");
        checkIntent();
        try {
            // Resumes the looping popup video only while its dialog is still showing.
            if (null != streetDialog && streetDialog.isShowing() && null != popupVideo) {
                popupVideo.start();
            }
        } catch(Exception e) {}
        onPageResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // Full-screen upgrade popup with a looping video and the matching plan price
    private void showStatePopup(Activity activity){
        try{
            // An earlier popup is dismissed and dropped, so there is only one dialog and video at
            // a time.
            if(null != streetDialog){
                if(streetDialog.isShowing()){
                    try{
                        streetDialog.dismiss();
                    }catch(Exception e){}
                }
            }
            if(null != streetDialog){
                streetDialog = null;
            }


            // The new dialog and video are stored in the fields before anything can fail, so the
            // lifecycle callbacks see them.
            streetDialog = new Dialog(activity,R.style.Dialog_Fullscreen);
            View popupView = View.inflate(activity, R.layout.get_state_popup, null);
            popupVideo = (VideoView) popupView.findViewById(R.id.get_state_video);
            TextView recommend = (TextView)popupView.findViewById(R.id.get_state_recommend);
            TextView confirmJump = (TextView)popupView.findViewById(R.id.get_state_confirm);
            ImageView closeJump = (ImageView) popupView.findViewById(R.id.get_state_close);
            try {
                // The announcement is read as a JSON array of plan entries; an empty string leaves
                // the text from the layout in place.
                final String advertDoc = UserManager.getInstance().getAnnouncement();
                if(StringUtil.isNotEmpty(advertDoc)) {
                    JSONArray adverts = new JSONArray(advertDoc);
                    int advertCount = adverts.length();
                    if (advertCount > 0) {
                        boolean setTipedPrice = false;
                        for (int j = 0; j < advertCount; j++) {
                            JSONObject advert = adverts.getJSONObject(j);
                            // The first entry whose "tt" equals the user's retry count is used;
                            // getInt throws on a missing key, which ends all price setting.
                            int tt = advert.getInt("tt");
                            if(UserManager.getInstance().getRetryCount() != tt) {
                                continue;
                            }
                            String name = advert.getString("name");
                            int mm = advert.getInt("mm");
                            // On the tier-50 plan a level from 1 to 99 scales the price and rounds
                            // it up; mm 30 with level 85 gives ceil(25.5) = 26, while level 0 or
                            // 100 keeps 30.
                            if (UserManager.getInstance().isTier50Plan()) {
                                int userLevel = UserManager.getInstance().getUserLevel();
                                if (userLevel > 0 && userLevel < 100) {
                                    mm = new Double(Math.ceil(mm * userLevel / 100.0)).intValue();
                                }
                            } else if (UserManager.getInstance().isTier200Plan()) {
                            }
                            // Shown as the currency sign, the integer price, then the entry's
                            // name.
                            recommend.setText("¥" + mm + "元/" + name);
                            setTipedPrice = true;
                            break;
                        }
                        // No entry matched: the last one is shown
                        if(!setTipedPrice) {
                            // advertCount is above zero here, so index advertCount - 1 exists.
                            JSONObject advert = adverts.getJSONObject(advertCount - 1);
                            String name = advert.getString("name");
                            int mm = advert.getInt("mm");
                            // Applies the same tier-50 scaling as the matching-entry path.
                            if (UserManager.getInstance().isTier50Plan()) {
                                int userLevel = UserManager.getInstance().getUserLevel();
                                if (userLevel > 0 && userLevel < 100) {
                                    mm = new Double(Math.ceil(mm * userLevel / 100.0)).intValue();
                                }
                            } else if (UserManager.getInstance().isTier200Plan()) {
                            }
                            recommend.setText("¥" + mm + "元/" + name);
                        }
                    }
                }
            } catch(Exception e) {}

            // Points at the raw video resource bundled with this package.
            String uriPath = "android.resource://" + activity.getPackageName() + "/"+R.raw.silent_vip_mov;
            Uri uri = Uri.parse(uriPath);
            popupVideo.setVideoURI(uri);
            // Restarting on completion makes the video loop, but only while the dialog is showing
            // and the field has not been nulled by onDestroy.
            popupVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(null != streetDialog && streetDialog.isShowing() && null != popupVideo) {
                        popupVideo.start();
                    }
                }
            });
            popupVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The info listener can only be set on the MediaPlayer, which is first
                    // available in onPrepared.
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                            {
                                // Clears the video's background once the first frame renders;
                                // returning true marks each info event as handled.
                                popupVideo.setBackgroundColor(Color.TRANSPARENT);
                            }
                            return true;
                        }
                    });
                }
            });
            // Playback is asked for before the dialog is shown; the video starts once it has been
            // prepared.
            popupVideo.start();

            confirmJump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens MCenterActivity and finishes this screen, so the popup goes with the
                    // activity.
                    Intent intent =  new Intent(activity,MCenterActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                    UserManager.getInstance().reportFeedback("search_state_pop_confirm", "点击了搜索页面解锁弹窗的立即开通按钮");
                }
            });
            closeJump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button does the same as confirm: it opens MCenterActivity and
                    // finishes this screen; only the reported event differs.
                    Intent intent =  new Intent(activity,MCenterActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                    UserManager.getInstance().reportFeedback("search_state_pop_close", "点击了搜索页面解锁弹窗的关闭按钮");
                }
            });
            // Consumes every key, including back
            streetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            // Content must be set before the window attributes below, which size it to fill the
            // screen.
            streetDialog.setContentView(popupView);
            Window dialogWindow = streetDialog.getWindow();
            if(null != dialogWindow){
                // Gives the full-screen window a semi-transparent backdrop behind the popup
                // layout.
                dialogWindow.setBackgroundDrawableResource(R.color.transparent50);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(lp);
            }
            // Cancelable is true, but the key listener consumes the back key and outside touches
            // do not cancel, so the buttons are the only way out.
            streetDialog.setCancelable(true);
            streetDialog.setCanceledOnTouchOutside(false);
            // Any exception while building or showing the popup is swallowed by the outer catch,
            // and then no popup appears.
            streetDialog.show();
        }catch(Exception e){}
    }
}
