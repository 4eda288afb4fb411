/*
 * Shows a page whose title and URL come from the "title" and "url" extras, with JavaScript enabled
 * and a back arrow in the action bar.
 */
package com.bririfen.cartech.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bririfen.cartech.R;

/**
 * 网页页：显示传入的标题并加载传入的url
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected int getContentViewId() {
		return R.layout.activity_web_view;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		getBackActionbar(bundle.getString("title"));
		WebView webView = (WebView) findViewById(R.id.web_view);
		// JavaScript is switched on before loadUrl, so scripts on the first page can run.
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(bundle.getString("url"));
	}
}
