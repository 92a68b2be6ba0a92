/*
 * Shows the page at the url extra in a WebView under the title extra, with a back button that
 * closes the screen.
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

/**
 * Shows the page of the extra url under the extra title.
 */
public class WebActivity extends YBActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);

        ImageView backButton = (ImageView) findViewById(R.id.page_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.page_title);
        titleView.setText(getIntent().getStringExtra("title"));

        WebView webView = (WebView) findViewById(R.id.wv_web);
        // Scripts are enabled here, but DOM storage is not, unlike in StreetLookActivity.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page follows load inside this WebView rather than in
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(this, "onResume");
        // Opens the analytics page session that YBActivity.onPause closes.
        onPageResume();
    }
}
