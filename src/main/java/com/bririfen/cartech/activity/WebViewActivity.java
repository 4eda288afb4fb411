package com.bririfen.cartech.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririfen.cartech.R;

/**
 * 网页页：显示传入的标题并加载传入的url
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected int getContentViewId() {
		return R.layout.activity_web_view;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		initActionbar(bundle.getString("title"));
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(bundle.getString("url"));
	}

	private void initActionbar(String title) {
		View view = LayoutInflater.from(this).inflate(R.layout.customed_login_actionbar, null);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(-1, -1));
		view.findViewById(R.id.bt_actionbar).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_actionbar_title)).setText(title);
		ImageView back = (ImageView) view.findViewById(R.id.iv_register_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_register_back) {
			finish();
		}
	}
}
