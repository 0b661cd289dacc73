/*
 * Shows one fixed web page in a WebView, with a title bar, swipe-to-close through Slidr, an
 * animated loading label and a prompt that hides itself. The MyClient callbacks drive the progress
 * area: a page start shows it and starts the label animation, a page finish hides it and stops the
 * animation, and an error records the failing URL. Both back paths walk the WebView history, but
 * they close the activity on the start page or when the start page failed to load. All timers post
 * to one Handler on the main thread and share isLoading and index.
 */
package com.drararen.kidproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.r0adkll.slidr.Slidr;
import com.drararen.kidproject.R;

public class OfficialNet extends Activity {
    private WebView webview;
    private String myurl = "http://shop.example/store.html";
    /**
     * Animation frames, picked in turn by index % 4.
     */
    private String[] proText = new String[] { "努力加载中", "努力加载中.", "努力加载中..", "努力加载中..." };
    protected int index;
    private boolean isLoading;
    private TextView tvPrompt;
    private View llProgress;
    private Handler mHandler;
    /**
     * Set by onReceivedError and cleared at each page start, so the back handlers see only the
     * current load's failure.
     */
    public String failingUrl;
    private TextView tvPro;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.layout_officialnet);
	Slidr.attach(this, 0, 0);
	initTitleBar();
	mHandler = new Handler();
	llProgress = findViewById(R.id.ll_progress);
	tvPro = (TextView) findViewById(R.id.tv_progress);
	tvPrompt = (TextView) findViewById(R.id.tv_web_prompt);
	ImageButton ibtnRefresh = (ImageButton)findViewById(R.id.ibtn_web_refresh);
	webview=(WebView) findViewById(R.id.o_n);
	// The first load needs this call, because onPageStarted restarts the animation only when the
	// progress area is hidden.
	startProText();
	WebSettings webSettings = webview.getSettings();
	webSettings.setJavaScriptEnabled(true);//支持js
	webSettings.setUseWideViewPort(true);
	webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	webSettings.setBuiltInZoomControls(true);
	webview.setInitialScale(1);
	webview.requestFocus();
	webview.loadUrl(myurl);
	webview.setWebViewClient(new MyClient());
	ibtnRefresh.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		stopProText();
		try {
		    Thread.sleep(300);
		    webview.reload();
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
		    
	    }
	});
	// Hide the prompt after a few seconds
	mHandler.postDelayed(new Runnable() {
	    // The first run is at 1s with sec 0, and later runs follow at 2s and 3s, so the prompt
	    // hides at about 4s.
	    private int sec;
	    @Override
	    public void run() {
		if(sec== 3) {
		    tvPrompt.setVisibility(View.GONE);
		}else{
		    sec++;
		    mHandler.postDelayed(this,1000);
		}
	    }
	}, 1000);
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onStart() {
	super.onStart();
    }

    private void initTitleBar() {
	View titleBar = findViewById(R.id.titleBar_official);
	TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
	ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
	title.setText("官方网站");
	back.setImageResource(R.drawable.icon_back);
	back.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// The second home path also counts as the start page here. For example, on myurl +
		// "chinese/index.asp" the icon closes the activity rather than going back.
		if (webview.getUrl() != null && !myurl.equals(failingUrl) && !myurl.equals(webview.getUrl()) && !(myurl+"chinese/index.asp").equals(webview.getUrl())) {
		    if (webview.canGoBack()) {
			webview.goBack();
		    }else{
			finish();
		    }
		}else{
		    finish();
		}
	    }
	});
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	Log.wtf("getWebUrl", webview.getUrl());
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    // The same rule as the title-bar back icon, but only myurl counts as the start page.
	    if (webview.getUrl() != null && !myurl.equals(failingUrl) && !myurl.equals(webview.getUrl())) {
		if (webview.canGoBack()) {
		    webview.goBack();
		}else{
		    finish();
		}
	    }else{
		finish();
	    }
	    // Consuming the key stops the default back handling from also closing the activity.
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
	// This clears isLoading, so a pending animation tick stops reposting itself.
	stopProText();
	webview.clearCache(true);
	webview.destroy();
	super.onDestroy();
    }
    private void startProText() {
	isLoading=true;
	mHandler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		if(isLoading) {
		    // The frame wraps every four ticks: index 5 shows proText[1].
		    tvPro.setText(proText[index%4]);
		    index++;
		    mHandler.postDelayed(this,300);
		}
	    }
	}, 300);
    }
    private void stopProText() {
	// Resets the label to the first frame, so a restart begins from there.
	tvPro.setText(proText[0]);
	isLoading=false;
	index=0;
    }
    class MyClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
	    llProgress.setVisibility(View.GONE);
	    stopProText();
	    super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    // A new load clears the failure of the previous one; onReceivedError sets it again.
	    OfficialNet.this.failingUrl = null;
	    // Restarts the animation only after onPageFinished has hidden the area, so later page
	    // starts within one load don't add extra tick chains.
	    if (llProgress.getVisibility() == View.GONE) {
		llProgress.setVisibility(View.VISIBLE);
		startProText();
	    }
	    super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    Log.wtf("errorCode=>"+errorCode, "description=>"+description+"   failingUrl=>"+failingUrl);
	    OfficialNet.this.failingUrl=failingUrl;
	    super.onReceivedError(view, errorCode, description, failingUrl);
	}
    }
}
