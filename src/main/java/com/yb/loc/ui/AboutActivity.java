/*
 * Shows a title-less about screen with a fixed title and the installed version name. Tapping the
 * back image reports feedback and then closes the screen. Create, resume, pause, stop and destroy
 * each log a Umeng analytics event. The newest launching intent is kept so that later reads see
 * it.
 */
package com.yb.loc.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapvr.wxjj.R;
import com.umeng.analytics.MobclickAgent;
import com.yb.loc.net.UserManager;
import com.yb.loc.util.UpgradeHelper;

public class AboutActivity extends YBActivity
{
	private ImageView backButton;
	private TextView titleView;
	private TextView versionView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "onCreate");
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added. Putting these two lines the other way round throws at
        // startup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pl_about);
        initViews();
    }
    
    private void initViews()
    {
    	this.backButton = (ImageView) findViewById(R.id.page_back);
    	this.backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserManager.getInstance().reportFeedback("about_us_back_click", "点击了关于我们的返回按钮");
				finish();
			}
		});
    	this.titleView = (TextView) findViewById(R.id.page_title);
    	this.titleView.setText("关于我们");
    	this.versionView = (TextView) findViewById(R.id.about_version);
    	// The version name is appended directly after a V, so a version name of 2.1.0 shows as the
    	// prefix followed by V2.1.0.
    	this.versionView.setText("版本 V"+UpgradeHelper.getVersionName(this));
    }
    
    private void readIntent()
    {
    	Intent intent = getIntent();
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    	// Replacing the stored intent means getIntent, read again in onResume, returns the intent
    	// that reopened this activity and not the one that first created it.
    	setIntent(intent);
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	MobclickAgent.onEvent(this, "onPause");
    }

    @Override
    protected void onStop()
    {
    	super.onStop();
    	MobclickAgent.onEvent(this, "onStop");
    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	MobclickAgent.onEvent(this, "onDestroy");
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onResume()
    {
    	super.onResume();
    	MobclickAgent.onEvent(this, "onResume");
    	readIntent();
    	
    	onPageResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    }
    
    @SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    }
}
