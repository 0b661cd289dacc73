/*
 * Adds a full-size WebView to the inherited layout's page_content container and loads the "URL"
 * extra with JavaScript enabled.
 */
package com.drararen.kidproject.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drararen.kidproject.R;

/**
 * 续费页面：在网页中打开传入的 "URL"，离开时返回 RESULT_OK，让上一页重新查询服务期
 */
public class Aty_PaymentPage extends BabyInfoActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webview = new WebView(this);
		((ViewGroup) findViewById(R.id.page_content)).addView(webview, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("URL"));
		// Set at creation, so any way of leaving, including the back key, reports RESULT_OK.
		setResult(RESULT_OK);
	}
}
