/*
 * Loads a street-view page in a WebView, with a title picked by the type extra and an optional
 * loading tip. The tip disappears once the page has finished loading. The tip view is kept in a
 * field because the WebViewClient callback hides it after onCreate has returned.
 */
package com.yb.loc.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapvr.wxjj.R;
import com.umeng.analytics.MobclickAgent;
import com.yb.loc.net.UserManager;
import com.yb.loc.util.StringUtil;

/**
 * Street view page: shows the extra url in a web view and the extra tips while it loads. The
 * extra type "baidu" marks a Baidu panorama, which the title names.
 */
public class StreetLookActivity extends YBActivity {

    private TextView tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_street_look);

        ImageView backButton = (ImageView) findViewById(R.id.page_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().reportFeedback("street_look_back_click", "点击了街景页面的返回按钮");
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.page_title);
        // Any type other than baidu, including a missing one, gets the plain street title.
        titleView.setText("baidu".equals(getIntent().getStringExtra("type")) ? R.string.title_street_baidu : R.string.title_street);

        tipsView = (TextView) findViewById(R.id.tv_street_tips);
        String tips = getIntent().getStringExtra("tips");
        // Without a tips extra, the tip view keeps the visibility set in the layout.
        if (StringUtil.isNotEmpty(tips)) {
            tipsView.setText(tips);
            tipsView.setVisibility(View.VISIBLE);
        }

        WebView webView = (WebView) findViewById(R.id.wv_street);
        // Lets the street page's scripts run and use DOM storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for each finished page load, so later loads leave the tip hidden.
                tipsView.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(this, "onResume");
        onPageResume();
    }
}
