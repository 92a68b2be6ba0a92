/*
 * Lists the street views of one collection and opens the one the user picks. onCreate reads the
 * title and description from the intent extras, attaches an empty DetailAdapter to the list, then
 * asks ApiClient for the collection by the id extra. The JSON answer becomes StreetViewItems whose
 * URL points at the Google street page, and handing them to the adapter redraws the list. Tapping
 * a row starts StreetLookActivity with that row's URL and a loading tip.
 */
package com.yb.loc.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mapvr.wxjj.R;
import com.umeng.analytics.MobclickAgent;
import com.yb.loc.model.StreetViewItem;
import com.yb.loc.net.ApiClient;
import com.yb.loc.net.RequestCallback;
import com.yb.loc.net.UserManager;
import com.yb.loc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * One global street-view collection: the extras id (1-based), cate (its title) and desc. Each
 * entry opens its Google panorama in StreetLookActivity.
 */
public class StateDetailActivity extends YBActivity {

    /**
     * Created in onCreate before the request goes out, so the answer always has an adapter to
     * fill.
     */
    private DetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "onCreate");
        // Must come before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_state_detail);

        ImageView backButton = (ImageView) findViewById(R.id.page_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().reportFeedback("state_detail_back_click", "点击了全球街景详情的返回按钮");
                finish();
            }
        });
        Intent intent = getIntent();
        TextView titleView = (TextView) findViewById(R.id.page_title);
        titleView.setText(intent.getStringExtra("cate"));
        TextView descView = (TextView) findViewById(R.id.tv_state_detail_desc);
        descView.setText(intent.getStringExtra("desc"));

        ListView listView = (ListView) findViewById(R.id.lv_state_detail);
        adapter = new DetailAdapter(this);
        listView.setAdapter(adapter);
        // A missing id extra falls back to 0, and that 0 is still sent to the server.
        loadCollection(intent.getIntExtra("id", 0));
    }

    private void loadCollection(int id) {
        ApiClient.getInstance(this).loadIndexedSecret(id, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The answer must be a JSON array. Anything else throws into the catch below,
                    // and the list stays as it was, which is empty on the first load.
                    JSONArray jsonArray = new JSONArray(result);
                    List<StreetViewItem> itemList = new ArrayList<StreetViewItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        // Array entries that are not objects are skipped rather than added as
                        // blank rows.
                        if (obj != null) {
                            // name is the title, code the poster and description the panorama URL
                            StreetViewItem item = new StreetViewItem();
                            item.setTitle(obj.optString("title"));
                            item.setPosterUrl(obj.optString("poster"));
                            // optString yields an empty string for a missing key, so a missing
                            // coordinate still leaves its parameter in the URL. For example,
                            // longitude 116.39, latitude 39.9 and panoId p1 give
                            // googleUrl?longitude=116.39&latitude=39.9&panoId=p1.
                            item.setUrl(ApiClient.getInstance(StateDetailActivity.this).googleUrl + "?longitude=" + obj.optString("longitude") + "&latitude=" + obj.optString("latitude") + "&panoId=" + obj.optString("panoId"));
                            itemList.add(item);
                        }
                    }
                    // Replaces the whole list at once, so a repeated load never doubles the rows.
                    adapter.setItems(itemList);
                } catch (Exception e) {
                }
            }

            // The error, cancel and finish callbacks do nothing, so a failed request leaves the
            // list as it was.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancel(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(this, "onResume");
        // Starts the analytics page session that YBActivity.onPause ends.
        onPageResume();
    }

    private class DetailAdapter extends BaseAdapter {

        private Context context;
        /**
         * Starts empty, so getCount returns 0 until setItems runs.
         */
        private List<StreetViewItem> items = new ArrayList<StreetViewItem>();

        public DetailAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<StreetViewItem> items) {
            // Keeps the caller's list itself and tells the ListView to query the count and rows
            // again.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id stays tied to its row only while the list is
            // unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and a reused view still holds its old image and listener, so both
            // are set again below on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_state_detail, parent, false);
            }
            final StreetViewItem item = items.get(position);
            TextView titleView = (TextView) convertView.findViewById(R.id.tv_state_detail_title);
            final RoundedImageView thumbView = (RoundedImageView) convertView.findViewById(R.id.iv_state_detail_thumb);
            titleView.setText(item.getTitle());
            // A null or empty poster URL shows the default image at once without starting a load.
            // Otherwise the default image is shown while loading and on failure.
            if (StringUtil.isEmpty(item.getPosterUrl())) {
                thumbView.setImageResource(R.drawable.img_vr_collection_def);
            } else {
                Glide.with(context).load(item.getPosterUrl()).asBitmap().placeholder(R.drawable.img_vr_collection_def)
                        .error(R.drawable.img_vr_collection_def).fallback(R.drawable.img_vr_collection_def)
                        .into(new BitmapImageViewTarget(thumbView) {
                            @Override
                            protected void setResource(Bitmap bitmap) {
                                // Sets the bitmap on the captured view directly, in place of the
                                // target's default handling.
                                thumbView.setImageBitmap(bitmap);
                            }
                        });
            }
            // The listener captures this bind's item, so a recycled row opens the panorama it now
            // shows. No type extra is sent, so StreetLookActivity shows its plain street title.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StreetLookActivity.class);
                    intent.putExtra("url", item.getUrl());
                    intent.putExtra("tips", getString(R.string.text_tips_street_loading));
                    startActivity(intent);
                    UserManager.getInstance().reportFeedback("state_detail_item_click", "点击了全球街景详情的" + item.getTitle());
                }
            });
            return convertView;
        }
    }
}
